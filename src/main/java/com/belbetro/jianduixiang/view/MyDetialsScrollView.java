/*
 * Forwards every scroll change to its listener, and also reports reaching the bottom while
 * scrolling down, or reaching the top.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 用户详情页的 ScrollView：滚动时回调位置（用于标题栏渐显），滚到顶部、底部时另行回调（底部用于加载下一页）。
 */
public class MyDetialsScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollBottom();

        void onScrollTop();
    }

    private ScrollListener scrollListener;

    public MyDetialsScrollView(Context context) {
        super(context);
    }

    public MyDetialsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDetialsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        scrollListener.onScrollChanged(l, t, oldl, oldt);
        // The bottom test measures against the single direct child, as a ScrollView holds only
        // one.
        View content = getChildAt(0);
        // 只在向下滚到底时回调一次底部，向上滚动经过底部附近不算
        if (content != null && t > oldt && t + getHeight() >= content.getMeasuredHeight()) {
            scrollListener.onScrollBottom();
        } else if (t == 0) {
            scrollListener.onScrollTop();
        }
    }
}
