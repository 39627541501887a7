/*
 * Shows the account phone number and a live list of the app's permission states, and lets the user
 * bind a phone or unregister the account. onCreate fills the phone label once, a "login_suc" event
 * refreshes it, and onResume rebuilds the permission rows and a fresh adapter each time the screen
 * returns to the front. Unregistering runs in a fixed order: the dialog choice, then a per-date
 * guard read from SpUtils, then the delUser request, whose success handler writes the date that
 * the guard checks next time and clears the stored session.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.login.Login_Register_Activity;
import com.belbetro.jianduixiang.adapter.ShowQXAdapter;
import com.belbetro.jianduixiang.entity.TeQuan;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.PrefsUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;

import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zhanghao)
public class Setting_ZhangHaoActivity extends BaseActivity {

    /**
     * Refilled from scratch in each onResume and handed to the adapter built there, so rows
     * reflect the state at the latest resume.
     */
    ArrayList<TeQuan> teQuanList = new ArrayList<>();
    ShowQXAdapter adapter;
    @ViewInject(R.id.tv_tel)
    private TextView tvPhone;
    @ViewInject(R.id.recyclerview_tequan)
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("账号权限");
        try {

            String phone = getUserInfo().getPhone();
            // A phone counts as bound only when it is non-null, non-empty and exactly 11
            // characters; onLoginSuccess and onBindPhoneClick use the same test, so a change must
            // be made in all three. For example, an empty value or a 10-character value shows the
            // bind prompt.
            if (phone != null && !phone.equals("") && phone.length() == 11) {
                tvPhone.setText(TextUtil.nullToEmptyTrim(userInfo.getPhone()));
            } else {
                tvPhone.setText("绑定手机");
                // Marks the text as a link; onLoginSuccess clears it to 0 once a phone arrives.
                tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tvPhone.getPaint().setAntiAlias(true);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Each array is passed whole to one checkAllPermissionsGranted call, giving one status row per
     * array; the location row covers both entries together.
     */
    public static String[] PERMISSIONS_LOCATION = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };
    public static String[] PERMISSIONS_CAMERA = {
            "android.permission.CAMERA"
    };
    public static String[] PERMISSIONS_AUDIO = {
            "android.permission.RECORD_AUDIO"
    };


    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from system settings, so clearing first
        // stops rows from piling up; the list always ends with four rows in the order camera,
        // location, microphone, notifications.
        teQuanList.clear();
        boolean permissionCamera = checkAllPermissionsGranted(PERMISSIONS_CAMERA);
        boolean permissionLocation = checkAllPermissionsGranted(PERMISSIONS_LOCATION);
        boolean permissionAudio = checkAllPermissionsGranted(PERMISSIONS_AUDIO);
        // The third argument is the row's status label: the first label when the check passes, the
        // second when it fails.
        if (permissionCamera) {
            teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问相机权限", "已开启"));
        } else {
            teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问相机权限", "去设置"));
        }
        if (permissionLocation) {
            teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问位置权限", "已开启"));
        } else {
            teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问位置权限", "去设置"));
        }
        if (permissionAudio) {
            teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问麦克风权限", "已开启"));
        } else {
            teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问麦克风权限", "去设置"));
        }
        // Above API 24 the NotificationManagerCompat answer is used; on API 24 and below the
        // reflective AppOps check decides the notification row.
        if (Build.VERSION.SDK_INT > 24) {
            boolean notifiOn = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (notifiOn) {
                teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问通知权限", "已开启"));
            } else {
                teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问通知权限", "去设置"));
            }

        } else {
            boolean notifiOn = canPostNotifications(this);
            if (notifiOn) {
                teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问通知权限", "已开启"));
            } else {
                teQuanList.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问通知权限", "去设置"));
            }
        }
        // A new layout manager and adapter are set on every resume rather than notifying the old
        // adapter, so the RecyclerView always binds the freshly built list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        adapter = new ShowQXAdapter(this, teQuanList);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    // Checks OP_POST_NOTIFICATION through reflection; treats any failure as allowed
    private boolean canPostNotifications(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        // Starting at true means any reflective lookup or invoke that throws leaves the result as
        // allowed.
        boolean res = true;
        try {
            // checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION constant are looked up
            // by name at runtime; uid and pkg identify this app to AppOps.
            Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object given to get is ignored and the constant's int
            // value is returned.
            int value = (int) opPostNotificationValue.get(Integer.class);
            res = ((Integer) checkOpNoThrowMethod.invoke(appOps, new Object[]{value, Integer.valueOf(uid), pkg}))
                    .intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Runs on the EventBus "login_suc" tag; nothing changes unless the phone passes the
     * 11-character test. invalidate is needed because the paint flags were changed directly rather
     * than through a TextView setter.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String event) {
        String phone = getUserInfo().getPhone();
        if (phone != null && !phone.equals("") && phone.length() == 11) {
            tvPhone.setText(TextUtil.nullToEmptyTrim(phone));
            tvPhone.getPaint().setFlags(0);
            tvPhone.invalidate();
        }

    }

    @Event(R.id.tv_bind_phone)
    private void onBindPhoneClick(View v1) {
        try {
            String phone = getUserInfo().getPhone();
            // With a valid phone already stored the click does nothing; otherwise
            // Login_Register_Activity opens with the extra "type" set to 3.
            if (phone == null || phone.equals("") || phone.length() != 11) {
                startActivity(new Intent(this, Login_Register_Activity.class)
                        .putExtra("type", 3));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Event(R.id.btn_exit_logout)
    private void onUnregisterClick(View v1) {
        this.confirmUnregister(this);
    }

    /**
     * Sends the ucode from getUcode2 to the delUser endpoint; only a callback with what equal to 0
     * is treated as success, and every other value falls through to default and is ignored.
     */
    private void unregisterAccount(final Activity activity) {
        RequestParams param = new RequestParams();
        param.add("ucode", getUcode2());
        new HttpRequest(activity, "/api.php/global/delUser", param, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message param) {
                switch (param.what) {
                    case 0:
                        try {
                            // Any exception here is swallowed, so the steps after the failing one
                            // are skipped. The steps run in this order: sign off analytics,
                            // destroy the RtcEngine, store today's date under "jdx_zhuxiao" for
                            // the guard in confirmUnregister, post TAG_UNREGIESRT, then clear the
                            // stored ucode and unionid and the in-memory user.
                            AnalyticsHelper.onProfileSignOff();
                            RtcEngine.destroy();
                            SpUtils.put(activity, "jdx_zhuxiao", PermissionsActivity.getTodayDate());
                            EventBus.getDefault().post("suc", "TAG_UNREGIESRT");
                            SpUtils.put(activity, "jdx_ucode", "");
                            SpUtils.put(activity, "base_unionid", "");
                            CommParam.getInstance().setUser(null);
                            // Removes the saved user detail and credential keys from the
                            // "user_share" preferences so they are not read back after the account
                            // is deleted.
                            SharedPreferences sp = mContext.getSharedPreferences("user_share", MODE_PRIVATE);
                            PrefsUtils.removeKey(sp, "user_detail");
                            PrefsUtils.removeKey(sp, "current_pwd");
                            PrefsUtils.removeKey(sp, "current_code");
                            PrefsUtils.removeKey(sp, "current_username");
                            // Checks mContext rather than the activity argument. The "exit" post
                            // follows the finish call, so subscribers are told to close after this
                            // screen is finishing.
                            if (mContext instanceof Activity) {
                                ((Activity) mContext).finish();
                            }
                            EventBus.getDefault().post("close", "exit");
                        } catch (Exception e) {
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }


    /**
     * Proceeds only when the dialog reports choice 1; every other choice value leaves the account
     * untouched.
     */
    public void confirmUnregister(final Activity activity) {
        DialogHelper dialog = new DialogHelper(this);
        dialog.showCancelAccountDialog(new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int item) {
                switch (item) {
                    case 1: {
                        switch (item) {
                            case 1:
                                // Defaults to "0" when no unregistration has been stored. The
                                // request is blocked only when the stored string equals the
                                // current getTodayDate() value exactly, so it is allowed again as
                                // soon as that value changes.
                                Object lastTime = SpUtils.get(activity, "jdx_zhuxiao", "0");
                                if (lastTime.toString().equals(PermissionsActivity.getTodayDate())) {
                                    ToastUtils.show(activity, "24小时内只能注销一次");
                                } else {
                                    unregisterAccount(activity);
                                }
                        }
                        break;
                    }
                }
            }

        });
    }

}
