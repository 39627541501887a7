/*
 * An image view that draws HighlightView crop rectangles over the bitmap and keeps each
 * rectangle's matrix in step with the image matrix whenever the image is zoomed, panned, replaced
 * or laid out. Touches either pick a highlight, when the shared CropState is waiting for a pick,
 * or move and resize the touched highlight, then zoom and pan to keep it in view. setCropImage
 * must be called before the first touch, since onTouchEvent reads the CropState flags
 * unconditionally. setCropBitmap installs a bitmap with a centred square highlight as the only
 * entry.
 */
package com.belbetro.jianduixiang.mylibrary.CropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class CropImageView extends ImageViewTouchBase {
    public ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
    /**
     * The highlight being dragged during a gesture; set on ACTION_DOWN when a highlight is hit and
     * cleared on ACTION_UP, except when a pick completes.
     */
    HighlightView activeView = null;
    private CropState cropState;
    /**
     * Pointer position from the previous event, so each move passes only the delta since then to
     * handleMotion.
     */
    float lastTouchX;
    float lastTouchY;
    int hitMode;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onZoom(float scale, float centerX, float centerY) {
        super.onZoom(scale, centerX, centerY);
        Iterator<HighlightView> it = highlightViews.iterator();
        while (it.hasNext()) {
            HighlightView hv = it.next();
            hv.matrix.set(getImageMatrix());
            hv.invalidate();
        }
    }

    @Override
    protected void onTranslate(float deltaX, float deltaY) {
        super.onTranslate(deltaX, deltaY);
        Iterator<HighlightView> it = highlightViews.iterator();
        while (it.hasNext()) {
            HighlightView hv = it.next();
            // Translation composes onto each highlight's existing matrix instead of copying the
            // image matrix, keeping the highlight locked to the panned image.
            hv.matrix.postTranslate(deltaX, deltaY);
            hv.invalidate();
        }
    }

    @Override
    protected void syncHighlightMatrix() {
        super.syncHighlightMatrix();
        for (HighlightView highlightView : highlightViews) {
            highlightView.matrix.set(getImageMatrix());
            highlightView.invalidate();
        }
    }

    @Override
    protected void onImageChanged() {
        super.onImageChanged();
        Iterator<HighlightView> it = highlightViews.iterator();
        while (it.hasNext()) {
            HighlightView hv = it.next();
            hv.matrix.set(getImageMatrix());
            hv.invalidate();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the CropState is busy, every touch is refused and returned as unhandled.
        if (cropState.busy) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (cropState.waitingToPick) {
                    updateHighlightSelection(event);
                } else {
                    // Only the first highlight in list order that the touch hits becomes active;
                    // later overlapping ones are ignored.
                    for (int i = 0; i < highlightViews.size(); i++) {
                        HighlightView hv = highlightViews.get(i);
                        int edge = hv.getHit(event.getX(), event.getY());
                        // a hit of 1 means the touch missed this highlight
                        if (edge != 1) {
                            hitMode = edge;
                            activeView = hv;
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                            // a hit of 32 moves the highlight, any other hit resizes it
                            activeView.setMode(edge == 32 ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cropState.waitingToPick) {
                    for (int i = 0; i < highlightViews.size(); i++) {
                        HighlightView hv = highlightViews.get(i);
                        if (hv.hasFocus()) {
                            cropState.selectedHighlight = hv;
                            for (int j = 0; j < highlightViews.size(); j++) {
                                if (j == i)
                                    continue;
                                highlightViews.get(j).setHidden(true);
                            }
                            zoomToHighlight(hv);
                            cropState.waitingToPick = false;
                            // Returning here skips the recentering after the switch and leaves
                            // activeView as it was.
                            return true;
                        }
                    }
                } else {
                    if (activeView != null) {
                        // After a drag, the image zooms to the edited highlight and its mode is
                        // reset, ending the gesture.
                        zoomToHighlight(activeView);
                        activeView.setMode(HighlightView.ModifyMode.None);
                    }
                }
                activeView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (cropState.waitingToPick) {
                    updateHighlightSelection(event);
                } else {
                    if (activeView != null) {
                        // Example: a last touch at (100,100) and this event at (110,95) pass
                        // (10,-5), then the stored position moves to (110,95) for the next step.
                        activeView.handleMotion(hitMode, event.getX() - lastTouchX, event.getY()
                                - lastTouchY);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        // Center based on highlight view.
                        centerOnView(activeView);
                    }
                }
                break;
        }

        // Every up or move event that reaches here recenters the image; a down event does not.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                center(true, true);
                break;
        }

        return true;
    }

    private void zoomToHighlight(HighlightView hv) {
        Rect r = hv.drawRect;
        float width = r.width();
        float height = r.height();

        float thisWidth = getWidth();
        float thisHeight = getHeight();

        // Scale so that the highlight takes about 60% of the view
        float scale = Math.max(
                1f,
                Math.min(thisWidth / width * .6f, thisHeight / height * .6f)
                        * getScale());

        // Example: a 1000x800 view, a 200x400 highlight and current scale 1 give min(3.0, 1.2) =
        // 1.2. The relative change (1.2-1)/1.2 is about 0.17, above 0.1, so the zoom runs; a
        // change of ten percent or less skips it. The max with 1 keeps the scale at least 1.
        if (Math.abs(scale - getScale()) / scale > .1) {
            // The crop centre is in bitmap coordinates; mapping it through the image matrix gives
            // the view point to zoom about.
            float[] coordinates = new float[]{hv.cropRect.centerX(),
                    hv.cropRect.centerY()};
            getImageMatrix().mapPoints(coordinates);
            zoomTo(scale, coordinates[0],
                    coordinates[1], 300F);

        }

        // Panning runs whether or not the zoom happened, so the highlight is brought inside the
        // view bounds either way.
        centerOnView(hv);
    }

    private void centerOnView(HighlightView hv) {
        Rect r = hv.drawRect;

        // Each axis pans first by the overhang on the left or top; only when that is zero does the
        // right or bottom overhang apply. Example: getLeft() 0 and r.left -30 give panDeltaX 30,
        // shifting the image right by 30.
        int panDeltaX1 = Math.max(0, getLeft() - r.left);
        int panDeltaX2 = Math.min(0, getRight() - r.right);

        int panDeltaY1 = Math.max(0, getTop() - r.top);
        int panDeltaY2 = Math.min(0, getBottom() - r.bottom);

        int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
        int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;

        if (panDeltaX != 0 || panDeltaY != 0) {
            panBy(panDeltaX, panDeltaY);
        }
    }

    private void updateHighlightSelection(MotionEvent event) {
        int i;
        // All highlights lose focus first, so at most one is focused after this call.
        for (i = 0; i < highlightViews.size(); i++) {
            HighlightView hv = highlightViews.get(i);
            hv.setFocus(false);
            hv.invalidate();
        }


        int condition = highlightViews.size();
        i = 0;
        while (i < condition) {
            HighlightView hv = highlightViews.get(i);
            // focus the first highlight that the touch hits
            if (hv.getHit(event.getX(), event.getY()) != 1) {
                if (!hv.hasFocus()) {
                    hv.setFocus(true);
                    hv.invalidate();
                }
                break;
            }
            i++;

        }

        invalidate();
    }

    public void setHighlightView(HighlightView hv) {
        highlightViews.clear();
        highlightViews.add(hv);
        invalidate();
    }

    public void setCropImage(CropState cropState) {
        this.cropState = cropState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Highlights are drawn after the bitmap so they appear on top of it, in list order.
        for (int i = 0; i < highlightViews.size(); i++) {
            highlightViews.get(i).draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmapDisplayed.getBitmap() == null) {
            return;
        }

        Iterator<HighlightView> it = highlightViews.iterator();
        while (it.hasNext()) {
            HighlightView hv = it.next();
            hv.matrix.set(getImageMatrix());
            hv.invalidate();
            // Focused highlights are zoomed to again, since a new layout can change the view size
            // that zoomToHighlight uses.
            if (hv.focused) {
                zoomToHighlight(hv);
            }
        }
    }

    public void setCropBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        setImageBitmapResetBase(bitmap,true);
        setImageMatrix(getImageViewMatrix());
        final int width = this.bitmapDisplayed.getWidth();
        final int height = this.bitmapDisplayed.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);

        // Make the default size about 4/5 of the smaller side
        int cropWidth = Math.min(width, height) * 4 / 5;
        @SuppressWarnings("SuspiciousNameCombination")
        int cropHeight = cropWidth;

        // With integer division, a 1000x600 bitmap gives cropWidth 600*4/5 = 480, x = 260 and y =
        // 60, a 480x480 square centred in the bitmap.
        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;

        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
        HighlightView hv = new HighlightView(this);
        hv.setup(getImageViewMatrix(), imageRect, cropRect, false, true);
        // Focus is set before the highlight is installed and zoomed to, and the mode is reset to
        // None afterwards so no drag is in progress.
        hv.setFocus(true);
        setHighlightView(hv);
        zoomToHighlight(hv);
        hv.setMode(HighlightView.ModifyMode.None);
        center(true, true);
        invalidate();

    }
}
