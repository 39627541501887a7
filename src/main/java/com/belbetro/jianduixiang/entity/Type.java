/*
 * Pairs a type string with a count string and nests ScreenHelper, a stateless set of static
 * methods that never touch Type's fields. Its methods build on one another, subtracting the status
 * bar top, a fixed toolbar height and a stored keyboard height from the display height. Several
 * calls go through MyApplication.getInstance(), so the application object must exist first.
 */
package com.belbetro.jianduixiang.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.utils.SpUtils;

import java.io.Serializable;

public class Type implements Serializable {
    String type;
    String count;

    public String getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setType(String type) {
        this.type = type;
    }

    
    public static class ScreenHelper {

        /**
         * 获取窗口可见区域高度
         */
        public static int getVisibleFrameHeight(Activity activity) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            return r.height();
        }

        /**
         * 获取内容高度
         */
        public static int getContentHeight(Activity activity) {
            // Example: a 1920 px display with a 72 px status bar at density 3 gives 1920 - 72 -
            // 150 = 1698.
            int screenHeight = getScreenHeight(activity);
            int statusBarHeight = getStatusBarHeight(activity);
            int toolbarHeight = getToolbarHeight(activity);
            return screenHeight - statusBarHeight - toolbarHeight;
        }

        /**
         * 获取除去状态栏、标题栏（可选）和键盘后的剩余高度
         */
        public static int getEmotionPanelHeight(Activity activity, boolean isToolbar) {
            int screenHeight = getScreenHeight(activity);
            int statusBarHeight = getStatusBarHeight(activity);
            int toolbarHeight = 0;
            if (isToolbar) {
                toolbarHeight = getToolbarHeight(activity);
            }
            // Keyboard height is read from stored preferences, not measured. With nothing saved at
            // density 3, the result is 1920 - 72 - 150 - 800 = 898.
            int keyboardHeight = getKeyboardHeight(activity);
            return screenHeight - statusBarHeight - toolbarHeight - keyboardHeight;
        }

        public static int getScreenHeight(Activity activity) {
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }

        // 读取保存的键盘高度，默认800
        public static int getKeyboardHeight(Activity activity) {
            return (int) SpUtils.get(activity, "new_KeyboardHeight", 800);
        }

        public static int getStatusBarHeight(Activity activity) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // Uses the top edge of the visible frame as the status bar height, so it reads 0 when
            // the visible area starts at the display top.
            return frame.top;
        }

        public static int getToolbarHeight(Activity activity) {
            return dp2px(50);
        }

        public static int dp2px(int dpValue) {
            final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel for positive input, e.g.
            // 50 dp at density 2.75 gives 137.5 + 0.5 = 138.
            return (int) (dpValue * scale + 0.5);
        }

        public static boolean isKeyboardVisible(Activity activity) {
            // Any nonzero gap counts as visible. With no keyboard, 1920 - 72 - 1848 = 0 gives
            // false; an 800 px keyboard shrinks the frame to 1048, giving 800 and true.
            return (getScreenHeight(activity) - getStatusBarHeight(activity) - getVisibleFrameHeight(activity)) != 0;
        }

        public static void hideKeyboard(final View hasFocusView) {
            InputMethodManager inputMethodManager = (InputMethodManager) MyApplication.getInstance()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(hasFocusView.getWindowToken(), 0);
        }

        public static void showKeyboard(final View view) {
            // Focus is requested first, and showSoftInput is posted so it runs on the UI thread
            // after work already queued there.
            view.requestFocus();
            view.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) MyApplication.getInstance()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                }
            });
        }

    }


}
