/*
 * Keeps one crop rectangle in bitmap coordinates and mirrors it into screen pixels through a copy
 * of the image's display matrix. A touch owner calls getHit with screen coordinates, then passes
 * the returned flags and finger deltas to handleMotion. handleMotion converts them to bitmap units
 * and moves or resizes cropRect inside imageRect. Every change recomputes drawRect and invalidates
 * the owning View, and draw paints from drawRect. Because matrix is a copy, after the image matrix
 * changes the owner must replace matrix and call invalidate before hits and drawing match the
 * screen again.
 */
package com.belbetro.jianduixiang.mylibrary.CropImage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * 裁剪框。cropRect 是图片坐标里的框，matrix 跟着图片的显示矩阵（由 CropImageView 同步），
 * drawRect 是换算到屏幕上的位置。框外压暗，有焦点时画白边和四边中点的拖动把手；
 * 拖框内部移动整个框，拖边缘改变大小（可保持初始宽高比），框始终留在图片范围内。
 */
public class HighlightView {

    /** getHit 的结果，按位组合：没点中 1，左/右/上/下边 2/4/8/16，框内部 32 */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    /**
     * Only Grow changes drawing, by adding handles to rectangular boxes.
     */
    enum ModifyMode {None, Move, Grow}

    /** 判定点中边缘的距离，像素 */
    private static final float HYSTERESIS = 20f;
    /** 框的最小边长，像素（图片坐标） */
    private static final float MIN_SIZE = 25f;

    /**
     * The View this box draws into and invalidates.
     */
    private final View context;
    /**
     * Package-visible so touch code can read it directly; an unfocused box draws only a black
     * outline.
     */
    boolean focused;
    private boolean hidden;
    private ModifyMode mode = ModifyMode.None;

    /**
     * Screen-space rounding of cropRect through matrix, refreshed by computeLayout after every
     * change.
     */
    Rect drawRect;
    /**
     * The caller's RectF is stored without copying, so moves and resizes change the caller's
     * object too.
     */
    RectF cropRect;
    Matrix matrix;
    private RectF imageRect;
    private boolean maintainAspectRatio;
    /**
     * Width over height at setup time; with maintainAspectRatio on, every resize keeps this ratio.
     */
    private float initialAspectRatio;
    private boolean circle;

    private final Paint focusPaint = new Paint();
    private final Paint noFocusPaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighlightView(View context) {
        this.context = context;
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        // 圆形裁剪总是保持 1:1
        if (circle) {
            maintainAspectRatio = true;
        }
        // Copying m means later changes to the caller's matrix do not move the box until matrix is
        // replaced.
        this.matrix = new Matrix(m);
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        this.maintainAspectRatio = maintainAspectRatio;
        this.circle = circle;
        this.initialAspectRatio = cropRect.width() / cropRect.height();
        this.drawRect = computeLayout();

        focusPaint.setARGB(125, 50, 50, 50);
        noFocusPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        // Clears any drag mode left from a previous setup.
        mode = ModifyMode.None;
    }

    public boolean hasFocus() {
        return focused;
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMode(ModifyMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            // Only a real change repaints, which shows or hides the Grow handles.
            context.invalidate();
        }
    }

    /** cropRect 或 matrix 变了之后重算屏幕上的位置 */
    public void invalidate() {
        drawRect = computeLayout();
    }

    private Rect computeLayout() {
        // Maps the corners through the matrix and rounds to whole pixels; for example, a box from
        // 10.4 to 99.6 under scale 2 becomes 21 to 199.
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /** 裁剪框在图片坐标里的整数矩形 */
    public Rect getCropRect() {
        // The casts truncate, so 10.7 becomes 10 and the result can be up to a pixel smaller than
        // cropRect.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /**
     * 屏幕坐标 (x, y) 点中了框的哪里，见 GROW_* / MOVE。
     */
    public int getHit(float x, float y) {
        // Hits are judged against a freshly computed layout, not the cached drawRect.
        Rect r = computeLayout();
        int retval = GROW_NONE;
        // Circle: a touch within HYSTERESIS of the rim picks the edge on the dominant axis, so 30
        // px right and 5 px down gives GROW_RIGHT_EDGE. Inside the rim gives MOVE, and outside
        // gives GROW_NONE.
        if (circle) {
            float distX = x - r.centerX();
            float distY = y - r.centerY();
            int distanceFromCenter = (int) Math.sqrt(distX * distX + distY * distY);
            int radius = drawRect.width() / 2;
            int delta = distanceFromCenter - radius;
            if (Math.abs(delta) <= HYSTERESIS) {
                if (Math.abs(distY) > Math.abs(distX)) {
                    retval = distY < 0 ? GROW_TOP_EDGE : GROW_BOTTOM_EDGE;
                } else {
                    retval = distX < 0 ? GROW_LEFT_EDGE : GROW_RIGHT_EDGE;
                }
            } else if (distanceFromCenter < radius) {
                retval = MOVE;
            }
            return retval;
        }
        // Edge hits count only inside the box widened by HYSTERESIS, so a finger far beyond a
        // corner misses both edges.
        boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
        boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
        // Flags are ORed onto GROW_NONE, so a touch near the top-left corner returns 1 | 2 | 8 =
        // 11 and resizes both edges.
        if ((Math.abs(r.left - x) < HYSTERESIS) && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if ((Math.abs(r.right - x) < HYSTERESIS) && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if ((Math.abs(r.top - y) < HYSTERESIS) && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if ((Math.abs(r.bottom - y) < HYSTERESIS) && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        // 不靠边但在框内就是移动
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /**
     * 按 getHit 的结果处理一次手指移动，dx/dy 是屏幕坐标的位移。
     */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        // GROW_NONE alone means the touch missed; combined edge values still carry bit 1 and fall
        // through to resizing.
        if (edge == GROW_NONE) {
            return;
        }
        // Example: a box 200 bitmap pixels wide drawn 100 screen pixels wide turns a 10 px drag
        // into 20 bitmap pixels.
        if (edge == MOVE) {
            // 屏幕位移换算成图片坐标的位移
            moveBy(dx * (cropRect.width() / r.width()), dy * (cropRect.height() / r.height()));
        } else {
            // Zeroes the axis that no grabbed edge moves, so dragging the top edge ignores
            // sideways motion.
            if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) {
                dx = 0;
            }
            if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0) {
                dy = 0;
            }
            float xDelta = dx * (cropRect.width() / r.width());
            float yDelta = dy * (cropRect.height() / r.height());
            // Left and top edges flip the sign, so dragging either edge outward grows the box.
            // growBy applies the amount to both sides: a left edge dragged -10 px at 2 bitmap px
            // per screen px widens by 20 on each side.
            growBy((((edge & GROW_LEFT_EDGE) != 0) ? -1 : 1) * xDelta,
                    (((edge & GROW_TOP_EDGE) != 0) ? -1 : 1) * yDelta);
        }
    }

    /** 平移整个框，不超出图片 */
    private void moveBy(float dx, float dy) {
        // Old and new screen areas are merged and padded by 10 px, so both the vacated area and
        // the outline stroke repaint.
        Rect invalRect = new Rect(drawRect);
        cropRect.offset(dx, dy);
        // Pushes the box right or down if it crossed the image's left or top edge; for example,
        // left 5 moved by -20 reaches -15 and is shifted 15 back to 0.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        // Likewise pulls the box left or up if it passed the image's right or bottom edge.
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        invalRect.union(drawRect);
        invalRect.inset(-10, -10);
        context.invalidate(invalRect);
    }

    /** 以中心为基准两边同时放大或缩小，不超出图片、不小于最小边长 */
    private void growBy(float dx, float dy) {
        if (maintainAspectRatio) {
            // With a fixed ratio, the horizontal amount drives the vertical one; ratio 2 and dx 10
            // give dy 5.
            if (dx != 0) {
                dy = dx / initialAspectRatio;
            } else if (dy != 0) {
                dx = dy * initialAspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // 不能比图片大
        if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
            // Caps growth at the room the image leaves: a width of 300 in a 400-wide image allows
            // dx 50, and with a fixed ratio the other axis follows.
            dx = (imageRect.width() - r.width()) / 2F;
            if (maintainAspectRatio) {
                dy = dx / initialAspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (maintainAspectRatio) {
                dx = dy * initialAspectRatio;
            }
        }
        // A negative inset expands, adding dx to both left and right and dy to both top and
        // bottom.
        r.inset(-dx, -dy);
        // 不能小于最小边长
        if (r.width() < MIN_SIZE) {
            r.inset(-(MIN_SIZE - r.width()) / 2F, 0F);
        }
        // With a fixed ratio the minimum height follows the ratio; ratio 2 gives a 12.5 px floor.
        float heightCap = maintainAspectRatio ? (MIN_SIZE / initialAspectRatio) : MIN_SIZE;
        if (r.height() < heightCap) {
            r.inset(0F, -(heightCap - r.height()) / 2F);
        }
        // 放大后超出图片的一边推回图片内
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }
        // Writes into the caller's RectF, then refreshes the screen position and repaints the
        // whole view.
        cropRect.set(r);
        drawRect = computeLayout();
        context.invalidate();
    }

    public void draw(Canvas canvas) {
        if (hidden) {
            return;
        }
        // Every path restores this save exactly once; the focused branch restores right after
        // dimming and then returns early.
        canvas.save();
        Path path = new Path();
        if (!focused) {
            outlinePaint.setColor(Color.BLACK);
            canvas.drawRect(drawRect, outlinePaint);
        } else {
            Rect viewDrawingRect = new Rect();
            context.getDrawingRect(viewDrawingRect);
            if (circle) {
                float width = drawRect.width();
                float height = drawRect.height();
                path.addCircle(drawRect.left + (width / 2), drawRect.top + (height / 2), width / 2, Path.Direction.CW);
                outlinePaint.setColor(0xFFEF04D6);
            } else {
                path.addRect(new RectF(drawRect), Path.Direction.CW);
                outlinePaint.setColor(0xFFFF8A00);
            }
            // 框外压暗：先裁掉框内，再填满剩下的区域
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, hasFocus() ? focusPaint : noFocusPaint);
            // Restoring before the outline removes the clip, so the full stroke shows on both
            // sides of the edge.
            canvas.restore();
            canvas.drawPath(path, outlinePaint);
            // Handles appear only while a rectangular box is being resized.
            if (mode == ModifyMode.Grow && !circle) {
                // 四边中点的拖动把手
                float radius = 8f;
                canvas.drawCircle(drawRect.left, drawRect.centerY(), radius, handlePaint);
                canvas.drawCircle(drawRect.right, drawRect.centerY(), radius, handlePaint);
                canvas.drawCircle(drawRect.centerX(), drawRect.top, radius, handlePaint);
                canvas.drawCircle(drawRect.centerX(), drawRect.bottom, radius, handlePaint);
            }
            return;
        }
        canvas.restore();
    }
}
