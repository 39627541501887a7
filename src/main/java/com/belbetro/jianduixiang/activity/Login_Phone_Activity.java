/*
 * Handles sign-in by phone number. On create it styles the title bar, fills in the username and
 * password saved last time, and wires up the register, login and about links. A login click checks
 * the trimmed fields and passes them to UserUtil.login. The result comes back as a "login_suc"
 * event, and only the resumed instance acts on it, sending the user either to profile completion
 * or to the home screen. The activity joins the "login" group so the whole login flow can be
 * finished together.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PreferenceCleaner;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手机号登录页面
 */
@ContentView(R.layout.activity_login)
public class Login_Phone_Activity extends BaseActivity {
    @ViewInject(R.id.login_et_username)
    private EditText usernameInput;
    @ViewInject(R.id.login_tv_findpw)
    private TextView findPasswordView;//找回密码
    @ViewInject(R.id.login_tv_quition)
    private TextView quitView;
    @ViewInject(R.id.login_et_password)
    private EditText passwordInput;
    private SharedPreferences userPrefs;

    /**
     * Runs for every "login_suc" post, and the resumed check stops an instance sitting behind
     * another screen from starting a second navigation. A null, empty or "0" resources status
     * opens profile completion and leaves the login group open. Any other value, for example "1",
     * opens home and finishes every activity added under "login".
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String notification) {//登录成功后根据资料状态跳转
        if(resumed){
            LogUtil.log("ziyuan","Resources_status phone="+getUser2().getResources_status());
            String resources_status=getUser2().getResources_status();
            if(isEmpty(resources_status)||resources_status.equals("0")){//需要完善资料
                startActivity(new Intent(this, Login_RegisterZL_Activity.class));
            }else {
                startActivity(new Intent(this, HomeActivity.class));
                BaseActivity.finishActivities("login");
            }
        }
    }
    /**
     * Values come from the private "user_share" file, so the inputs show whatever is stored under
     * current_username and current_pwd.
     */
    private void fillSavedAccount() {//显示上次用户登录的账号和密码
        userPrefs=getSharedPreferences("user_share", Activity.MODE_PRIVATE);
        String username= PreferenceCleaner.getString(userPrefs,"current_username"),
                pwd=PreferenceCleaner.getString(userPrefs,"current_pwd");
        usernameInput.setText(username);
        passwordInput.setText(pwd);
    }
    //----------------以下是View的单击事件---------------------
    @Event(R.id.login_tv_register)
    private void onRegisterClick(View view) {//注册
        // Passes type 2, unlike the title-bar register button, which passes 1.
        launchActivityWithType(Login_Register_Activity.class, 2, true);
    }
    @Event(R.id.login_btn_login)
    private void onLoginClick(View view) {//登录
        attemptLogin();
    }
    @Event(R.id.login_tv_aboutus)
    private void onAboutClick(View view) {//关于我们
        launchActivity(System_AboutUsActivity.class);
    }
    /**
     * The username is checked before the password, so when both are empty only "请输入手机号" is shown.
     * Because of trim, input made only of spaces counts as empty.
     */
    private void attemptLogin() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String errorMsg = null;
        if (username.length() == 0) {//用户名为空
            errorMsg = "请输入手机号";
        } else {
            if (password.length() == 0) {//密码为空
                errorMsg = "请输入密码";
            }
        }
        if (errorMsg == null) {
            UserUtil.login(this, username, password);
        } else {
            ToastUtil.showToast(Login_Phone_Activity.this, errorMsg);
        }
    }
    /**
     * Starts as true, so an event that arrives before the first onResume is still handled. onPause
     * and onResume then keep it in step with whether the screen is in the foreground.
     */
    boolean resumed=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joining the "login" group lets the success handler and the profile flow close this
        // screen through finishActivities("login").
        BaseActivity.addActivity("login",this);
        // 初始化导航条标题
        titleView.setText("手机登录");
        rightButton.setText("注册");
        rightButton.setVisibility(View.VISIBLE);//右侧按钮可见
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//右边的注册
                launchActivityWithType(Login_Register_Activity.class, 1,true);
            }
        });
        rightButton.setTextSize(16);
        rightButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        rightButton.getPaint().setAntiAlias(true);//抗锯齿
        findPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findPasswordView.getPaint().setAntiAlias(true);
        quitView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        quitView.getPaint().setAntiAlias(true);
        fillSavedAccount();
        enableSlideBack();
    }
    @Override
    public void onPause(){
        super.onPause();
        resumed=false;
    }
    @Override
    public void onResume(){
        super.onResume();
        resumed=true;
    }

}
