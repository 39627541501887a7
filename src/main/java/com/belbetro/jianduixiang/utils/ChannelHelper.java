/*
 * Returns the distribution channel name for this install.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belbetro.jianduixiang.BuildConfig;
import com.umeng.analytics.AnalyticsConfig;

public class ChannelHelper {

    /**
     * 友盟读取到的渠道（清单 UMENG_CHANNEL），读不到时用构建的渠道 BuildConfig.FLAVOR
     */
    public static String getChannel(Context context) {
        String channel = AnalyticsConfig.getChannel(context);
        // TextUtils.isEmpty treats null and "" alike, so either result from the analytics SDK
        // falls back to the build flavor name.
        return TextUtils.isEmpty(channel) ? BuildConfig.FLAVOR : channel;
    }
}
