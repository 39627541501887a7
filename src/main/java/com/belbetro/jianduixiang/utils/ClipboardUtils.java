/*
 * Stateless static helpers over Android system services, covering clipboard, density, navigation
 * bar, version, device id, soft keyboard, connectivity and process or service status. Each method
 * takes the Context it needs and keeps nothing between calls. Several names are aliases that
 * delegate to one implementation, so changing the implementation changes every alias.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 剪贴板、尺寸、版本、键盘、网络和运行状态等系统相关的小工具
 */
public class ClipboardUtils {

    // ================== 剪贴板 ==================

    public static void copyText(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the text argument.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void copy(String text, Context context) {
        copyText(text, context);
    }

    // ================== 尺寸 ==================

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 is 27.5 and becomes 28, not 27.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * 底部虚拟导航栏高度；有实体返回键/菜单键的设备没有导航栏，返回 0
     */
    public static int getBottomBarHeight(Activity activity) {
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A permanent menu key or a hardware back key is taken to mean there is no on-screen bar,
        // so 0 is returned without reading the dimension.
        if (hasMenuKey || hasBackKey) {
            return 0;
        }
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // The framework dimension is looked up by name; an id of 0 means it is absent, and then 0
        // is returned.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // ================== 版本与设备 ==================

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any failure of the package lookup is logged and yields an empty string instead of
            // throwing.
            LogUtil.logError("ClipboardUtils", "getVersionName:" + e.getMessage());
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getDeviceNumber(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string, so callers get a non-null value.
        return id == null ? "" : id;
    }

    // ================== 软键盘 ==================

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when view is null, because the view's window token is needed to hide the
        // keyboard.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 按下返回按钮时先收起软键盘
     */
    public static void onBackTouch(Context context, View view) {
        hideSoftInput(context, view);
    }

    // ================== 运行状态 ==================

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a missing service
        // or no active network gives false.
        return info != null && info.isConnected();
    }

    /**
     * 应用进程是否在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is checked, so separately named
            // processes of this app are ignored.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; a process that is visible but not in the
                // foreground returns false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * className 为服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // The full class name must match exactly; no match in the returned list gives false.
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
