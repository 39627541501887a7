/*
 * Draws a wheel inside a square ImageView: the background bitmap first, then one coloured sector
 * per label, with the label written along that sector's arc. onMeasure fixes the size, padding and
 * diameter. onDraw rebuilds the paints and rectangles, stores the canvas in a field and calls
 * drawSectors, which uses that canvas through drawLabel. With no labels set, only the bitmap is
 * drawn.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;

public class LuckSpan extends ImageView {
    public static String LOG_TAG = "images";

    private static final float FULL_ANGLE = 360.0F;

    private Bitmap wheelBitmap = BitmapFactory
            .decodeResource(getResources(), R.mipmap.turnplate_bg);

    Paint arcPaint;
    Paint textPaint;
    Paint borderPaint;
    RectF wheelRect;
    RectF textPathRect;

    private int padding;
    private int diameter;

    String[] labels;
    private float textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 12, getResources()
                    .getDisplayMetrics());
    private int sectorCount = 0;
    /**
     * Sector colours alternate by index: even sectors take the first colour and odd sectors the
     * second.
     */
    private int[] sectorColors = new int[]{0xfff7f0de, 0xffffffff};
    private Canvas canvas;

    private void drawSectors() {
        // Angles are in degrees, clockwise from the positive x axis, so starting at 270 minus half
        // a sector centres sector 0 at the top. With 6 labels each sector is 60°: sector 0 spans
        // 240–300, and each next one starts 60° earlier.
        float sectorAngle = FULL_ANGLE / sectorCount;
        float startAngle = (270 - sectorAngle / 2.0F);
        for (int i = 0; i < sectorCount; ++i) {
            arcPaint.setColor(sectorColors[i % sectorColors.length]);
            canvas.drawArc(wheelRect, startAngle, sectorAngle, true,
                    arcPaint);
            drawLabel(startAngle, sectorAngle, labels[i]);
            startAngle -= sectorAngle;
        }
    }

    private void drawLabel(float startAngle, float sectorAngle,
                           String label) {
        Path path = new Path();
        path.addArc(textPathRect, startAngle, sectorAngle);
        float textWidth = textPaint.measureText(label);
        // Centres the text on the sector's arc: half of π·diameter/sectorCount, minus half the
        // text width. For diameter 600, 6 sectors and text 40 wide: 157.1 − 20 ≈ 137.
        float hOffset = (float) (diameter * Math.PI / sectorCount / 2.0 - textWidth / 2);
        float vOffset = diameter / 10;
        canvas.drawTextOnPath(label, path, hOffset, vOffset, textPaint);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
        // Nothing is invalidated here, so the wheel changes on the next draw; a null array throws.
        sectorCount = labels.length;
    }

    public LuckSpan(Context context) {
        this(context, null);
    }

    public LuckSpan(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        Log.i(LOG_TAG, "onDraw");
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffff0000);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xffdfc89c);
        textPathRect = new RectF(padding, padding, padding + diameter,
                padding + diameter);
        wheelRect = new RectF(padding * 3 / 2, padding * 3 / 2,
                getMeasuredWidth() - padding * 3 / 2, getMeasuredWidth()
                - padding * 3 / 2);
        RectF a = new RectF(padding / 2, padding / 2, getMeasuredWidth()
                - padding / 2, getMeasuredHeight() - padding / 2);
        canvas.drawBitmap(wheelBitmap, null, a, arcPaint);
        drawSectors();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square of the smaller side; only the left padding is read, and it is applied on
        // all sides.
        int length = Math.min(getMeasuredWidth(), getMeasuredHeight());
        padding = getPaddingLeft();
        diameter = length - 2 * padding;
        setMeasuredDimension(length, length);
    }
}
