/*
 * Detects the soft keyboard by watching global layout passes on the activity's decor view and
 * comparing the window's visible frame with the root height. register installs a single static
 * layout listener and resets the remembered height. Each layout pass runs onLayoutChanged, which
 * fires the show callbacks once per new height and the hide callbacks once per return to hidden.
 * All state is static, so unregister must be called when the page goes away, to detach the
 * listener and drop the view reference.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出/收起和键盘高度。同一时间只监听一个页面，注册新的监听会替换旧的。
 * 键盘高度 = 窗口根视图高度 - 可见区域底部，超过根视图高度 1/4 才算键盘弹出。
 */
public class KeyboardUtils {

    /**
     * 各页面按自己的习惯命名回调：弹出（含高度变化）时 onKeyboardShow、onKeyboardShown、
     * onKeyboardHeightChanged、onKeyboardHeightMeasured 都会收到高度；
     * 收起时 onKeyboardHide、onKeyboardHidden 收到 0。只需重写关心的那个。
     */
    public static abstract class KeyboardHeightListener {
        public void onKeyboardShow(int height) {
        }

        public void onKeyboardShown(int height) {
        }

        public void onKeyboardHeightChanged(int height) {
        }

        public void onKeyboardHeightMeasured(int height) {
        }

        public void onKeyboardHide(int height) {
        }

        public void onKeyboardHidden(int height) {
        }
    }

    /**
     * The decor view the layout listener is attached to; null while nothing is registered.
     */
    private static View rootView;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private static KeyboardHeightListener listener;
    /**
     * Last reported height, 0 while hidden; repeated layout passes with the same height fire
     * nothing.
     */
    private static int keyboardHeight;

    public static void register(Activity activity, KeyboardHeightListener heightListener) {
        // Detaches any previous page first, so at most one listener is attached at a time.
        unregister();
        listener = heightListener;
        // Reset so the first keyboard height seen on the new page is always reported.
        keyboardHeight = 0;
        rootView = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void addListener(Activity activity, KeyboardHeightListener heightListener) {
        register(activity, heightListener);
    }

    public static void setKeyboardHeightListener(Activity activity, KeyboardHeightListener heightListener) {
        register(activity, heightListener);
    }

    public static void unregister() {
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // keyboardHeight is left unchanged here; register clears it.
        rootView = null;
        layoutListener = null;
        listener = null;
    }

    public static void removeListener() {
        unregister();
    }

    private static void onLayoutChanged() {
        if (rootView == null) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = rootView.getRootView().getHeight();
        // Example: a root height of 2000 and a visible bottom of 1200 give 800, which is over
        // 2000/4 = 500, so the keyboard counts as shown. A 100 px navigation bar gives only 100
        // and is ignored.
        int height = rootHeight - visible.bottom;
        // 回调里可能注销监听，先取出当前监听
        KeyboardHeightListener current = listener;
        if (current == null) {
            return;
        }
        if (height > rootHeight / 4) {
            // A resize while the keyboard stays open fires all four show callbacks again with the
            // new height.
            if (height != keyboardHeight) {
                keyboardHeight = height;
                current.onKeyboardShow(height);
                current.onKeyboardShown(height);
                current.onKeyboardHeightChanged(height);
                current.onKeyboardHeightMeasured(height);
            }
        } else if (keyboardHeight != 0) {
            keyboardHeight = 0;
            current.onKeyboardHide(0);
            current.onKeyboardHidden(0);
        }
    }
}
