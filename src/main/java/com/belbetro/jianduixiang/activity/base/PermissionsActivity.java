/*
 * Base activity that gathers shared helpers: a runtime-permission flow, a process-wide registry
 * for closing groups of activities, status bar and size helpers, the logged-in user's code and
 * info, a WeChat bind prompt, and a close-with-slide helper. In the permission flow,
 * requestPermissionsWithRationale stores a request code and either calls onPermissionGranted at
 * once or asks the system for the missing permissions. onRequestPermissionsResult matches that
 * stored code, then calls onPermissionGranted or onPermissionDenied; on denial it can also show a
 * dialog, with text from rationaleFor, that leads to the app settings page. Subclasses override
 * the two hooks. Activities register into named groups, finishActivities closes a group, and
 * onDestroy removes the activity from every group.
 */
package com.belbetro.jianduixiang.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.pay.AliPayTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PermissionsActivity extends AppCompatActivity {

    private final String logTag = "quanxian";
    /**
     * Keeps only one pending request code, set on each request. A second request made before the
     * first result arrives replaces it, and results carrying the old code are then ignored.
     */
    private int requestCode = 153;

    /**
     * Both fields refer to this activity itself.
     */
    public Context context = this;
    public Context mContext = this;
    /**
     * Screen size in pixels, set only in onCreate.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * 底部是否显示虚拟导航栏，窗口获得焦点时更新
     */
    public boolean hasNavigationBar;
    public DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        dialogHelper = new DialogHelper(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputed on every focus change, since the navigation bar view can be found reliably
        // only after the window is laid out.
        hasNavigationBar = hasNavigationBarView(this);
    }

    /**
     * Callback receiving the permissions.
     *
     * @param requestCode the request code for the get permission operation
     * @param permissions the requested permissions
     * @param grantResults the results of the get permission operation
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Results for any other code are ignored, as are empty result arrays, which the system
            // returns when the request is interrupted.
            if (requestCode == this.requestCode && grantResults.length > 0) {
            if (allGranted(grantResults)) {
                onPermissionGranted(this.requestCode);
            } else {
                onPermissionDenied(this.requestCode);
                // The denial hook runs first; the dialog may then be shown.
                showPermissionRationale(permissions);
            }
        }
    }

    /**
     * Any single non-granted result makes this false.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether all the permissions are granted.
     *
     * @param permissions the permissions.
     * @return true if all are granted.
     */
    public boolean hasPermissions(@NonNull String[] permissions) {
        // No need version on Android M below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M, permissions are granted at install time, so nothing is checked.
            return true;
        }

        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check the permissions.
     *
     * @param permissions the permissions
     * @param requestCode the request code for get the permissions
     */
    public void requestPermissionsWithRationale(@NonNull String[] permissions, int requestCode) {
        // Stored so the result callback can match it. When every permission is already held, or
        // the device is below M, the granted hook fires at once with no system dialog.
        this.requestCode = requestCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(permissions)) {
                onPermissionGranted(this.requestCode);
            } else {
                List<String> needRequestPermissionList = filterPermissionsToRequest(permissions);// Filter for the not granted.
                ActivityCompat.requestPermissions(this,
                        needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),
                        this.requestCode);
            }
        } else {
            onPermissionGranted(requestCode);
        }
    }

    /**
     * Permissions granted.
     *
     * @param requestCode the request code for get the permissions
     */
    public void onPermissionGranted(int requestCode) {
        Log.d(logTag, "获取权限成功=" + requestCode);
    }

    /**
     * Permission denied.
     *
     * @param requestCode the request code for get the permissions
     */
    public void onPermissionDenied(int requestCode) {
        Log.d(logTag, "获取权限失败=" + requestCode);
    }

    /**
     * Filters the permission that not granted for request.
     *
     * @param permissions the permissions that want to granted.
     * @return the permission that not granted.
     */
    private List<String> filterPermissionsToRequest(@NonNull String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is requested if it is not granted, or if the system says a rationale
            // should be shown for it.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);

                LogUtil.logDebug(logTag, "needRequestPermissionList=" + needRequestPermissionList.size());
            }
        }
        return needRequestPermissionList;
    }

    /**
     * Show the dialog that some permissions were not granted.
     * @param permissions the permissions
     */
    private void showPermissionRationale(@NonNull String[] permissions) {
        // The dialog text comes from the stored request code. "去设置" opens this app's settings
        // page; "取消" just closes the dialog.
        String rationale = rationaleFor(requestCode);
        // for request code 1 (location asked on start-up) the dialog only shows while every
        // permission still allows a rationale
        boolean is = true;
        // For every request code other than 1, is stays true, so the dialog is always shown.
        if (requestCode == 1) {
            for (String per : permissions){
                is = ActivityCompat.shouldShowRequestPermissionRationale(this, per);
                if(!is)break;
            }
        }
        LogUtil.logDebug("ActivityCompat", "is=" + is);
        if(is){
            new AlertDialog.Builder(this)
                    .setTitle("权限申请").setMessage(rationale)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    }).show();
        }

    }


    /** 打开应用设置页面*/
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme makes the settings page open on this app's own details.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 拒绝权限时提示框的说明文字，按各页面申请权限时用的 requestCode 区分
     */
    static String rationaleFor(int requestCode) {
        // Codes 1, 4 and 5 give the location text, codes 21 to 26 except 24 give the microphone
        // and storage text, and codes 31 to 34 give the camera text. Any other code, including the
        // default 153, gets the generic text.
        switch (requestCode) {
            case 1:
            case 4:
            case 5:
                return "向您推荐附近的人和帮您自动填写所在城市需要使用您的位置，请在设置中开启，以正常使用软件功能";
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
                return "语音通话或录制需要使用您的麦克风和存储权限，请在设置中开启，以正常使用软件功能";
            case 31:
            case 32:
            case 33:
            case 34:
                return "录制视频时需要使用您的相机和麦克风及存储权限，请在设置中开启，以正常使用软件功能";
            default:
                return "当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。";
        }
    }

    /**
     * null、空白或文字 "null" 都算空
     */
    public static boolean isEmptyString(String str) {
        // Trims before comparing, so "  null " and "   " count as empty, while " a " does not.
        return str == null || str.trim().equals("") || str.trim().equals("null");
    }

    public static boolean isEmpty(String str) {
        return isEmptyString(str);
    }

    /**
     * 今天的日期，如 2024-03-12，用于“每天一次”的判断
     */
    public static String getTodayDate() {
        // Formats the current time in the device's default time zone as year-month-day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String getToday() {
        return getTodayDate();
    }

    /**
     * 按组登记的页面，如登录流程的各页登记为 "login"，登录成功后一起关闭
     */
    private static final Map<String, List<Activity>> activityGroups = new HashMap<>();

    /**
     * Synchronized on the class. A group never holds the same activity twice, but one activity can
     * belong to several groups.
     */
    public static synchronized void registerActivity(String group, Activity activity) {
        List<Activity> list = activityGroups.get(group);
        if (list == null) {
            list = new ArrayList<>();
            activityGroups.put(group, list);
        }
        if (!list.contains(activity)) {
            list.add(activity);
        }
    }

    public static synchronized void finishActivities(String group) {
        // The group is removed before finishing its members, so later registrations under the same
        // name start a new list. Activities already finishing are skipped.
        List<Activity> list = activityGroups.remove(group);
        if (list == null) {
            return;
        }
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Removes the activity from every list; lists left empty stay in the map.
     */
    private static synchronized void unregisterActivity(Activity activity) {
        for (List<Activity> list : activityGroups.values()) {
            list.remove(activity);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterActivity(this);
        super.onDestroy();
    }

    /**
     * 窗口里是否显示着底部虚拟导航栏（窗口获得焦点、布局完成后才准确）
     */
    public static boolean hasNavigationBarView(Activity activity) {
        // Looks only at the decor view's direct children, for a visible view with the system
        // navigation bar background id.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decorView.getChildCount(); i++) {
            View child = decorView.getChildAt(i);
            if (child.getId() == android.R.id.navigationBarBackground && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public boolean checkAllPermissionsGranted(@NonNull String[] permissions) {
        return hasPermissions(permissions);
    }

    // ================== 登录用户 ==================

    public String getUcode() {
        // Reads the stored user code under "jdx_ucode", passing "" as the default.
        return SpUtils.get(this, "jdx_ucode", "").toString();
    }

    public String getUcode2() {
        return getUcode();
    }

    public UserInfo getUserInfo() {
        return UserInfoHelper.getCurrentUser(this);
    }

    // ================== 状态栏与尺寸 ==================

    /**
     * 只改状态栏图标颜色，内容仍在状态栏和标题栏之下：true 时为深色（浅色背景用），false 为浅色
     */
    public void setLightStatusBar(boolean isDarkText) {
        Window window = getWindow();
        // Translucent status is cleared so that the transparent colour set below is drawn. The
        // dark-icon flag is changed only on M and above; on older systems the icon colour stays as
        // it was.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decor = window.getDecorView();
        int ui = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ui = isDarkText ? (ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        decor.setSystemUiVisibility(ui);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void enableLightStatusBar() {
        setLightStatusBar(true);
    }

    /**
     * true：内容铺到状态栏下面（状态栏透明），标题栏需自己留出状态栏高度；标题栏显示时不铺，内容留在标题栏下；false：恢复
     */
    public void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Content goes under the status bar only when no support action bar is showing. Otherwise,
        // even with fullScreen true, the else branch clears both layout flags.
        if (fullScreen && (getSupportActionBar() == null || !getSupportActionBar().isShowing())) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
        }
    }

    private int statusBarHeight() {
        // Looks up the system status bar height resource and returns 0 when it is missing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 标题栏顶到状态栏下时，给它加上状态栏高度的上内边距（固定高度的同时加高）
     */
    public void shezhiheader(View header) {
        // A fixed height grows by the status bar height so the area below the padding keeps its
        // size. For example, a 144 px header with a 72 px status bar becomes 216 px with 72 px
        // more top padding. Wrap or match heights (height ≤ 0) only get the padding.
        int statusBarHeight = statusBarHeight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            header.setLayoutParams(params);
        }
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + statusBarHeight,
                header.getPaddingRight(), header.getPaddingBottom());
    }

    public void shezhiheader2(View header) {
        shezhiheader(header);
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public int dp2px(int dp) {
        return dpToPx(dp);
    }

    // ================== 微信 ==================

    /**
     * 已安装且版本支持 OpenSDK 时可用
     */
    public boolean isWeChatAvailable() {
        // Builds its own API instance registered with AliPayTask.appId. It is available only when
        // WeChat is installed and its supported API level reaches the fixed threshold below.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(AliPayTask.appId);
        return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * 微信授权登录/绑定，结果由微信回调到 wxapi.WXEntryActivity
     */
    public void sendWeChatAuthRequest() {
        // Sent through the shared MyApplication.wxApi, not the instance built in
        // isWeChatAvailable.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "authorization_code";
        MyApplication.wxApi.sendReq(req);
    }

    public void showBindWeChatDialog() {
        // Only choice 2 acts: it starts authorization when WeChat is available, and otherwise
        // shows a toast.
        new DialogHelper(this).showDismissDialog(2, "", "取消", "绑定", null, "请绑定微信后再使用噢", new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int which) {
                if (which == 2) {
                    if (isWeChatAvailable()) {
                        sendWeChatAuthRequest();
                    } else {
                        ToastUtils.show(PermissionsActivity.this, "检测到您尚未安装微信，请确认后再试");
                    }
                }
            }
        });
    }

    public void bindWechat() {
        showBindWeChatDialog();
    }

    // ================== 关闭页面 ==================

    /**
     * 关闭页面，向右滑出
     */
    public void closePage() {
        // finish comes first; the transition then gives no enter animation and slides this page
        // out to the right.
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    public void backPage() {
        closePage();
    }

    public void finishPage() {
        closePage();
    }

}
