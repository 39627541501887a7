/*
 * A ViewPager whose swiping can be switched off. While scrollable is false, it neither intercepts
 * nor handles touch events, so the page stays put and touches pass on to child views;
 * setScrollable(true) restores normal paging.
 */
package com.belbetro.jianduixiang.db;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 滑动控制View
 */
public class BaseViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until it is disabled.
     */
    private boolean scrollable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 是否拦截ViewPager滑动事件，拦截掉就不能滑动了
        return scrollable ? super.onInterceptTouchEvent(ev):false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable ? super.onTouchEvent(ev) : false;
    }

    // 是否可以左右滑动
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
