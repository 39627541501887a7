/*
 * Clips an AppCompatImageView's normal drawing to a rounded-corner path, with a separate radius
 * per corner. The radii are read from attributes at construction. onLayout records the size that
 * onDraw uses to build the path, and the superclass then draws inside that clip.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.belbetro.jianduixiang.R;

public class CustomRoundAngleImageView extends AppCompatImageView {
    /**
     * Marker for an unset corner: any corner equal to it takes the general radius.
     */
    private int defaultRadius = 0;
    private int radius = 0;
    private int topLeftRadius = 0;
    private int topRightRadius = 0;
    private int bottomLeftRadius = 0;
    private int bottomRightRadius = 0;


    /**
     * Filled in onLayout; both are zero before the first layout, so onDraw cannot clip until then.
     */
    float viewWidth;
    float viewHeight;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
        // The chained constructor already ran initAttributes; this repeats it by rereading the
        // same attributes, giving the same values.
        initAttributes(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        // clipPath is not supported by hardware acceleration before API 18, so older versions
        // render this view in software.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Custom_Round_Image_View);
        // 属性索引：2 全部圆角，1 左上，4 右上，3 右下，0 左下
        radius = typedArray.getDimensionPixelOffset(2, defaultRadius);
        topLeftRadius = typedArray.getDimensionPixelOffset(1, defaultRadius);
        topRightRadius = typedArray.getDimensionPixelOffset(4, defaultRadius);
        bottomRightRadius = typedArray.getDimensionPixelOffset(3, defaultRadius);
        bottomLeftRadius = typedArray.getDimensionPixelOffset(0, defaultRadius);

        // A corner left at zero inherits the general radius: radius 20 with top-left unset gives
        // 20, so a corner cannot be forced to zero while radius is nonzero.
        if (defaultRadius == topLeftRadius) topLeftRadius = radius;
        if (defaultRadius == topRightRadius) topRightRadius = radius;
        if (defaultRadius == bottomRightRadius) bottomRightRadius = radius;
        if (defaultRadius == bottomLeftRadius) bottomLeftRadius = radius;

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int leftSize = Math.max(topLeftRadius, bottomLeftRadius);
        int rightSize = Math.max(topRightRadius, bottomRightRadius);
        int topSize = Math.max(topLeftRadius, topRightRadius);
        int bottomSize = Math.max(bottomLeftRadius, bottomRightRadius);

        int minWidth = leftSize + rightSize;
        int minHeight = topSize + bottomSize;

        // Clips only when each side can hold both of its corner radii; left 20 and right 30 need a
        // width of at least 50.
        if (viewWidth >= minWidth && viewHeight > minHeight) {
            Path path = new Path();
            path.moveTo(topLeftRadius, 0);

            path.lineTo(viewWidth - topRightRadius, 0);
            // Each corner is a quadratic curve with the corner point as control, approximating a
            // round corner; with width 100 and top-right 20 the edge runs to (80,0) and curves to
            // (100,20).
            path.quadTo(viewWidth, 0, viewWidth, topRightRadius);

            path.lineTo(viewWidth, viewHeight - bottomRightRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);

            path.lineTo(bottomLeftRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);

            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);

            // The clip is set before super.onDraw so the image is drawn only inside the path.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
