/*
 * Detects that the app process was recreated since an activity was last created, by comparing a
 * stored process id with the current one, and then relaunches a chosen activity in a fresh task.
 * register must run first so that targetClass is set before any activity callback fires. The
 * static restarted flag limits this to one relaunch per process.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 在onCreate中检测进程ID是否变化，如果变化则重启到目标Activity
 */
public class ProcessRestartCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String PREF_NAME = "app_state";
    private static final String KEY_LAST_PID = "last_pid";
    private static Class<?> targetClass;
    private static boolean restarted = false;

    public static void register(Application application, Class<?> targetActivity) {
        targetClass = targetActivity;
        application.registerActivityLifecycleCallbacks(new ProcessRestartCallbacks());
    }

    private boolean checkProcessChanged(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The default of -1 marks a first run with nothing stored, and that case never counts as a
        // change.
        int lastPid = prefs.getInt(KEY_LAST_PID, -1);
        int currentPid = android.os.Process.myPid();
        // The current pid is stored on every check, so later activities in the same process
        // compare equal and trigger nothing.
        prefs.edit().putInt(KEY_LAST_PID, currentPid).apply();
        return lastPid != -1 && lastPid != currentPid;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Once a relaunch has begun, later activity creations in this process skip the check,
        // including creation of the target activity itself.
        if (restarted) return;

        boolean flag = checkProcessChanged(activity);
        if (flag) {
            restarted = true;
            // 跳转到目标Activity
            Intent intent = new Intent(activity, targetClass);
            // NEW_TASK combined with CLEAR_TASK drops the existing back stack, leaving the target
            // as the only activity in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);

            // 结束当前Activity
            activity.finish();
        }
    }

    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
