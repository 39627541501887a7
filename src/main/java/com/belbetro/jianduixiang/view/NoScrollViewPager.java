/*
 * A ViewPager whose swipe paging can be switched off.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可关闭手势翻页的 ViewPager。setNoScroll(true) 后手指滑动不再翻页（触摸仍传给页面里的 View），
 * 只能通过 setCurrentItem 切换。默认可以滑动。
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Read on every touch event, so toggling it takes effect on the next event.
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            // Never intercepting leaves the whole gesture to the page's own views.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            // Returning false means the pager does not consume touches that reach it, so they go
            // back up the view tree.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
