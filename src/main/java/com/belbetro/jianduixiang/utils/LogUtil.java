/*
 * Thin wrapper over android.util.Log.
 */
package com.belbetro.jianduixiang.utils;

import android.util.Log;

/**
 * 日志输出。logDebug/log 为调试日志，logError/e 为错误日志。
 */
public class LogUtil {

    public static void logDebug(String tag, String msg) {
        // Concatenating with "" turns a null msg into the text "null", so Log never receives a
        // null message.
        Log.d(tag, "" + msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
