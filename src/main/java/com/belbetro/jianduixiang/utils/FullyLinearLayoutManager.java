package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager that sizes itself to the sum of its items, so it can sit inside a scroll
 * container. Vertical scrolling can also be turned off.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * to enable or disable vertical scrolling.
     */
    private boolean scrollEnabled = true;
    /**
     * Reused for every measurement: index 0 holds width plus horizontal margins, index 1 holds
     * height plus vertical margins.
     */
    private int[] childSizes = new int[2];
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Measure the item at the given position and find its size, but don't draw it.
     *
     * @param recycler
     *          A recycler which assists us to get view to measure
     * @param position
     *          Position of the item being measured.
     * @param parentWidth
     *          Width measure spec of the parent.
     * @param parentHeight
     *          Height measure spec of the parent.
     * @param size
     *          A reference to return the item view width and height.
     */
    private void measureFirstChild(RecyclerView.Recycler recycler, int position, int parentWidth, int parentHeight,
                                    int[] size) {
        // If measuring fails, size keeps its previous values, so the total can still grow from
        // stale sizes.
        try {
            // Measures the item at the position passed in.
            View child = recycler.getViewForPosition(position);
            if (child != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int childWidthSpec = ViewGroup.getChildMeasureSpec(parentWidth, getPaddingLeft() + getPaddingRight(),
                        p.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(parentHeight, getPaddingTop() + getPaddingBottom(),
                        p.height);
                child.measure(childWidthSpec, childHeightSpec);
                size[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                size[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // 回收之前分配的view
                recycler.recycleView(child);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean canScrollVertically() {
//Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return scrollEnabled && super.canScrollVertically();
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

// . RecyclerView can be used in two different orientation.
// 1. When orientation is VERTICAL the item heights are summed up and the width of the first item is used,
// unless the parent gives an exact size.
//
// 2. When orientation is HORIZONTAL the item widths are summed up and the height of the first item is used,
// unless the parent gives an exact size.

        int height = 0;
        int width = 0;

        // 获取Measure模式：
        int wMode = View.MeasureSpec.getMode(widthSpec);
        int hMode = View.MeasureSpec.getMode(heightSpec);
        // 获取Measure具体值：
        int wSize = View.MeasureSpec.getSize(widthSpec);
        int hSize = View.MeasureSpec.getSize(heightSpec);

        // With UNSPECIFIED specs, the numbers passed as sizes are ignored. The total along the
        // orientation is the sum of the item sizes.
        for (int i = 0; i < getItemCount(); i++) {

            int w = i;
            int h = i;
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.UNSPECIFIED);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.UNSPECIFIED);

            measureFirstChild(recycler, i, widthMeasureSpec, heightMeasureSpec, childSizes);

            if (getOrientation() == RecyclerView.HORIZONTAL) {
                width = width + childSizes[0];
                if (i == 0)
                    height = childSizes[1];
            } else {
                height = height + childSizes[1];
                if (i == 0)
                    width = childSizes[0];
            }
        }

        // An EXACTLY parent size overrides the summed size; AT_MOST limits are not applied, so the
        // result can exceed them.
        height = hMode == View.MeasureSpec.EXACTLY ? hSize : height;
        width = wMode == View.MeasureSpec.EXACTLY ? wSize : width;

        setMeasuredDimension(width, height);

    }


}
