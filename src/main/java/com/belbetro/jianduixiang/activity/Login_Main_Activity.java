/*
 * Shows the login entry screen and sends the user on by phone login, registration or WeChat
 * authorization. A WeChat click sends an auth request through the SDK. A later "unionid" event
 * stores that id and posts it to the login endpoint, and a successful reply saves the returned
 * ucode before UserUtil.loadUserInfo is called. A "login_suc" event then picks the next screen
 * from the user's Resources_status, but only while the visible flag, set by onResume and cleared
 * by onPause, is true.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DensityUtil;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.ScreenUtil2;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.util.WindowUtil;
import com.belbetro.jianduixiang.util.LogUtil;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_register)
public class Login_Main_Activity extends BaseActivity {
    @ViewInject(R.id.iv_head)
    private ImageView ivHead;
    @ViewInject(R.id.home_bottom)
    private View bottomBar;
    /**
     * True only between onResume and onPause, so a login event that arrives while another screen
     * covers this one starts no navigation.
     */
    boolean visible = true;

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String cb) {
        if (visible) {
            LogUtil.debug("ziyuan", "Resources_status main=" + getUser2().getResources_status());
            String Resources_status = getUser2().getResources_status();
            // A missing status or "0" opens the profile-completion screen and keeps this activity
            // on the stack. Any other value, such as "1", opens HomeActivity and finishes this
            // screen.
            if (isEmpty(Resources_status) || Resources_status.equals("0")) {
                startActivity(new Intent(Login_Main_Activity.this,
                        Login_RegisterZL_Activity.class));
            } else {
                startActivity(new Intent(Login_Main_Activity.this,
                        HomeActivity.class));
                finishWithAnimation();
            }
        }
    }

    @Subscriber(tag = "unionid")
    private void onUnionIdReceived(String unionid) {
        // An empty id is ignored. The id must not be null, since equals is called on it.
        if (!unionid.equals("")) {
            SpUtil.putString(this, "base_unionid", unionid);
            requestWxLogin(unionid);
        }
    }

    @Event(R.id.login_phone)
    private void onPhoneLoginClick(View view) {
        startActivity(new Intent(this, Login_Phone_Activity.class));
    }

    @Event(R.id.login_wx)
    private void onWechatLoginClick(View view) {
        if (!isWeixinInstalled()) {
            ToastUtil.show(this, "检测到您尚未安装微信，请确认后再试");
        } else {
            // Clears the binding flag so the authorization started here is treated as a login
            // rather than an account binding.
            AppConfig.wxBinding = false;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "authorization_code";
            MyApplication.wxApi.sendReq(req);
        }
    }

    private void requestWxLogin(final String unionid) {
        final Dialog dialog = DialogUtil.showLoadingDialog(Login_Main_Activity.this, null,
                false);
        RequestParams params = new RequestParams();
        params.add("unionid", unionid);
        params.add("deviceid", PickerDataUtil.getDeviceId(Login_Main_Activity.this));
        new HttpRequest(this, "https://www.dating-app.example/api.php/Login/wx_Login",
                params, false, null, null, true, false,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        // The loading dialog is dismissed for every reply. Only what == 0 is
                        // handled, so other results just close the dialog.
                        dialog.dismiss();
                        switch (msg.what) {
                            case 0:
                                MobclickAgent.onProfileSignIn(unionid);
                                Bundle bundle = msg.getData();
                                String data = bundle.getString("data");
                                String code = new Gson().fromJson(data, UserInfo.class).getUcode();
                                // The ucode is saved before loadUserInfo runs, so that call can
                                // read it from shared preferences.
                                SpUtil.putString(Login_Main_Activity.this, "jdx_ucode", code);
                                UserUtil.loadUserInfo(Login_Main_Activity.this);
                                break;
                        }
                    }
                });
    }

    @Event(R.id.protal)
    private void onAgreementClick(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", getString(R.string.register_xieyi));
        intent.putExtra("url", "/api.php/Global/article/id/6");
        startActivity(intent);
    }

    @Event(R.id.tv_zc)
    private void onRegisterClick(View view) {
        launchActivityWithType(Login_Register_Activity.class, 1, true);
    }

    @Override
    protected void onCreate(Bundle induse) {
        super.onCreate(induse);
        // Both image caches are emptied each time this screen is created, so images from an
        // earlier session are not shown.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        addActivity("login", this);
        WindowUtil.setupWindow(this);
        ivHead.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first. It runs once, because setting new
                        // layout params starts another layout pass.
                        ivHead.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                        int w = ivHead.getWidth();
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                w, w * 157 / 750);
                        int bottom = DensityUtil.dp2px(Login_Main_Activity.this, 50);
                        params1.setMargins(0, DensityUtil.dp2px(Login_Main_Activity.this, 90), 0, bottom);
                        ivHead.setLayoutParams(params1);
                    }
                });
        int statusBarHeight = ScreenUtil2.getStatusBarHeight(this);
        // A height of 0 leaves the spacer at its size from the layout file. Otherwise it takes the
        // full width and exactly the status bar's height.
        if (statusBarHeight != 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            bottomBar.setLayoutParams(params);
        }
        actionBar.hide();
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }
}
