/*
 * Renders its image as a masked bitmap in place of ImageView's own drawing. The bitmap comes from
 * the current drawable or, when that is null, from the android:src placeholder decoded at
 * construction. In circle mode the image is scaled proportionally and clipped to a centred circle.
 * Otherwise it is stretched to the padded area and clipped to a rectangle with all four corners
 * rounded by cornerRadius. Both masks are painted on a new ARGB_8888 bitmap, and the image is then
 * drawn with SRC_IN, keeping only pixels inside the mask.
 */
package com.belbetro.jianduixiang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;

@SuppressLint("AppCompatCustomView")
public class CustomImageView extends ImageView {
    private Paint fillPaint;
    private Paint strokePaint;

    private Bitmap placeholderBitmap;
    /**
     * Radius in pixels applied to all four corners of the rounded-rectangle mask.
     */
    private float cornerRadius;
    private boolean circleMode;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        // The style attribute lets a theme supply the radius and circle flag when the layout omits
        // them.
        this(context, attrs, R.attr.customImageViewStyle);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A missing radius gives 10 raw pixels, since getDimension returns its default without
        // unit conversion.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0);
        // 属性索引 1：圆角半径，0：是否切圆
        cornerRadius = ta.getDimension(1, 10);
        circleMode = ta.getBoolean(0, false);

        // android:src 指定的图片，没有 drawable 时使用
        int placeholderImageId = attrs == null ? 0 : attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android",
                "src",
                0);

        // Decoded once and drawn only when getDrawable() returns null, for example after the image
        // is cleared.
        if (placeholderImageId != 0)
            placeholderBitmap = BitmapFactory.decodeResource(getResources(), placeholderImageId);

        ta.recycle();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);

    }

    private Bitmap cropToCircle(Bitmap srcBitmap, int wth, int hgt) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap outputBitmap = Bitmap.createBitmap(wth, hgt, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBitmap);
        // Radius is half the shorter side, centred; a 120x80 area gives radius 40 at (60,40).
        canvas.drawCircle(wth / 2, hgt / 2, Math.min(wth, hgt) / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        // Centres the source in the area; negative offsets for an oversized source let the circle
        // mask trim the overflow.
        int left = (wth - srcWidth) / 2;
        int top = (hgt - srcHeight) / 2;

        canvas.drawBitmap(srcBitmap, left, top, paint);

        return outputBitmap;
    }

    private Bitmap cropToRoundRect(Bitmap srcBitmap, int wth, int hgt) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap outputBitmap = Bitmap.createBitmap(wth, hgt, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawRoundRect(new RectF(0, 0, wth, hgt), cornerRadius, cornerRadius, paint);



        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source must be exactly wth x hgt to fill the mask from the origin, which scaleBitmap
        // ensures before this call.
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        return outputBitmap;
    }

    private Bitmap getDrawableBitmap(Drawable drawable) {
        if (drawable == null) {
            // Returns the placeholder, which is null if no android:src was set; drawables other
            // than BitmapDrawable also give null.
            return (placeholderBitmap != null) ? placeholderBitmap : null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }


    private Bitmap scaleBitmap(Bitmap bitmap, int wth, int hgt) throws Exception { //把图片拉伸为view大小

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Separate x and y factors make the output exactly wth x hgt without keeping aspect ratio:
        // 300x100 into 150x150 uses 0.5 and 1.5.
        matrix.postScale(wth / (float)bitmapWidth, hgt / (float)bitmapHeight);

        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

        return scaleBitmap;
    }

    private Bitmap fitBitmap(Bitmap bitmap, int wth, int hgt) { //等比拉伸图片为view大小, 如果全部拉伸为view大小，图片会变形

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int offx = (wth-bitmapWidth)/2;
        int offy = (hgt-bitmapHeight)/2;

        Matrix matrix = null;
        // An offset of zero or less means the image fills or overflows the view on that axis; only
        // then is it scaled, otherwise it keeps its own size.
        if(offx<=0 || offy<=0){
            float scale = 1f;
            // The factor comes from the image's longer side: a 100x400 image in a 200x200 view
            // scales by 0.5 to 50x200.
            if(bitmapWidth > bitmapHeight){
                scale = wth / (float)bitmapWidth;
            }else{
                scale = hgt / (float)bitmapHeight;
            }

            matrix = new Matrix();
            matrix.postScale(scale, scale);
        }

        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

        return scaleBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Padded drawing area; the result is drawn back at the left and top padding.
        int wth = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        int hgt = canvas.getHeight() - getPaddingTop() - getPaddingBottom();

        // Bitmaps are recreated on each draw, and super.onDraw is not called, so scaleType has no
        // effect.
        Bitmap bitmap = getDrawableBitmap(getDrawable());

        if (circleMode) {

            // Exceptions from a null bitmap or an empty drawing area are swallowed here, leaving
            // the view unpainted.
            try {
                // 等比拉伸
                bitmap = fitBitmap(bitmap, wth, hgt);

                // 切圓
                Bitmap circleBitmap = cropToCircle(bitmap, wth, hgt);


                canvas.drawBitmap(circleBitmap, getPaddingLeft(), getPaddingTop(), null);
            }catch (Exception e){

            }
        } else {
            try {
                // 切圖成圓角
                bitmap = scaleBitmap(bitmap, wth, hgt);
                Bitmap roundRectBitmap = cropToRoundRect(bitmap, wth, hgt);

                canvas.drawBitmap(roundRectBitmap, getPaddingLeft(), getPaddingTop(), null);
            }catch (Exception e){

            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used as they are in every mode, so wrap_content takes all the space the
        // parent allows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
