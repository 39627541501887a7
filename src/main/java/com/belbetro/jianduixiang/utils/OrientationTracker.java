/*
 * Keeps the latest angle from the platform orientation listener and notifies an optional observer
 * after each update. The observer then reads the value through getOrientation.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationTracker extends OrientationEventListener {

    int orientation;

    public OrientationTracker(Context context) {
        super(context);
    }

    public int getOrientation() {
        return orientation;
    }

    private OrientationListener listener;

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    public interface OrientationListener {
        void onChanged();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The angle is stored before notifying, so getOrientation called inside onChanged already
        // returns the new value.
        this.orientation = orientation;
        if (listener != null)
            listener.onChanged();
    }

}
