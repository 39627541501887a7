/*
 * A Scroller that makes every smooth scroll last the same 800 ms, whatever the distance.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * ViewPager 用的 Scroller：不管翻过多远，每次平滑滚动都用同样的时长（AppHelper.setPagerScroller
 * 和 ViewHelper.setSlowScroller 通过反射替换 ViewPager 的 mScroller）。
 */
public class FixedDurationScroller extends Scroller {

    /** 每次翻页滚动的时长，毫秒；比 ViewPager 默认按距离算出的时长慢 */
    private static final int DURATION = 800;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration computed by the caller is ignored, so a one-page jump and a multi-page jump
        // both take DURATION.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
