/*
 * Draws the view's image itself instead of using ImageView's normal drawing. onDraw takes the
 * current drawable's bitmap, or the android:src placeholder decoded in the constructor, and
 * handles it in one of two ways. In circle mode it scales the image proportionally and masks it to
 * a centred circle. Otherwise it stretches the image to the padded size and masks it to a
 * rectangle whose top corners are rounded and bottom corners square. Each mask is painted on a
 * fresh ARGB_8888 bitmap and the image is drawn over it with SRC_IN, so only pixels under the mask
 * survive.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;

@SuppressLint("AppCompatCustomView")
public class CustomImageHomeView extends ImageView {
    private Paint fillPaint;
    private Paint strokePaint;

    private Bitmap placeholderBitmap;
    /**
     * Corner radius in pixels for the rounded-rectangle mode; cast to int, it is also the side of
     * the squares that keep the bottom corners square.
     */
    private float cornerRadius;
    /**
     * When true, onDraw takes the circle path instead of the rounded rectangle.
     */
    private boolean circleMode;

    public CustomImageHomeView(Context context) {
        this(context, null);
    }

    public CustomImageHomeView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.customImageViewStyle);

    }

    public CustomImageHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values come from the layout first, then from the theme's customImageViewStyle passed by
        // the two-argument constructor; a missing radius falls back to 10 raw pixels, since
        // getDimension returns its default unconverted.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0);
        // 属性索引 1：圆角半径，0：是否切圆
        cornerRadius = ta.getDimension(1, 10);
        circleMode = ta.getBoolean(0, false);

        // android:src 指定的图片，没有 drawable 时使用
        int placeholderImageId = attrs == null ? 0 : attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android",
                "src",
                0);

        // Decoded once and kept as a fallback; ImageView itself also loads android:src as the
        // drawable, so the fallback is used only once the drawable is null.
        if (placeholderImageId != 0)
            placeholderBitmap = BitmapFactory.decodeResource(getResources(), placeholderImageId);

        ta.recycle();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);

    }

    /**
     * Fills a square of side boardw flush with the bottom-left corner; boardw 10 and hgt 100 give
     * the rect (0,90)-(10,100).
     */
    private static void drawLeftBorder(Canvas canvas, Paint paint, int boardw, int wth, int hgt){
        Rect rect = new Rect(0, hgt-boardw, boardw, hgt);
        canvas.drawRect(rect, paint);
    }

    /**
     * Bottom-right counterpart: with wth 200, hgt 100 and boardw 10 the square spans
     * (190,90)-(200,100).
     */
    private static void drawRightBorder(Canvas canvas, Paint paint, int boardw, int wth, int hgt){
        Rect rect = new Rect(wth-boardw, hgt-boardw, wth, hgt);
        canvas.drawRect(rect, paint);
    }

    // 裁剪成圆形
    private Bitmap cropToCircle(Bitmap srcBitmap, int wth, int hgt) {


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap outputBitmap = Bitmap.createBitmap(wth, hgt, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBitmap);
        // The mask is a circle with radius half the shorter side, centred by integer division; a
        // 200x100 area gives radius 50 around (100,50).
        canvas.drawCircle(wth / 2, hgt / 2, Math.min(wth, hgt) / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        // Centres the source, so a 150x100 source in a 200x100 area lands at (25,0); an oversized
        // source gets negative offsets and the mask trims the overflow.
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
        // This mask covers the whole area with every corner rounded, until the two squares drawn
        // next fill the bottom corners back in.
        canvas.drawRoundRect(new RectF(0, 0, wth, hgt), cornerRadius, cornerRadius, paint);

        // 左下、右下各画一个正方形，底部保持直角
        drawRightBorder(canvas, paint, (int) cornerRadius, wth, hgt);
        drawLeftBorder(canvas, paint, (int) cornerRadius, wth, hgt);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn at the origin because scaleBitmap has already made the source exactly wth x hgt,
        // so it covers the whole mask.
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        return outputBitmap;
    }

    private Bitmap getDrawableBitmap(Drawable drawable) {
        if (drawable == null) {
            // A null drawable falls back to the placeholder, itself null when no android:src was
            // given; a drawable that is not a BitmapDrawable also yields null, and onDraw then
            // paints nothing.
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
        // Scales each axis independently so the result is exactly wth x hgt; a 100x50 image in a
        // 200x200 area gets factors 2 and 4 and is distorted.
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
        // Scales only when the image reaches or exceeds the view on at least one axis; otherwise
        // matrix stays null, the image keeps its size and cropToCircle centres it.
        if(offx<=0 || offy<=0){
            float scale = 1f;
            // The factor follows the image's longer side, not whichever view side limits it: a
            // 400x300 image in a 200x200 view gets 0.5 and becomes 200x150.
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

        // Area inside the padding; the finished bitmap is drawn at the left and top padding so it
        // sits inside it.
        int wth = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        int hgt = canvas.getHeight() - getPaddingTop() - getPaddingBottom();

        // super.onDraw is not called, so scaleType and ImageView's own drawable rendering are
        // bypassed, and the bitmaps are rebuilt on every draw.
        Bitmap bitmap = getDrawableBitmap(getDrawable());

        if (circleMode) {
            // A null bitmap, or a padded size of zero or less, makes the helpers throw; the empty
            // catch then leaves the view blank for that frame.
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
        // Spec sizes are taken in every mode, so wrap_content resolves to the full space the
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
