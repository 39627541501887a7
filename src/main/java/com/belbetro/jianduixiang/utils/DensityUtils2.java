/*
 * Converts dp to whole pixels using the display density; dp2px and dipToPx only forward to dip2px.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;

/**
 * dp 转 px，四舍五入到整数像素
 */
public class DensityUtils2 {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
