/*
 * Runs the entry login screen: it holds setup back until privacy consent is stored, shows three
 * auto-scrolling picture columns, and leads to phone login, registration or WeChat sign-in.
 * Consent from the startup dialog, the agreement dialog or the checkbox is stored as
 * "jdx_yinsixieyi" = "1", and the first time this happens the city list is fetched and the app is
 * initialized. WeChat sign-in is a chain: an authorization request goes out, its reply arrives as
 * an EventBus event, the code is exchanged for a unionid, and the unionid logs the user in.
 * Navigation after any login waits for a "login_suc" event and runs only while this screen is
 * resumed.
 */
package com.belbetro.jianduixiang.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.adapter.putong.LoginPicAdapter;
import com.belbetro.jianduixiang.db.City;
import com.belbetro.jianduixiang.db.CityDao;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AppInitializer;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.DeviceUtils;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.helper.PushHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_register)
public class Login_Main_Activity extends PermissionsActivity {
    /**
     * Created in onCreate after initViews and before showPrivacyDialog, which depends on it.
     */
    DialogHelper dialogUtil;
    /**
     * Checked means the user agreed; each entry button tests it before acting, and the first check
     * stores consent through the listener set in onCreate.
     */
    @ViewInject(R.id.cb_daskdj)
    private CheckBox agreeCheckBox;
    @ViewInject(R.id.lldojnguyas)
    private LinearLayout itemContainer;
    /**
     * Milliseconds between scroll ticks of each column timer.
     */
    final int tickPeriod = 30;
    final int columnCount = 3;
    /**
     * Each timer runs for Long.MAX_VALUE milliseconds, so in practice it keeps ticking until it is
     * cancelled in onDestroy.
     */
    final long totalMillis = Long.MAX_VALUE;
    /**
     * One slot per column, filled by ListScrollStarter at that column's index.
     */
    CountDownTimer[] scrollTimers = new CountDownTimer[columnCount];
    @ViewInject(R.id.home_bottom)
    private View bottomBar;
    /**
     * Both this screen and Login_Phone_Activity subscribe to "login_suc"; this flag lets only the
     * resumed one navigate.
     */
    boolean isResumed = true;
    /**
     * Receives the authorization reply posted under the "unionid" tag; responses that are not
     * SendAuth.Resp are ignored.
     */
    @Subscriber(tag = "unionid")
    private void onWeChatResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String code = resp.code;
            String state = resp.state;
            String url = resp.url;
            Log.i("weixin", "onResp code received");
            Log.i("weixin", "onResp state = " + state);
            Log.i("weixin", "onResp url = " + url);

            // The one-time code goes to the server, which answers with the account's unionid as
            // JSON.
            RequestParams param = new RequestParams();
            param.put("code",code);
            new HttpRequest(this, "https://api.app.example/api.php/Login/get_unionid", param, new HttpRequest.Callback() {
                @Override
                public void onResponse(Message msg) {
                    // what == 0 marks a successful request; a failure ends the sign-in chain
                    // silently.
                    if (msg.what == 0) {
                        String data = msg.getData().getString("data");
                        Log.i("weixin","datastring received");
                        if (data == null || data.equals("")) return;
                        try {
                            JSONObject unionid = new JSONObject(data);
                            String unionid1 = unionid.getString("unionid");
                            // A missing key throws JSONException and lands in the catch; an empty
                            // value stops here without storing anything.
                            if (!unionid1.equals("")) {
                                Log.i("weixin","get_unionid received");
                                // Stored as "base_unionid" before loginWithUnionid runs, whatever
                                // the outcome of that login.
                                SpUtils.put(Login_Main_Activity.this, "base_unionid", unionid1);
                                loginWithUnionid(unionid1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     * Fired after a login succeeds; while Login_Phone_Activity is in front this screen is paused,
     * so only that screen reacts.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccessEvent(String string) {
        if (isResumed) {
            navigateAfterLogin();
        }
    }

    /**
     * Startup consent dialog, shown when no consent is stored yet.
     */
    private void showPrivacyDialog() {
        dialogUtil.showPrivacyDialog(new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int flag) {
                // 1: declined, the app quits; 2: accepted
                if (flag == 1) {
                    // System.exit ends the whole process, not just this activity.
                    System.exit(0);
                } else if (flag == 2) {
                    // Same steps as the checkbox listener in onCreate: store consent, load cities,
                    // initialize, then start push after 100 ms.
                    SpUtils.put(Login_Main_Activity.this, "jdx_yinsixieyi", "1");
                    syncCityList();
                    AppInitializer.init(Login_Main_Activity.this);
                    // The Handler is created on the main thread, so the delayed push start also
                    // runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PushHelper.start(Login_Main_Activity.this.getApplicationContext());
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Builds three decorative columns side by side inside itemContainer.
     */
    private void initHorizontalLists() {
        ArrayList<String> items = new ArrayList<>();
        // Ten placeholder entries; how they look is up to LoginPicAdapter and the column index it
        // receives.
        for (int i = 0; i < 10; i++) {
            items.add("1");
        }
        for (int i = 0; i < columnCount; i++) {
            View rowView = getLayoutInflater().inflate(R.layout.item_horizontalview_login, null);
            // Width 0 with weight 1.0 gives each of the three columns an equal third of the row.
            rowView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            ListView listView = rowView.findViewById(R.id.container);
            LoginPicAdapter adapter = new LoginPicAdapter(this, items, i);
            listView.setAdapter(adapter);
            // start far into the list so it can keep scrolling either way
            listView.setSelection(1073741824);
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so users can't scroll or tap the
                    // columns; only the timers move them.
                    return true;
                }
            });
            // Auto-scroll starts after the list view has been laid out. Each column keeps its
            // timer in scrollTimers[i].
            listView.post(new ListScrollStarter(this, listView, i));
            itemContainer.addView(rowView);
        }
    }

    private void initViews() {
        // Must run first: it sets the content view and binds the views and click events that
        // everything after it uses.
        x.view().inject(this);
        // Registering turns on the @Subscriber methods of this class.
        EventBus.getDefault().register(this);
        MyApplication.debugEnabled = false;
        setLightStatusBar(false);
        // Registered under "login", the same key that navigateAfterLogin passes to
        // finishActivities when it opens the home screen.
        registerActivity("login", this);
        int barHeight = ClipboardUtils.getBottomBarHeight(this);
        // A height of zero leaves the bottom bar at its layout size; otherwise it gets full width
        // (-1 is MATCH_PARENT) and the returned height.
        if (barHeight != 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, barHeight);
            bottomBar.setLayoutParams(params);
        }
    }

    /**
     * Each entry button goes on at once when the box is ticked; otherwise checkAgreementThen asks
     * first and then resumes the same action.
     */
    @Event(R.id.main_login)
    private void onLoginClick(View v) {
        if (agreeCheckBox.isChecked()) {
            openPhoneLoginScreen();
        } else {
            checkAgreementThen("登录");
        }
    }

    @Event(R.id.main_wxlogin)
    private void onWeChatClick(View v) {
        if (agreeCheckBox.isChecked()) {
            startWeChatAuthorization();
        } else {
            checkAgreementThen("微信");
        }
    }

    /**
     * Downloads cities only when the local table is empty; CityListCallback parses the reply and
     * CitySaveTask stores it on a new thread.
     */
    private void syncCityList() {
        try {
            CityDao cityDao = new CityDao(this);
            List<City> cities = cityDao.queryAll();
            if (cities == null || cities.size() < 1) {
                new HttpRequest(this, "https://api.app.example/api.php/global/citylistnew", null, new CityListCallback(this, cityDao));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void loginWithUnionid(String unionid1) {
        // Dimmed loading dialog, closed in the callback whatever the result.
        final Dialog dialog = DialogHelper.showLoadingDialogDim(this, null, false);
        RequestParams params = new RequestParams();
        // The device id is sent along with the unionid.
        params.add("unionid", unionid1);
        params.add("deviceid", DeviceUtils.getDeviceId(this));
        new HttpRequest(
                this, "https://api.app.example/api.php/Login/wx_Login", params, new HttpRequest.Callback() {

            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(dialog);
                if (msg.what == 0) {
                    AnalyticsHelper.onProfileSignIn(unionid1);
                    String data = msg.getData().getString("data");
                    // The success body is the user profile; its ucode is stored as "jdx_ucode"
                    // before the user info is refreshed.
                    UserInfo info = new Gson().fromJson(data, UserInfo.class);
                    String ucode = info.getUcode();
                    SpUtils.put(
                            Login_Main_Activity.this,
                            "jdx_ucode",
                            ucode
                    );
                    UserApi.refreshUserInfo(Login_Main_Activity.this);
                }
            }
        }
        );
    }

    /**
     * Opens the user agreement in WebViewActivity with a title and a server-relative path.
     */
    @Event(R.id.main_xieyi1)
    private void onUserAgreementClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", "示例App用户协议");
        intent.putExtra("url", "/api.php/Global/article/id/6");
        startActivity(intent);
    }

    @Event(R.id.main_yinsi)
    private void onPrivacyPolicyClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", "示例App隐私政策");
        intent.putExtra("url", "/api.php/Global/article/id/16");
        startActivity(intent);
    }

    @Event(R.id.main_register)
    private void onRegisterClick(View v) {
        if (agreeCheckBox.isChecked()) {
            openRegisterScreen();
        } else {
            checkAgreementThen("注册");
        }
    }

    private void openPhoneLoginScreen() {
        startActivity(new Intent(this, Login_Phone_Activity.class));
    }

    /**
     * Opens the filing registry site in whatever app handles the link.
     */
    @Event(R.id.main_icp)
    private void onIcpClick(View v) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("https://beian.miit.gov.cn"));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Shows a toast when isWeChatAvailable is false; otherwise it sends an authorization request
     * whose reply arrives in onWeChatResp.
     */
    private void startWeChatAuthorization() {
        if (!isWeChatAvailable()) {
            ToastUtils.show(this, "检测到您尚未安装微信，请确认后再试");
        } else {
            // Reset before each authorization request.
            AppState.authPending = false;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value comes back unchanged in the reply, where onWeChatResp logs it.
            req.state = "authorization_code";
            MyApplication.wxApi.sendReq(req);
        }
    }

    // asks for the agreement first, then continues with the chosen action once accepted
    private void checkAgreementThen(String next) {
        dialogUtil.showPrivacyDialog2(new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int flag) {
                // Only acceptance (2) continues; any other choice leaves the checkbox and the
                // screen as they were.
                if (flag == 2) {
                    // Checking the box fires the listener set in onCreate, which stores consent
                    // and runs setup if consent was not yet stored.
                    agreeCheckBox.setChecked(true);
                    // The labels must match the strings passed by the three click handlers
                    // exactly; anything else falls to default and does nothing.
                    switch (next) {
                        case "注册":
                            openRegisterScreen();
                            break;
                        case "登录":
                            openPhoneLoginScreen();
                            break;
                        case "微信":
                            startWeChatAuthorization();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void openRegisterScreen() {
        Intent intent = new Intent(this, Login_Register_Activity.class);
        // type 1 is the value Login_Phone_Activity uses for sign-up; it uses 2 for password reset.
        intent.putExtra("type", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come before the checkbox calls below, because the views are bound there.
        initViews();
        dialogUtil = new DialogHelper(this);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 45x45
        // first.
        Drawable icon = getResources().getDrawable(R.drawable.checkbox_style);
        icon.setBounds(0, 0, 45, 45);
        agreeCheckBox.setCompoundDrawables(icon, null, null, null);
        agreeCheckBox.setCompoundDrawablePadding(10);
        // "1" once the privacy agreement has been accepted
        String agreed = SpUtils.get(this, "jdx_yinsixieyi", "0").toString();
        // Here any value other than empty or "0" counts as consent, while the checkbox listener
        // accepts only "1".
        if (agreed == null || agreed.equals("") || agreed.equals("0")) {
            showPrivacyDialog();
        } else {
            syncCityList();
            try {
                // Both image caches are cleared on every start made after consent.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                AppInitializer.init(this);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // The columns are built whichever consent branch ran.
        initHorizontalLists();
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String agreed = SpUtils.get(getApplicationContext(), "jdx_yinsixieyi", "0").toString();
                    // If consent is already stored as "1", setup is skipped, so ticking the box
                    // again does not initialize a second time.
                    if (agreed == null || !agreed.equals("1")) {
                        SpUtils.put(Login_Main_Activity.this, "jdx_yinsixieyi", "1");
                        syncCityList();
                        AppInitializer.init(Login_Main_Activity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushHelper.start(Login_Main_Activity.this.getApplicationContext());
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    /**
     * Does nothing when getUserInfo returns null; otherwise the user's resources_status picks the
     * next screen.
     */
    public void navigateAfterLogin() {
        UserInfo current = getUserInfo();
        if (current != null) {
            String yinsi = current.getResources_status();
            // Empty or "0" opens Login_RegisterZL_Activity and keeps this screen; any other value
            // opens home and finishes the "login" group.
            if (isEmptyString(yinsi) || yinsi.equals("0")) {
                Intent intent = new Intent(this, Login_RegisterZL_Activity.class);
                startActivity(intent);
            } else {
                AppState.homeShown = true;
                startActivity(new Intent(this, HomeActivity.class));
                finishActivities("login");
            }
        }
    }

    /**
     * Without this, the Long.MAX_VALUE timers would keep scrolling views that belong to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every column's timer.
        for (CountDownTimer scrollTimer : scrollTimers) {
            if (scrollTimer != null) {
                scrollTimer.cancel();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused screens ignore "login_suc"; see onLoginSuccessEvent.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }
}
