/*
 * Pairs a type string with a lists string and nests its own ScreenHelper, which mirrors
 * Type.ScreenHelper method for method; editing one copy leaves the other unchanged. The helper's
 * static methods derive pixel heights from the window's visible frame, the display metrics, a 50
 * dp toolbar and a keyboard height stored through SpUtils. Only getEmotionPanelHeight differs, in
 * that it logs its inputs.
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
import com.belbetro.jianduixiang.utils.LogUtil;

import java.io.Serializable;

public class TypeList implements Serializable {
    String type;
    String lists;

    public String getLists() {
        return lists;
    }

    public String getType() {
        return type;
    }

    public void setLists(String lists) {
        this.lists = lists;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class ScreenHelper {

        /**
         * 获取窗口可见区域高度
         */
        public static int getVisibleFrameHeight(Activity activity) {
            // The visible frame excludes areas the soft keyboard covers, so this height drops
            // while the keyboard is shown.
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            return r.height();
        }

        /**
         * 获取内容高度
         */
        public static int getContentHeight(Activity activity) {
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
            // Toolbar height is computed before isToolbar is checked, so the dp2px lookup through
            // MyApplication runs even when the result is discarded.
            int toolbarHeight = getToolbarHeight(activity);
            if (!isToolbar) {
                toolbarHeight = 0;
            }
            int keyboardHeight = getKeyboardHeight(activity);
            // Logs each operand under the tag emotionHeight so a wrong panel size can be traced to
            // its input; e.g. 1920, 72, 150 and 800 yield 898.
            LogUtil.logDebug("emotionHeight","ScreenH=" + screenHeight);
            LogUtil.logDebug("emotionHeight","StatusBarH=" + statusBarHeight);
            LogUtil.logDebug("emotionHeight","ctionBarH=" + toolbarHeight);
            LogUtil.logDebug("emotionHeight","KeyboardH=" + keyboardHeight);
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
            // A missing key yields the fallback, which the caller then subtracts as pixels from
            // the display height.
            return (int) SpUtils.get(activity, "new_KeyboardHeight", 800);
        }

        public static int getStatusBarHeight(Activity activity) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The frame's top edge stands in for the status bar height and is 0 when the visible
            // area starts at the display top.
            return frame.top;
        }

        public static int getToolbarHeight(Activity activity) {
            return dp2px(50);
        }

        public static int dp2px(int dpValue) {
            final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
            // Rounds half up for positive values: 50 dp at density 3 gives 150.5, which the cast
            // turns into 150.
            return (int) (dpValue * scale + 0.5);
        }

        public static boolean isKeyboardVisible(Activity activity) {
            // Any nonzero gap reads as a visible keyboard. With nothing covering the window, the
            // three terms cancel to 0.
            return (getScreenHeight(activity) - getStatusBarHeight(activity) - getVisibleFrameHeight(activity)) != 0;
        }

        public static void hideKeyboard(final View hasFocusView) {
            InputMethodManager inputMethodManager = (InputMethodManager) MyApplication.getInstance()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Uses the focused view's window token with flags 0, so the request applies to that
            // view's window.
            inputMethodManager.hideSoftInputFromWindow(hasFocusView.getWindowToken(), 0);
        }

        public static void showKeyboard(final View view) {
            // Focus comes first, and showSoftInput is posted so it runs on the UI thread after
            // work already queued there.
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
