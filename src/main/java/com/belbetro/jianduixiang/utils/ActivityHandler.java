/*
 * Handler bound to a given Looper that holds its Activity only through a WeakReference, so queued
 * messages never keep it reachable; handleMessage reads the reference, which is null once the
 * Activity is collected.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class ActivityHandler extends  Handler {
    WeakReference<Activity> activityRef;
    public ActivityHandler(@NonNull Looper looper, Activity activity) {
        super(looper);
        activityRef = new WeakReference<>(activity);
    }
    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        Activity activity = activityRef.get();
    }
}
