/*
 * A SeekBar that shows progress but ignores touches.
 */
package com.belbetro.jianduixiang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 只用来显示进度的 SeekBar（如资料完成度），用户不能拖动，进度只由 setProgress 改变。
 */
public class ReadOnlySeekBar extends SeekBar {

    public ReadOnlySeekBar(Context context) {
        super(context);
    }

    public ReadOnlySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadOnlySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes nothing, so drags never move the thumb and the touch stays
        // available to parent views.
        return false;
    }
}
