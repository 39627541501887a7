/*
 * Handles login with phone number and password: saved credentials are decrypted into the fields on
 * start, the login button checks that both are filled and calls UserApi.login, and the outcome
 * comes back as a "login_suc" EventBus event. That event starts routing only while this screen is
 * resumed, the same rule Login_Main_Activity follows, so only the screen in front reacts. Links
 * open sign-up (type 1), password reset (type 2) and the about screen.
 */
package com.belbetro.jianduixiang.activity.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_AboutUsActivity;
import com.belbetro.jianduixiang.utils.PrefsUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class Login_Phone_Activity extends BaseActivity {

    @ViewInject(R.id.login_et_username)
    private EditText et_username;

    @ViewInject(R.id.login_et_password)
    private EditText et_password;

    /**
     * Opened in restoreSavedCredentials with mode 0, which is MODE_PRIVATE.
     */
    private SharedPreferences userPrefs;
    boolean isResumed = true;

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String s) {
        // When paused, for example behind a screen opened from here, the event is left to
        // whichever screen is resumed.
        if (isResumed) {
            routeByLoginState();
        }
    }

    /**
     * Fills both fields from the "user_share" preferences, reading the values through
     * PrefsUtils.getDecrypted.
     */
    private void restoreSavedCredentials() {
        userPrefs = getSharedPreferences("user_share", 0);
        String username = PrefsUtils.getDecrypted(userPrefs, "current_username");
        String password = PrefsUtils.getDecrypted(userPrefs, "current_pwd");
        et_username.setText(username);
        et_password.setText(password);
    }


    @Event(R.id.login_tv_right1)
    private void onSignUpClick(View v) {
        openActivityWithType(Login_Register_Activity.class, 1, true);
    }

    @Event(R.id.login_tv_right2)
    private void onResetPasswordClick(View v) {
        openActivityWithType(Login_Register_Activity.class, 2, true);
    }

    @Event(R.id.login_btn_login)
    private void onLoginButtonClick(View v) {
        submitLogin();
    }

    @Event(R.id.login_tv_center)
    private void onAboutClick(View v) {
        openActivity(Setting_AboutUsActivity.class);
    }

    private void submitLogin() {
        // Both values are trimmed, so input made only of spaces counts as empty and shows the
        // matching toast.
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (username.length() == 0) {
            ToastUtils.show(this, "请输入手机号");
            return;
        }
        if (password.length() == 0) {
            ToastUtils.show(this, "请输入密码");
            return;
        }
        // The result is not read here; routing happens in onLoginSuccess when "login_suc" arrives.
        UserApi.login(this, username, password, "login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers under the same "login" key that Login_Main_Activity passes to finishActivities
        // after a login reaches home.
        PermissionsActivity.registerActivity("login", this);
        restoreSavedCredentials();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }
}
