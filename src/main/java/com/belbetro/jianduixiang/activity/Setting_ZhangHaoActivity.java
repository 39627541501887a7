/*
 * Account-and-permissions screen: shows the bound phone masked, or an underlined bind link that
 * opens registration when no 11-character phone is stored. Each onResume rebuilds the six-row
 * permission list from scratch, so returning from system settings shows the new states.
 * Notification state comes from NotificationManagerCompat above SDK 24 and from a reflective
 * AppOpsManager check otherwise. Deleting the account goes through a confirm dialog and then a
 * delUser request, and only a success reply clears local session data, closes the screen and posts
 * a global exit event.
 */
package com.belbetro.jianduixiang.activity;

import android.Manifest;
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
import com.umeng.analytics.MobclickAgent;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.PermissionAdapter;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.TeQuan;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.PreferenceCleaner;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.StringUtil;

import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zhanghao)
public class Setting_ZhangHaoActivity extends BaseActivity {

    @ViewInject(R.id.tv_tel)
    private TextView telText;

    @ViewInject(R.id.recyclerview_tequan)
    private RecyclerView recyclerView;
    /**
     * Permission groups passed to hasPermissions in onResume, one group per list row; the location
     * and storage groups each hold two permissions.
     */
    public static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION

    };


    public static String[] CALL_PHONE_PERMISSIONS = {
            Manifest.permission.CALL_PHONE
    };

    public static String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    public static String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };


    public static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Replaced by a fresh adapter on every onResume; teQuans is the list it shows.
     */
    PermissionAdapter adapter;
    ArrayList<TeQuan> teQuans = new ArrayList<>();

    @Event(R.id.tv_tel)
    private void onBindPhoneClick(View view) {
        try {
            String phone = getUser2().getPhone();
            // A phone counts as bound only when it is non-empty and exactly 11 characters;
            // otherwise the tap opens Login_Register_Activity with type 3, and with a bound phone
            // the tap does nothing.
            if (phone == null || phone.equals("") || phone.length() != 11) {
                startActivity(new Intent(this, Login_Register_Activity.class).putExtra("type", 3));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    /**
     * 判断是否允许通知
     * @param context 上下文
     * @return 是否允许通知
     */
    private boolean hasNotificationPermission(Context context) {

        // Starts as true, so if any reflective step throws, the method reports notifications as
        // allowed.
        boolean hasPermissions = true;

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by reflection because they are
            // read from AppOpsManager by name rather than called directly.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument to get is ignored; the op value read here is
            // then checked for this app's uid and package against MODE_ALLOWED.
            int value = (int) opPostNotificationValue.get(Integer.class);

            hasPermissions =  ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED) ;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPermissions;
    }





    @Subscriber(tag = "login_suc")
    private void onLoginSucceeded(String test) {
        String phone = getUser2().getPhone();
        // Updates the label only for a valid 11-character phone; otherwise the bind link set in
        // onCreate stays.
        if (phone != null && !phone.equals("") && phone.length() == 11) {
            telText.setText(StringUtil.maskPhone(phone));

        }
    }

    @Event(R.id.duixiang_delete_account)
    private void onDeleteAccountClick(View view) {

        confirmDeleteAccount(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("账号权限");
        try {
            String phone = getUser2().getPhone();
            // Same 11-character rule as the click handler: unbound shows an underlined,
            // anti-aliased bind prompt, bound shows the number through StringUtil.maskPhone.
            if (phone == null || phone.equals("") || phone.length() != 11) {
                telText.setText("绑定手机");
                telText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                telText.getPaint().setAntiAlias(true);
            } else {
                telText.setText(StringUtil.maskPhone(user.getPhone()));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        enableSlideBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from appending a second set of rows.
        teQuans.clear();
        boolean audio = false, call = false, camera = false, location = false, storage = false;
        storage = hasPermissions(STORAGE_PERMISSIONS);
        //判断相机权限是否开启
        camera = hasPermissions(CAMERA_PERMISSIONS);
        //判断位置权限是否开启
        location = hasPermissions(LOCATION_PERMISSIONS);
        //判断拨打电话权限是否开启
        call = hasPermissions(CALL_PHONE_PERMISSIONS);
        //判断录音权限是否开启
        audio = hasPermissions(AUDIO_PERMISSIONS);

        // Rows are added in a fixed order (storage, camera, location, phone, microphone, then
        // notifications), each with "已开启" when granted or "去设置" when not.
        if (storage) {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问存储权限", "已开启"));
        } else {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问存储权限", "去设置"));
        }
        if (camera) {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问相机权限", "已开启"));
        } else {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问相机权限", "去设置"));
        }

        if (location) {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问位置权限", "已开启"));
        } else {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问位置权限", "去设置"));
        }
        if (call) {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问拨打电话权限", "已开启"));
        } else {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问拨打电话权限", "去设置"));
        }
        if (audio) {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问麦克风权限", "已开启"));
        } else {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问麦克风权限", "去设置"));
        }

        //判断通知权限是否开启
        boolean noti =  false;

        // SDK 25 and up read the compat API; 24 and below use the reflective app-ops check.
        if (Build.VERSION.SDK_INT>24){
            NotificationManagerCompat notification = NotificationManagerCompat.from(this);
            noti = notification.areNotificationsEnabled();
        }else{

            noti = hasNotificationPermission(this);
        }

        if (noti) {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问通知权限", "已开启"));

        } else {
            teQuans.add(new TeQuan(R.mipmap.haogaobaoguang, "允许捡对象访问通知权限", "去设置"));
        }



        // A new layout manager and adapter are attached on each resume rather than notifying the
        // existing adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new PermissionAdapter(this, teQuans);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


    }

    /**
     * The activity argument is the context for the request and the preference writes, while the
     * dialog and the later finish use this screen and mActivity.
     */
    public void confirmDeleteAccount(Activity activity) {
        DialogUtil dt = new DialogUtil(Setting_ZhangHaoActivity.this);

        dt.showDialogWithTitle(2, "",
                "确认", "点错了",
                null, "是否销毁您的所有信息？不可恢复请谨慎操作", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onDialogClick(int id) {
                        // Only id 1 starts deletion; any other id sends no request.
                        if (id == 1) {
                            if (id == 1) {

                                RequestParams requestParams = new RequestParams();
                                // The server identifies the account to delete by the user code
                                // from getUcode2.
                                requestParams.add("ucode", getUcode2());
                                new HttpRequest(activity, "/api.php/global/delUser", requestParams, Boolean.FALSE,
                                        null, null, Boolean.TRUE, Boolean.FALSE,
                                        new HttpRequest.ResponseCallback() {
                                            @Override
                                            public void onResponse(Message m) {
                                                // what 0 is treated as success; any other reply
                                                // leaves all local state untouched.
                                                if (m.what == 0) {
                                                    // Cleanup runs as analytics sign-off, RTC engine
                                                    // teardown, unregister event, blanking ucode and
                                                    // unionid, dropping the in-memory user, then
                                                    // removing cached user detail and credentials from
                                                    // user_share; an exception at any step jumps past
                                                    // the remaining ones.
                                                    try {
                                                        //友盟统计退出
                                                        MobclickAgent.onProfileSignOff();

                                                        RtcEngine.destroy();
                                                        EventBus.getDefault().post("suc", "TAG_UNREGIESRT");
                                                        SpUtil.putString(activity, "jdx_ucode", "");
                                                        SpUtil.putString(activity, "base_unionid", "");
                                                        // With CommParam's user cleared, checks on it, such
                                                        // as the logout row in the settings screen, see no
                                                        // signed-in user.
                                                        CommParam.getInstance().setUser(null);

                                                        SharedPreferences shared_pref = Setting_ZhangHaoActivity.this.mActivity.getSharedPreferences("user_share", Context.MODE_PRIVATE);
                                                        PreferenceCleaner.clear(shared_pref, "user_detail");
                                                        PreferenceCleaner.clear(shared_pref, "current_pwd");
                                                        PreferenceCleaner.clear(shared_pref, "current_code");
                                                        PreferenceCleaner.clear(shared_pref, "current_username");


                                                        if (Setting_ZhangHaoActivity.this.mActivity instanceof Activity) {
                                                            Setting_ZhangHaoActivity.this.mActivity.finish();
                                                        }
                                                        // Posted after this screen has finished, so
                                                        // subscribers to the "exit" tag get the signal last.
                                                        EventBus.getDefault().post("close", "exit");


                                                    } catch (Exception e) {

                                                    }


                                                }
                                            }
                                        });
                            }

                        }

                    }
                });
    }


}
