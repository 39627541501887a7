/*
 * A ScrollView that reports scroll changes to the ScrollListener, passing itself as the source.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.belbetro.jianduixiang.utils.ScrollListener;

/**
 * 把滚动位置的变化转给 ScrollListener 的 ScrollView。
 */
public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            // Passing this lets a single listener serve several scroll views and tell them apart.
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
