/*
 * Base for the welcome screen. It picks an auto-login path from encrypted stored credentials or a
 * saved unionid, and otherwise opens Login_Main_Activity and finishes. It is registered with
 * EventBus from onCreate to onDestroy, so @Subscriber methods in subclasses receive tagged events.
 * It also holds the slide-out finish and the status-bar styling used by subclasses.
 */
package com.belbetro.jianduixiang;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.activity.login.Login_Main_Activity;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.DeviceUtils;
import com.belbetro.jianduixiang.utils.PrefsUtils;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import org.simple.eventbus.EventBus;

public class WelcomeBaseActivity extends Activity {
    /**
     * Filled by subclasses from the launch intent; "" means no push payload.
     */
    String pushBody = "";
    private SharedPreferences userPrefs;

    /**
     * Sends the unionid and device id to wx_Login. On what 0 it parses the "data" JSON into
     * UserInfo, stores its ucode under "jdx_ucode" and then calls refreshUserInfo. Any other what
     * opens manual login and finishes.
     */
    private void loginByUnionId(final String unionid){
        String url = "https://app-backend.example/api.php/Login/wx_Login";
        RequestParams params = new RequestParams();
        params.add("unionid", unionid);
        params.add("deviceid", DeviceUtils.getDeviceId( this));
        new HttpRequest(this, url, params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if(msg.what == 0){
                    Bundle bundle = msg.getData();
                    String json = bundle.getString("data");
                    Gson gson = new Gson();
                    UserInfo info = gson.fromJson(json, UserInfo.class);
                    String ucode = info.getUcode();
                    // Stored before UserApi.refreshUserInfo is called on the next line.
                    SpUtils.put(WelcomeBaseActivity.this, "jdx_ucode", ucode);
                    UserApi.refreshUserInfo(WelcomeBaseActivity.this);
                }else {
                    startActivity(new Intent(WelcomeBaseActivity.this, Login_Main_Activity.class));
                    finishWithAnimation();
                }
            }
        });
    }

    /**
     * Example: username "a", password "b" and audiologin "1" lead to UserApi.login with tag
     * "welcome". The same credentials with audiologin "0" open Login_Main_Activity. No credentials
     * but a unionid of "u1" calls loginByUnionId. No credentials and no unionid open
     * Login_Main_Activity.
     */
    public void autoLogin() {
        userPrefs = getSharedPreferences("user_share", ContextWrapper.MODE_PRIVATE);
        String currentUsername = PrefsUtils.getDecrypted(userPrefs, "current_username");
        String currentPwd = PrefsUtils.getDecrypted(userPrefs, "current_pwd");
        // Both values must be non-empty for the stored-account path; the password is also checked
        // for null.
        boolean hasAccount = !currentUsername.equals("") && currentPwd != null
                && !currentPwd.equals("");
        if (hasAccount) {
            // Defaults to "0", so auto-login runs only when the flag was stored as "1".
            String audiologin = SpUtils.get(this, "audiologin","0").toString();
            if(audiologin!=null && audiologin.equals("1")) {
                UserApi.login(this, currentUsername, currentPwd, "welcome");
            }else{
                startActivity(new Intent(this, Login_Main_Activity.class));
                finishWithAnimation();
            }
        } else {
            // Defaults to "" when absent, which sends the user to manual login.
            String unionid = SpUtils.get(this, "base_unionid", "").toString();
            Log.i("weixin", "unionid="+unionid);
            if(unionid.equals("")){
                startActivity(new Intent(this, Login_Main_Activity.class));
                finishWithAnimation();
            }else{
                loginByUnionId(unionid);
            }
        }
    }

    // 带动画效果结束
    public void finishWithAnimation() {
        // The transition override follows finish, so this exit slides right while the next screen
        // enters with no animation.
        this.finish();
        // 动画效果
        this.overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * Lays content under a transparent status bar. From API 23, true sets the light-status-bar
     * flag for dark icons and false clears it.
     */
    public void setLightStatusBar(boolean isDarkText) {
        int version = android.os.Build.VERSION.SDK_INT;
        Window window = this.getWindow();
        // 去掉透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置系统UI元素的可见性
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏背景色透明
        window.setStatusBarColor(Color.TRANSPARENT);

        // android6.0以后可以对状态栏文字颜色和图标进行修改
        if (version >= android.os.Build.VERSION_CODES.M) {
            View decor = this.getWindow().getDecorView();
            if (isDarkText && decor != null) {
                int ui = decor.getSystemUiVisibility();
                decor.setSystemUiVisibility(ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (decor != null) {
                int ui = decor.getSystemUiVisibility();
                // Masking only this bit keeps the fullscreen and stable layout flags set above.
                decor.setSystemUiVisibility(ui & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 订阅事件
        EventBus.getDefault().register(this);
    }

    /**
     * Mirrors the register call in onCreate, including for a welcome screen that finished inside
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        // 取消订阅
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
