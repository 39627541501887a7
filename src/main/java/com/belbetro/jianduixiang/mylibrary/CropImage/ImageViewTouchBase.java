/*
 * Shows one bitmap through a matrix built from two parts: baseMatrix fits the bitmap to the
 * current view size, and suppMatrix holds the user's zoom and pan. Every change recomputes their
 * product with getImageViewMatrix and passes it to ImageView through setImageMatrix. Setting an
 * image before the view has a width is queued and replayed in onLayout, which also refits
 * baseMatrix on every layout pass. Subclasses hook in through syncHighlightMatrix after full
 * recomputes and onImageChanged after a new bitmap, or by overriding onZoom and onTranslate;
 * zoomTo animates through the handler.
 */
package com.belbetro.jianduixiang.mylibrary.CropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、平移的图片 View 基类。图片先按 baseMatrix 等比缩放居中放进 View（最多放大 2 倍），
 * 用户的缩放和平移记在 suppMatrix 里，两者相乘就是显示用的矩阵。
 * 子类通过 onZoom / onTranslate / syncHighlightMatrix / onImageChanged 跟随图片的变化。
 */
public abstract class ImageViewTouchBase extends ImageView {

    /** 图片适应 View 的基础变换 */
    protected Matrix baseMatrix = new Matrix();
    /** 用户的缩放和平移 */
    protected Matrix suppMatrix = new Matrix();
    /**
     * Reused on every call to getImageViewMatrix, so a returned matrix changes on the next call
     * and must be copied if kept.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    /** 当前显示的图片 */
    protected final DisplayedBitmap bitmapDisplayed = new DisplayedBitmap();

    /**
     * Upper bound on the suppMatrix scale; it stays 1 until setImageBitmapResetBase computes it.
     */
    private float maxZoom = 1f;
    /** View 还没有尺寸时推迟到 onLayout 再执行的设置图片操作 */
    private Runnable onLayoutRunnable = null;
    /**
     * Bound to the thread that creates the view; zoomTo posts its animation frames here.
     */
    protected final Handler handler = new Handler();

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes ImageView draw with the matrix from setImageMatrix instead
        // of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 当前显示的图片及其尺寸。
     */
    public static class DisplayedBitmap {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getWidth() {
            return bitmap == null ? 0 : bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap == null ? 0 : bitmap.getHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The field is cleared before running, because the runnable calls setImageBitmapResetBase,
        // which may queue another one.
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
        // A size change invalidates the old fit, so the base is recomputed and subclasses
        // resynchronised while suppMatrix is kept.
        if (bitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(bitmapDisplayed.getBitmap(), baseMatrix);
            setImageMatrix(getImageViewMatrix());
            syncHighlightMatrix();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The bitmap is recorded before subclasses are told about the change.
        bitmapDisplayed.setBitmap(bitmap);
        onImageChanged();
    }

    /**
     * 换图并重算基础矩阵；resetSupp 为 true 时清掉用户的缩放平移。View 还没有宽度时等到 onLayout 再做。
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            // Only the latest call is kept: a second call before layout replaces the first.
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        if (bitmap != null) {
            getProperBaseMatrix(bitmap, baseMatrix);
        } else {
            baseMatrix.reset();
        }
        // Skips setImageBitmap for the same bitmap, so onImageChanged fires only on a real change.
        if (bitmap != bitmapDisplayed.getBitmap()) {
            setImageBitmap(bitmap);
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // Computed after the bitmap is set, since it reads bitmapDisplayed.
        maxZoom = computeMaxZoom();
        syncHighlightMatrix();
    }

    /**
     * 等比缩放居中，最多放大 2 倍。
     */
    private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        // Example: a view of 1000×800 with a 500×200 bitmap gives min(2, 2) and min(4, 2), so
        // scale 2, size 1000×400 and offset (0, 200). A 2000×1000 bitmap gives scale 0.5, size
        // 1000×500 and offset (0, 150).
        float scale = Math.min(Math.min(viewWidth / w, 2f), Math.min(viewHeight / h, 2f));
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    /**
     * 最大缩放：图片较长的一边放大到 View 的 4 倍。
     */
    private float computeMaxZoom() {
        if (bitmapDisplayed.getBitmap() == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        // Example: a 2000×1000 bitmap in a 1000×800 view gives fw 2 and fh 1.25, so the result is
        // 8. onZoom compares it only with the suppMatrix scale.
        float fw = (float) bitmapDisplayed.getWidth() / getWidth();
        float fh = (float) bitmapDisplayed.getHeight() / getHeight();
        return Math.max(fw, fh) * 4;
    }

    /** 显示用的矩阵 = 基础矩阵再叠加用户变换 */
    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // postConcat applies the user transform after the base fit, so pan offsets are in view
        // pixels.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** 用户缩放的倍数 */
    protected float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only the x scale is read; the transforms applied here are equal-factor scales and
        // translations, so x and y match.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 把图片拉回 View 内：比 View 小的方向居中，比 View 大的方向不留空边。
     */
    protected void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = bitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap's bounds in view pixels under the current display matrix.
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                // Example: view height 800 and image height 400 at top 100 give deltaY 200 - 100 =
                // 100, centring the image at top 300. A taller image with top 50 moves up 50
                // instead.
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (deltaX != 0 || deltaY != 0) {
            // Routed through onTranslate so subclass overrides also see the correction.
            onTranslate(deltaX, deltaY);
        }
    }

    /**
     * 以 (centerX, centerY) 为中心缩放到 scale 倍（不超过最大缩放），之后重新居中。
     */
    protected void onZoom(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        // suppMatrix is scaled by the ratio needed to reach the target: current 2 and target 3
        // give 1.5 about the given point.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /** 平移图片 */
    protected void onTranslate(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    /** 显示矩阵整体重算后（布局变化、换图）调用，子类据此同步附着在图片上的内容 */
    protected void syncHighlightMatrix() {
    }

    /** 换了图片后调用 */
    protected void onImageChanged() {
    }

    /**
     * 在 durationMs 毫秒内平滑缩放到 scale 倍。
     */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float oldScale = getScale();
        // Linear in elapsed time; going from 1 to 3 over 300 ms adds about 0.0067 per ms.
        final float incrementPerMs = (scale - oldScale) / durationMs;
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clamping the elapsed time makes the last frame land exactly on the target and
                // stops the reposting.
                float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
                onZoom(oldScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    handler.post(this);
                }
            }
        });
    }

    protected void panBy(float dx, float dy) {
        onTranslate(dx, dy);
    }
}
