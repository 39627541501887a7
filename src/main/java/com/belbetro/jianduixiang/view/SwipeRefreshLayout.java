/*
 * Pull-to-refresh container that watches gestures, draws a progress circle at the top, and shares
 * drag state between touch handling and drawing. onInterceptTouchEvent claims a downward gesture
 * only when no visible child can scroll up and no refresh is running. onTouchEvent then turns
 * finger travel into dragOffset, and dispatchDraw reads it to place the circle and lengthen its
 * arc. On release, an offset at or past refreshOffset calls setRefreshing(true), which resets the
 * drag state and starts a spin timer; dispatchDraw keeps redrawing until setRefreshing(false)
 * arrives.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * 下拉刷新布局。内容已滚到顶部时向下拉，松手时拉过阈值就进入刷新状态并回调 OnRefreshListener；
 * 刷新结束由调用方 setRefreshing(false)。刷新时顶部画一个转动的圆弧，每转一圈换下一个配色。
 * setRefreshing(true) 只显示刷新圈，不回调监听。
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 手指移动距离折半作为下拉距离 */
    private static final float DRAG_RATE = .5f;
    /** 一圈的时长，毫秒 */
    private static final long TURN_DURATION = 1000;

    private OnRefreshListener listener;
    private boolean refreshing;
    /**
     * Never empty: setColorSchemeResources replaces it only with a non-empty array, which the
     * modulo in dispatchDraw needs.
     */
    private int[] colors = {Color.BLACK};

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /**
     * Minimum downward travel, in pixels, before a press counts as a pull; startDragIfPulled uses
     * it.
     */
    private final int touchSlop;
    /** 圆的直径 40dp */
    private final float diameter;
    /** 刷新时圆的下边缘离顶部 64dp，下拉到这个距离松手才刷新 */
    private final float refreshOffset;

    /**
     * Y where the pull is measured from; startDragIfPulled moves it down by touchSlop once
     * dragging starts.
     */
    private float initialDownY;
    private boolean beingDragged;
    /**
     * Pull distance in pixels, already halved by DRAG_RATE; it is 0 whenever no drag is in
     * progress.
     */
    private float dragOffset;
    /**
     * Uptime at the last setRefreshing call; dispatchDraw measures spin turns and the color index
     * from it.
     */
    private long spinStart;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        diameter = 40 * density;
        refreshOffset = 64 * density;
        circlePaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#DDDDDD"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(3 * density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 可在任意线程调用，重绘通过 postInvalidate 排到主线程。
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Clearing the drag state means setRefreshing(false) also hides the circle, because
        // dispatchDraw returns early when the offset is 0 and no refresh is running.
        beingDragged = false;
        dragOffset = 0;
        spinStart = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] schemeColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            schemeColors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        // An empty call keeps the old colors instead of storing a zero-length array, which would
        // make colors[... % 0] throw.
        if (schemeColors.length > 0) {
            colors = schemeColors;
        }
        invalidate();
    }

    /**
     * 任一可见的子 View 还能向上滚动时，手势交给它滚动，不触发下拉。
     */
    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Y is still recorded here so that, once the child reaches the top, later moves are
        // measured from a real down position rather than a stale one.
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            initialDownY = ev.getY();
            beingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true steals the rest of the gesture: the child gets ACTION_CANCEL and later
        // events go to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while refreshing turns down the gesture, so no drag can start until
        // setRefreshing(false).
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子 View 没有接手的按下（如空白处），内容在顶部时由这里接着处理下拉
                if (canChildScrollUp()) {
                    return false;
                }
                initialDownY = ev.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (beingDragged) {
                    // Example with touchSlop 8: down at y=100 and a move to 120 moves the start to
                    // 108, so dragOffset = (120-108)*0.5 = 6; moving back above 108 clamps it to
                    // 0.
                    dragOffset = Math.max(0, (ev.getY() - initialDownY) * DRAG_RATE);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    // At density 2, refreshOffset is 128px, so the finger must travel 256px past
                    // the slop point to trigger a refresh.
                    if (dragOffset >= refreshOffset) {
                        setRefreshing(true);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        dragOffset = 0;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                dragOffset = 0;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, are consumed without changing state.
        return true;
    }

    /**
     * 向下移动超过 touchSlop 才算开始下拉；起点移到越过 slop 的位置，下拉距离从 0 开始算。
     */
    private void startDragIfPulled(float y) {
        if (!beingDragged && y - initialDownY > touchSlop) {
            initialDownY += touchSlop;
            beingDragged = true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 下拉时圆跟着手指下移，最多到阈值的 1.5 倍；刷新时停在阈值处
        float offset = refreshing ? refreshOffset : Math.min(dragOffset, refreshOffset * 1.5f);
        if (offset <= 0) {
            return;
        }
        float radius = diameter / 2;
        float cx = getWidth() / 2f;
        // Subtracting the radius puts the circle's bottom edge at offset, so it slides in from
        // above the top edge.
        float cy = offset - radius;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        canvas.drawCircle(cx, cy, radius, borderPaint);
        // The arc is drawn on a ring of half the circle's radius.
        float ring = radius / 2;
        arcRect.set(cx - ring, cy - ring, cx + ring, cy + ring);
        if (refreshing) {
            // Example: 2500ms after spinStart, turns = 2.5, so the color is colors[2 % length] and
            // the arc starts at 0.5*360-90 = 90 degrees.
            float turns = (SystemClock.uptimeMillis() - spinStart) / (float) TURN_DURATION;
            arcPaint.setColor(colors[(int) turns % colors.length]);
            canvas.drawArc(arcRect, (turns % 1f) * 360f - 90f, 270f, false, arcPaint);
            // Each frame schedules the next one; the loop stops by itself once refreshing is
            // false, since that branch is not reached again.
            postInvalidateOnAnimation();
        } else {
            // 下拉过程中圆弧随距离变长，到阈值时为 3/4 圈
            arcPaint.setColor(colors[0]);
            // Example: dragOffset 64 of a 128 threshold gives a 0.5 × 270 = 135 degree arc,
            // starting at the top (-90 degrees).
            canvas.drawArc(arcRect, -90f, Math.min(1f, dragOffset / refreshOffset) * 270f, false, arcPaint);
        }
    }
}
