/*
 * A RecyclerView that keeps the Canvas it was last drawn with, so callers can fetch it.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MRecyclerView extends RecyclerView {
    public MRecyclerView(Context context) {
        super(context);
    }

    /**
     * Returns the canvas from the latest onDraw, or null before the first draw.
     */
    public Canvas getCanvas() {
        return canvas;
    }

    private Canvas canvas;

    @Override
    public void onDraw(Canvas c) {
        canvas = c;
        super.onDraw(c);
    }

    public MRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        isInEditMode();
    }
}
