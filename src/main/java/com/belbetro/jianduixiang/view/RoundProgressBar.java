/*
 * Draws a grey full ring, then a pink arc over it starting at 12 o'clock whose sweep is progress
 * out of 60. setProgress clamps the value and schedules a redraw from any thread, and onDraw fits
 * the ring inside the padded area.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音按钮外圈的环形进度条：灰色底环上从 12 点方向顺时针画出进度。
 * 进度单位是秒，满圈是录音上限 60 秒。
 */
public class RoundProgressBar extends View {

    /** 录音最长 60 秒 */
    private static final int MAX = 60;
    /**
     * Always between 0 and MAX after setProgress.
     */
    private int progress = 0;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 3 dp stroke shared by both paints, and also used to inset the radius.
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.parseColor("#EEEEEE"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#ff4d75"));
    }

    /**
     * 录音计时器在子线程里每秒调用一次，所以用 postInvalidate 重绘。超过上限按满圈画。
     */
    public void setProgress(int progress) {
        // Clamped into 0..60: for example -5 draws nothing and 75 draws a full circle.
        this.progress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is inset by half the stroke so the line stays inside the padded square; a 100
        // px square with a 6 px stroke gives 47.
        float radius = size / 2f - strokeWidth / 2f;
        // Skips drawing when the view is too small to hold the stroke.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // At 0 only the grey ring is drawn.
        if (progress > 0) {
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // -90 degrees starts the arc at the top; 15 seconds sweeps 360 * 15 / 60 = 90 degrees,
            // a quarter circle.
            canvas.drawArc(oval, -90f, 360f * progress / MAX, false, progressPaint);
        }
    }
}
