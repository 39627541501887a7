/*
 * Draws a vertical slider: a thin white track down the view's horizontal centre and a small sun
 * thumb whose vertical position reflects a 0–1 progress value. Measuring caps the width at
 * DEFAULT_WIDTH and the height at MAX_HEIGHT when the parent only gives an upper bound.
 * onSizeChanged computes the track and thumb rectangles from the final size and the drawable's
 * intrinsic size, then calls setProgress to place the thumb. onDraw only paints the rectangles
 * prepared there.
 */
package com.belbetro.jianduixiang.view.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belbetro.jianduixiang.R;

public class AlivcVerticalSeekBar extends View {

    private static final int DEFAULT_WIDTH = 80;
    /**
     * Caps the measured height under AT_MOST and anchors the lower clamp in setProgress, as 200 px
     * whatever the real height.
     */
    private static final float MAX_HEIGHT = 200;//设置最大高度范围内
    private int height, width;
    private Paint paint;
    private Drawable thumb;
    private int thumbHalfWidth;
    private int thumbHalfHeight;
    private Rect thumbBounds = new Rect();
    private Rect trackBounds = new Rect();
    /**
     * Drawn thumb height, a quarter of the drawable's intrinsic height; setProgress uses it as the
     * gap between thumb top and bottom.
     */
    private int thumbOffset;
    /**
     * Fraction measured from the bottom: 0 puts the thumb's bottom on the view's bottom edge, 1
     * puts it at the top.
     */
    private float progress;

    public AlivcVerticalSeekBar(Context context) {
        this(context, null);
    }

    public AlivcVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlivcVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadThumb(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

    }

    private void loadThumb(Context context) {
        thumb = context.getResources().getDrawable(R.drawable.alivc_record_light_sun);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first, but its result is replaced here by the mode-specific sizes
        // below.
        setMeasuredDimension(
                measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY and UNSPECIFIED take the spec size as given; AT_MOST keeps the smaller of it and
     * MAX_HEIGHT, so a 500 px limit yields 200.
     */
    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float heightResult;
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
                heightResult = height;
                break;
            case MeasureSpec.AT_MOST:
                heightResult = Math.min(MAX_HEIGHT, height);
                break;
            default:
                heightResult = MAX_HEIGHT;
                break;
        }
        return (int) heightResult;
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthResult;
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
                widthResult = width;
                break;
            case MeasureSpec.AT_MOST:
                widthResult = Math.min(DEFAULT_WIDTH, width);
                break;
            default:
                widthResult = DEFAULT_WIDTH;
                break;
        }
        return widthResult;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moves the origin to the horizontal centre, which is why the thumb rectangle spans -left
        // to +left.
        canvas.translate(width >> 1, 0);
        canvas.drawRect(trackBounds, paint);
        thumb.setBounds(thumbBounds);
        thumb.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        trackBounds.left = w >> -3;
        trackBounds.top = 0;
        // The track's right edge is w/32, so an 80 px wide view gets a track about 2 px wide right
        // of centre.
        trackBounds.right = w >> 5;
        trackBounds.bottom = h;

        thumbHalfWidth = thumb.getIntrinsicWidth() >> 1;
        thumbHalfHeight = thumb.getIntrinsicHeight() >> 1;
        // Half of the thumb's drawn width: a 64 px wide drawable gives half 32, then 8, so it is
        // drawn 16 px wide.
        int left = thumbHalfWidth >> 2;
        thumbOffset = thumbHalfHeight >> 1;
        int bottom = thumbOffset;
        int top = 0;
        thumbBounds = new Rect(-left, top, left, bottom);

        // Re-places the thumb for the new height; calls made before layout ran with height 0.
        setProgress(progress, false);
    }

    public void setProgress(float progress, boolean animate) {
        this.progress = progress;
        // With height 200, thumbOffset 16 and progress 0.25, the top is 150 - 16 = 134 and the
        // bottom 150.
        int thumbTop = (int) (height * (1 - progress) - thumbOffset);
        if (animate) {
            //可以添加移动动画
            thumbBounds.top = thumbTop;
            thumbBounds.bottom = thumbTop + thumbOffset;
        } else {
            thumbBounds.top = thumbTop;
            thumbBounds.bottom = thumbTop + thumbOffset;
        }
        ;
        // Near the bottom, the thumb is pinned to start at MAX_HEIGHT - 30 and stretch to the
        // view's bottom.
        if (thumbBounds.bottom > MAX_HEIGHT && thumbBounds.top > (MAX_HEIGHT - 30)) {
            thumbBounds.bottom = height;
            thumbBounds.top = (int) MAX_HEIGHT - 30;
        }
        // At progress 1 the top would be negative, so the thumb is pinned to a 30 px band at the
        // top.
        if (thumbBounds.top < 0 && thumbBounds.bottom < 30) {
            thumbBounds.top = 0;
            thumbBounds.bottom = 30;
        }
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }
}
