/*
 * Settings hub screen: xUtils injects the layout and views and routes each tapped row to a
 * handler, most of which open another screen, a web article or the app-market chooser. Two
 * EventBus subscribers keep labels current: "login_suc" re-reads the greeting switch, and
 * "appversion" records whether a newer build exists, which onVersionClick later reads through
 * hasNewVersion. Logout asks for confirmation, then signs off analytics, posts an unregister
 * event, blanks the stored user codes, clears the picker login state and closes the screen.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.ScreenUtil2;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mysetting)
public class SettingMainActivity extends BaseActivity {

    @ViewInject(R.id.tv_dazhaohu)
    private TextView dazhaohuText;

    @ViewInject(R.id.tv_isnew)
    private TextView isNewText;

    @ViewInject(R.id.back_user)
    private LinearLayout backUser;

    @ViewInject(R.id.duixiang_push_notify)
    private CheckBox pushNotifyBox;

    /**
     * Snapshot of the user taken once in onCreate; when it is null the checkbox and the greeting
     * label keep their layout defaults.
     */
    private UserInfo userInfo;


    @Event(R.id.duixiang_dazhaohu)
    private void onDaZhaoHuClick(View view) {
        launchActivity(SettingDaZhaoHuActivity.class);

    }


    @Event(R.id.tv_privacy)
    private void onPrivacyClick(View view) {
        Intent intent = new Intent(SettingMainActivity.this, WebViewActivity.class);
        // "data" carries the page title and "url" a server path with no host; the agreement row
        // passes the same two extras.
        intent.putExtra("data", "隐私政策");
        intent.putExtra("url", "/api.php/Global/article/id/16");
        startActivity(intent);
    }

    @Event(R.id.tv_agreement)
    private void onAgreementClick(View view) {

        Intent intent = new Intent(SettingMainActivity.this, WebViewActivity.class);
        intent.putExtra("data", getString(R.string.register_xieyi));
        intent.putExtra("url", "/api.php/Global/article/id/6");
        startActivity(intent);
    }

    @Subscriber(tag = "login_suc")
    private void onLoginSucceeded(String test) {

        // Only the exact string "1" counts as custom; null or any other value shows the default
        // label, the same check onCreate makes.
        String hi_open = getUser2().getHi_open();
        if (hi_open != null && hi_open.equals("1")) {
            dazhaohuText.setText("自定义");
        } else {
            dazhaohuText.setText("默认");
        }

    }

    @Event(R.id.more_about_us)
    private void onAboutUsClick(View view) {
        launchActivity(System_AboutUsActivity.class);

    }

    /**
     * Written only by onAppVersionReceived; until an "appversion" event arrives it stays false, so
     * tapping the version row shows the already-latest dialog.
     */
    private boolean hasNewVersion = false;
    private String url;

    @Event(R.id.tv_gxnum)
    private void onVersionClick(View view) {
        if (hasNewVersion) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI is built from this app's own package name, and the chooser lets
                // the user pick which store opens it; if starting it throws, a toast asks the user
                // to open a store by hand.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(Intent.createChooser(intent, "请选择要查看的市场软件"));
            } catch (Exception e) {
                ToastUtil.show(this, "您手机中暂无我们能够识别应用市场，请手动去设置");
                e.getStackTrace();
            }
        } else {
            DialogUtil du = new DialogUtil(SettingMainActivity.this);
            du.showDialog(1, null,
                    null, getString(R.string.sure),
                    null, getString(R.string.latest_version), null);
        }
    }

    @Event(R.id.more_share_app)
    private void onFeedbackClick(View view) {
        launchActivity(SettingFeedbackActivity.class);

    }

    @Event(R.id.more_logout)
    private void onLogoutClick(View view) {
        // With no user in CommParam the tap does nothing and no dialog appears.
        if (CommParam.getInstance().getUser() != null) {
            DialogUtil du = new DialogUtil(SettingMainActivity.this);
            du.showDialog(2, null, getString(R.string.cancel),
                    getString(R.string.sure), null,
                    getString(R.string.are_you_sure_to_exit),
                    new DialogUtil.DialogClickListener() {
                        @Override
                        public void onDialogClick(int id) {

                            // The listener acts only on id 2; any other id closes the dialog
                            // without side effects.
                            if (id == 2) {

                                try {

                                    MobclickAgent.onProfileSignOff();

                                    // The unregister event is posted before the stored ucode and
                                    // unionid are blanked and the picker login state is cleared,
                                    // and finish runs last, so an exception in any earlier step
                                    // jumps to the catch and leaves the screen open.
                                    EventBus.getDefault().post("suc", "TAG_UNREGIESRT");
                                    SpUtil.putString(SettingMainActivity.this, "jdx_ucode", "");
                                    SpUtil.putString(SettingMainActivity.this, "base_unionid", "");

                                    PickerDataUtil.clearLoginState(SettingMainActivity.this, true);

                                    finish();
                                } catch (Exception e) {

                                }


                            }
                        }
                    });
        }


    }

    @Event(R.id.duixiang_push_notify)
    private void onPushNotifyClick(View view) {


        // Stores "1" when checked and "0" when not; onCreate reads the user's msg_duixiang and
        // checks the box for anything other than "0".
        UserUtil.saveValue(SettingMainActivity.this, "msg_duixiang", pushNotifyBox.isChecked() ? ("" + 1) : ("" + 0));

    }


    @Event(R.id.tv_rate)
    private void onRateClick(View view) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(Intent.createChooser(intent, "请选择要查看的市场软件"));
        } catch (Exception e) {
            ToastUtil.show(this, "您手机中暂无我们能够识别应用市场，请手动去设置");
            e.getStackTrace();
        }
    }

    @Subscriber(tag = "appversion")
    private void onAppVersionReceived(Bundle bundle) {

        if (bundle != null && bundle.containsKey("isnew")) {

            // Assigns and tests in one step, so hasNewVersion keeps the event's flag for
            // onVersionClick; a bundle without "isnew" leaves both the flag and the label
            // untouched.
            if (hasNewVersion = bundle.getBoolean("isnew")) {
                //显示更新
                url = bundle.getString("url");
                // Newer build: the label turns theme-coloured and tapping the version row opens
                // the market; otherwise it shows "V " plus the installed version name in grey.
                isNewText.setText(R.string.found_last_version);
                isNewText.setTextColor(getResources().getColor(R.color.themeColor));
            } else {
                String versionName = ScreenUtil2.getVersionName(this);
                isNewText.setText("V " + versionName);
                isNewText.setTextColor(getResources().getColor(R.color.theme_grey));
            }
        }
    }

    @Event(R.id.duixiang_account)
    private void onAccountClick(View view) {
        launchActivity(Setting_ZhangHaoActivity.class);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("设置");
        new PickerDataUtil(SettingMainActivity.this, false).load();
        userInfo = getUser2();
        if (userInfo != null) {
            // Any stored value other than "0" shows notifications as on.
            pushNotifyBox.setChecked(!userInfo.getMsg_duixiang().equals("0"));

            String hi_open = getUser2().getHi_open();
            if (hi_open != null && hi_open.equals("1")) {
                dazhaohuText.setText("自定义");
            } else {
                dazhaohuText.setText("默认");
            }


        }

        // The label starts as the installed version and changes only when an "appversion" event
        // arrives.
        String versionName = ScreenUtil2.getVersionName(this);
        isNewText.setText("V " + versionName);

        // This row is wired with a plain listener rather than @Event and opens
        // SettingLaHeiActivity.
        backUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SettingLaHeiActivity.class));
            }
        });

        enableSlideBack();
    }

}
