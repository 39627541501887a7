/*
 * Thin static wrappers over the Umeng analytics and push SDKs. They read the channel configured
 * for the build, report an app start to the push agent, and attach a signed-in user id to
 * analytics or clear it.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class AnalyticsHelper {
    public static String getChannel(Context context){
        return AnalyticsConfig.getChannel(context);

    }
    public static void startPushAgent(Activity context){
        PushAgent.getInstance(context).onAppStart();
    }
    public static void onProfileSignIn(String userId){
        MobclickAgent.onProfileSignIn(userId);
    }
    public static void onProfileSignOff(){
        MobclickAgent.onProfileSignOff();
    }
}
