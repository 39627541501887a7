/*
 * Reads the system ANDROID_ID to use as a device identifier.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * 设备标识取 ANDROID_ID，取不到时为 ""
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers always get a String back, never null.
        return id == null ? "" : id;
    }
}
