/*
 * Registration, password-recovery and phone-binding screen, selected by the intent's type extra
 * (1, 2 or 3). It requests an SMS code and submits the form to the endpoint for that type.
 * Requesting a code first checks the phone length, then either opens an image-code dialog or runs
 * the GT3GeetestUtils custom flow. In that flow, GetVerifyTask fetches first-step JSON and
 * TwoVerifyTask checks the dialog result on the server. A "0" reply posts TAG_TIMELIMIT, which
 * starts the 60-second resend countdown. A successful submit logs in or refreshes the user, and
 * the login_suc event picks the next screen.
 */
package com.belbetro.jianduixiang.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.entity.JiYan;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册、找回密码或绑定手机
 *
 */
@ContentView(R.layout.activity_find_password_two)
public class Login_Register_Activity extends BaseActivity {
    private static String logTag2 = "Login_Register_Activity";
    private static String geetestLogTag = "jiyanhuidiao";
    /**
     * Endpoint for the first verification step, read in the background by GetVerifyTask.
     */
    private static final String GET_VERIFY_URL = "https://www.service-host.example/api.php/Regist/getVerify";

    @ViewInject(R.id.et_check_code)
    private EditText checkCodeEdit;
    @ViewInject(R.id.login_et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.login_et_password)
    private EditText passwordEdit;
    @ViewInject(R.id.bt_get_check_code)
    private Button getCodeButton;
    // 1注册
    // 2忘记密码
    // 3 绑定手机号
    int type = 0;
    String screenTitle = "";
    /**
     * True only for type 2; passed to the image-code dialog.
     */
    boolean isForgetPassword = false;
    @ViewInject(R.id.login_et_Recommended)
    private EditText recommendedEdit;
    /**
     * Counts down 60 s in 1 s ticks once a code has been sent. While it ticks, canGetCode stays
     * false, so the code button does nothing.
     */
    VerifyCountDownTimer countDownTimer = new VerifyCountDownTimer(60000, 1000);
    boolean canGetCode = true;
    /**
     * Created in onCreate and released in onDestroy; onConfigurationChanged and both tasks use it
     * in between.
     */
    private GT3GeetestUtils geetestUtils;
    /**
     * Rebuilt on every verification start; GetVerifyTask passes the first-step JSON into it.
     */
    private GT3ConfigBean geetestConfig;
    private SharedPreferences userPrefs;


    /**
     * For register or recovery, a user whose resources_status is empty or "0" goes to
     * Login_RegisterZL_Activity. Otherwise the user goes to HomeActivity, and every activity
     * registered under "login" is finished, this one included. For binding the screen just closes,
     * and any other type does nothing.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String ll) {
        if (type == 1 || type == 2) {
            LogUtil.logDebug("ziyuan", "Resources_status=" + getUserInfo().getResources_status());
            String ziliao = getUserInfo().getResources_status();

            if (PermissionsActivity.isEmptyString(ziliao) || ziliao.equals("0")) {
                Intent intent = new Intent(Login_Register_Activity.this, Login_RegisterZL_Activity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Login_Register_Activity.this, HomeActivity.class);
                startActivity(intent);
                PermissionsActivity.finishActivities("login");
            }

        } else if (type == 3) {
            exitWithAnimation();
        }
    }


    /**
     * Builds a fresh config and listener, then starts the custom flow. The listener's
     * onButtonClick starts GetVerifyTask, whose result is passed back with getGeetest, and
     * onDialogResult hands the answer to TwoVerifyTask.
     */
    private void startGeetestVerify() {

        geetestConfig = new GT3ConfigBean();
        // 设置验证模式
        geetestConfig.setPattern(1);
        // 点击灰色区域不消失
        geetestConfig.setCanceledOnTouchOutside(false);
        // 关闭debug模式
        geetestConfig.setDebug(false);
        // 设置语言
        geetestConfig.setLang(null);
        // 设置超时时间
        geetestConfig.setTimeout(10000);
        // 设置webview加载超时时间
        geetestConfig.setWebviewTimeout(10000);
        // Both timeouts above are 10000 ms, or 10 s. Only onDialogResult and onButtonClick drive
        // the flow; the other callbacks only log.
        geetestConfig.setListener(new GT3Listener() {

            /**
             * 验证码加载完成
             */
            @Override
            public void onDialogReady(String duration) {
                Log.e(logTag2, "onDialogReady-->" + duration);
            }

            /**
             * 验证结果
             */
            @Override
            public void onDialogResult(String result) {
                // 进行二次验证
                new TwoVerifyTask().execute(result);
            }

            /**
             * 统计信息
             */
            @Override
            public void onStatistics(String result) {
                Log.e(logTag2, "onStatistics-->" + result);
            }

            /**
             * 验证码被关闭
             */
            @Override
            public void onClosed(int num) {
                Log.e(logTag2, "onClosed-->" + num);
            }

            /**
             * 验证成功
             */
            @Override
            public void onSuccess(String result) {
                Log.e(logTag2, "onSuccess-->" + result);
            }

            /**
             * 验证失败
             */
            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                Log.e(logTag2, "onFailed-->" + errorBean.toString());
            }

            /**
             * 点击验证时请求api1
             */
            @Override
            public void onButtonClick() {
                new GetVerifyTask().execute();

            }

            /**
             * api1接口返回数据
             */
            @Override
            public void onApi1Result(String result) {
                Log.e(logTag2, "onApi1Result-->" + result);
            }

            /**
             * 二次验证数据
             */
            @Override
            public void onApi2Result(String result) {
                Log.e(logTag2, "onApi2Result-->" + result);
            }
        });


        // The config and listener are applied before the flow starts.
        geetestUtils.init(geetestConfig);
        // 开启验证
        geetestUtils.startCustomFlow();
    }

    private void initGeetestUtils() {
        geetestUtils = new GT3GeetestUtils(this);
    }

    /**
     * Encodes as UTF-8 and turns null into an empty string. For example, a leading "+" becomes
     * "%2B".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 同步 GET 请求（只在后台任务里调用），失败时返回空串
     */
    private static String httpGet(String url) {
        // A blocking call, so it is used only from the AsyncTask background methods, and the URL
        // passes through HttpRequest.serverUrl first. Any exception or missing body returns "",
        // which the callers' JSONObject parsing turns into a null result.
        try {
            Request request = new Request.Builder().url(HttpRequest.serverUrl(url)).build();
            // try-with-resources closes the response after its body has been read.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return response.body() != null ? response.body().string() : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 提交信息
     */
    @Event(R.id.bt_submit)
    private void submitBtClick(View v) {
        submitForm();
    }


    /**
     * 获取验证码
     */
    @Event(R.id.bt_get_check_code)
    private void getCodeBtClick(View v) {

        // While the countdown runs, canGetCode is false and clicks are ignored.
        if (canGetCode) {
            final String phone = phoneEdit.getText().toString().trim();
            // Only the length is checked, so any 11-character text passes.
            if (phone.length() != 11) {
                // 不是手机号
                ToastUtils.show(this, "请输入正确手机号码");
                return;
            }

            // Register and bind ask is_valdate first; recovery always uses the image-code dialog.
            if (type == 1 || type == 3) {

                RequestParams params = new RequestParams();
                params.put("phone", phone);

                new HttpRequest(this, "https://www.service-host.example/api.php/Regist/is_valdate", params, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        switch (msg.what) {
                            case 0:
                                Bundle b = msg.getData();
                                String info = b.getString("data");
                                LogUtil.logDebug("is_valdate", "info=" + info);
                                // A data value of "1" picks the image-code dialog; anything else
                                // starts the captcha flow. Only what == 0 is handled, so other
                                // outcomes leave the screen as it is.
                                if (info.equals("1")) {
                                    DialogHelper.showImageCodeDialog(Login_Register_Activity.this, phone, isForgetPassword);
                                } else {
                                    startGeetestVerify();
                                }

                                break;
                        }
                    }
                });
            } else {

                DialogHelper.showImageCodeDialog(this, phone, isForgetPassword);
            }


        }

    }


    /**
     * 发送验证码成功通知
     */
    @Subscriber(tag = "TAG_TIMELIMIT")
    private void codeSend(String ll) {

        // TwoVerifyTask posts this tag on a "0" reply; this handler starts the resend countdown.
        ToastUtils.show(this, "短信验证码已发出");
        countDownTimer.start();
    }


    /**
     * 提交表单
     */
    private void submitForm() {
        // Checks run in order: phone length, code, then password. Each stops at the first failure
        // with a toast.
        String code = checkCodeEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();

        if (phone.length() != 11) {
            // 不是手机号
            ToastUtils.show(this, "请输入正确手机号码");
            return;
        }

        if (code.length() == 0) {
            ToastUtils.show(this, "请输入验证码");
            return;
        }

        if (password.length() == 0) {
            ToastUtils.show(this, "请输入密码");
            return;
        }

        String url = "";
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);

        // The type picks the endpoint and any extra fields: 1 adds the referrer's number as
        // itt_phone, and 3 adds the user's ucode.
        switch (type) {
            case 1:
                url = "https://www.service-host.example/api.php/regist/regist";

                params.put("itt_phone", "" + recommendedEdit.getText().toString().trim());
                break;
            case 2:

                url = "https://www.service-host.example/api.php/userinfo/find_password";

                break;
            case 3:
                params.put("ucode", getUcode2());
                url = "https://www.service-host.example/api.php/userinfo/binding_phone";

                break;
        }

        new HttpRequest(this, url, params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Registration and recovery then log in with the phone and password just
                        // entered; binding refreshes the user info and shows a toast.
                        if (type == 1 || type == 2) {
                            UserApi.login(Login_Register_Activity.this, phone, password, "login");
                        } else if (type == 3) {
                            UserApi.refreshUserInfo(Login_Register_Activity.this);
                            ToastUtils.show(Login_Register_Activity.this, "绑定成功");
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the captcha dialog lay itself out again after a rotation or other configuration
        // change.
        geetestUtils.changeDialogLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under "login" so onLoginSuccess can finish this screen along with the rest of
        // that group.
        PermissionsActivity.registerActivity("login", this);

        userPrefs = getSharedPreferences("user_share", MODE_PRIVATE);

        // A missing extra gives 0, which matches no case: the title stays empty and
        // isForgetPassword stays false.
        type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 1:
                screenTitle = "注册账号";
                isForgetPassword = false;
                // Only registration shows the referral field, which submitForm sends as itt_phone.
                recommendedEdit.setVisibility(View.VISIBLE);
                break;
            case 2:
                screenTitle = "忘记密码";
                isForgetPassword = true;
                break;
            case 3:
                screenTitle = "绑定手机";
                isForgetPassword = false;
                break;
        }

        initGeetestUtils();


        titleText.setText(screenTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        geetestUtils.destory();

    }

    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables code requests and restores the button's active colours.
            getCodeButton.setText("重新获取");
            canGetCode = true;

            getCodeButton.setTextColor(Color.parseColor("#ffffff"));
            getCodeButton.setBackgroundColor(Color.parseColor("#e95376"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Code requests are disabled on every tick. The label uses integer division, so 42500
            // ms left shows "42秒".
            canGetCode = false;
            getCodeButton.setTextColor(Color.parseColor("#f9ffffff"));
            getCodeButton.setBackgroundColor(Color.parseColor("#efeff4"));

            getCodeButton.setText((millisUntilFinished / 1000) + "秒");
        }
    }


    /**
     * Fetches the first-step JSON off the UI thread, then hands it to the config. A failed fetch
     * or unparsable reply passes null.
     */
    class GetVerifyTask extends AsyncTask<Void, Void, JSONObject> {

        //RequestAPI1()
        @Override
        protected JSONObject doInBackground(Void... params) {

            String result;
            String requestUrl = GET_VERIFY_URL;
            JSONObject resultJson = null;
            result = httpGet(requestUrl);
            Log.i(geetestLogTag, "RequestAPI1-->string: " + result);

            try {
                resultJson = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(geetestLogTag, "RequestAPI1-->doInBackground: " + resultJson);
            return resultJson;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            Log.i(geetestLogTag, "RequestAPI1-->onPostExecute: " + result);
            //传递api1数据
            geetestConfig.setApi1Json(result);
            // Continues the SDK flow with the data just set.
            geetestUtils.getGeetest();
        }


    }


    /**
     * Takes the dialog's result JSON and sends its challenge, seccode and validate fields with the
     * phone to the second-step endpoint. The outcome is shown through the SDK's success or failure
     * dialog.
     */
    class TwoVerifyTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {

            String result;
            String challenge = "";
            String seccode = "";
            String validate = "";
            try {
                // Missing keys become "" through optString. Unparsable input leaves all three
                // empty, and the request is still sent.
                JSONObject dialogResult = new JSONObject(params[0]);
                challenge = dialogResult.optString("geetest_challenge");
                seccode = dialogResult.optString("geetest_seccode");
                validate = dialogResult.optString("geetest_validate");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each value is URL-encoded so characters such as & or = cannot break the query
            // string.
            String requestUrl = "https://www.service-host.example/api.php/Regist/two_verify"
            +"?phone="+encodeParam(phoneEdit.getText().toString().trim())
            +"&geetest_challenge="+encodeParam(challenge)
            +"&geetest_seccode="+encodeParam(seccode)
            +"&geetest_validate="+encodeParam(validate);

            result = httpGet(requestUrl);
            JSONObject resultJson = null;
            try {
            	resultJson = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

            return resultJson;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            Log.i(geetestLogTag, "onPostExecute  result: " + result);
            // A null result (network failure or non-JSON reply) shows the failure dialog.
            if (result != null) {
                Gson gson = new Gson();
                JiYan yan = gson.fromJson(result.toString(), JiYan.class);
                // Code "0" posts TAG_TIMELIMIT, which codeSend turns into the countdown, and shows
                // success. "10006" shows the server's message and the failure dialog. Any other
                // code does nothing.
                switch (yan.getStatus().getCode()) {
                    case "0":
                        EventBus.getDefault().post("suc", "TAG_TIMELIMIT");
                        geetestUtils.showSuccessDialog();
                        break;
                    case "10006":
                        ToastUtils.show(Login_Register_Activity.this, yan.getStatus().getMsg());
                        geetestUtils.showFailedDialog();
                        break;
                }
            } else {
                geetestUtils.showFailedDialog();
            }


        }


    }
}
