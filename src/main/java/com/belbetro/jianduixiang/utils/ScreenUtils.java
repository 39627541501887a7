/*
 * Screen width lookup and popup placement arithmetic.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 宽度为屏幕 1/4 的弹出菜单以 Gravity.TOP 显示时贴右边缘的 x 偏移（相对水平居中）
     */
    public static int getPopupOffsetX(Activity activity) {
        int screenWidth = getScreenWidth(activity);
        // For a width of 1080: 1080/4 = 270, and (1080 - 270)/2 = 405 px to the right of centre.
        return (screenWidth - screenWidth / 4) / 2;
    }
}
