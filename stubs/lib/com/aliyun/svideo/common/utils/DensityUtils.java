// Stand-in for DensityUtils of the Aliyun short-video demo's AlivcCommon module (not served).
package com.aliyun.svideo.common.utils;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
