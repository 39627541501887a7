/*
 * LinearLayoutManager whose smooth scroll always lines the target item's start up with the list's
 * start edge, at a fixed speed per pixel. smoothScrollToPosition builds a LinearSmoothScroller
 * with these overrides, sets the target and starts it.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManger extends LinearLayoutManager {
    /**
     * Milliseconds per pixel before density scaling.
     */
    private float speedPerPixel=0.03f;
    private Context context;
    public MyLinearLayoutManger(Context context) {
        super(context);
        this.context=context;
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()){
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores snapPreference and boxEnd: an item starting at 300 px with the box at 0
                // gives -300, which brings its start to the top.
                return (boxStart - viewStart);
            }
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by density keeps speed even across screens; at density 2 this is 0.015
                // ms per pixel, so 1000 px take about 15 ms.
                return speedPerPixel/displayMetrics.density;
            }
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return  MyLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
