/*
 * Builds the settings screen. Click handlers bound to layout rows open sub-screens or rule pages,
 * two checkboxes send the notification and recommendation preferences, and a logout row signs the
 * user out after a confirmation dialog. onCreate fills the checkboxes, the greeting label and the
 * version label from the current user and stored preferences, then starts an update check. Two
 * event-bus subscribers later refresh the version label and the greeting label. The version
 * subscriber also sets the flag that decides whether the update row opens the app market or only
 * shows a dialog.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.MarketUtils;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.CommParam;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mysetting)
public class Setting_MainActivity extends BaseActivity {
    /**
     * Stays false until an "appversion" event reports a newer build, so until then the update row
     * only shows the up-to-date dialog.
     */
    private boolean hasNewVersion = false;
    private String updateUrl;

    @Event(value = R.id.logout_lin, type = View.OnClickListener.class)
    private void logout(View view) {

        // Only a logged-in user gets the confirmation dialog; with no user the click does nothing.
        if (CommParam.getInstance().getUser() != null) {
            new DialogHelper(this).showThreeButtonDialog(2, null, getString(R.string.cancel), getString(R.string.sure), null, getString(R.string.are_you_sure_to_exit), new DialogHelper.OnDialogChoiceListener() {
                @Override
                public void onChoice(int button) {
                    // Only button index 2 runs the sign-off; any other choice leaves the user
                    // signed in.
                    if (button == 2) {
                        try {
                            // Sign-off runs in this order: the analytics profile is ended,
                            // subscribers get the unregister event, the stored user code and union
                            // id are blanked, AppHelper performs the logout, and this screen
                            // finishes.
                            AnalyticsHelper.onProfileSignOff();

                            EventBus.getDefault().post("suc", "TAG_UNREGIESRT");
                            SpUtils.put(Setting_MainActivity.this, "jdx_ucode", "");
                            SpUtils.put(Setting_MainActivity.this, "base_unionid", "");
                            AppHelper.logout(Setting_MainActivity.this, true, true);

                            Setting_MainActivity.this.finish();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

    }

    @Event(value = R.id.update_lin, type = View.OnClickListener.class)
    private void checkUpdate(View view) {
        // Reflects the last "appversion" event; see onAppVersion.
        if (hasNewVersion) {
            MarketUtils.getInstance().openMarketForSelf(Setting_MainActivity.this);
        } else {
            new DialogHelper(this).showThreeButtonDialog(1,
                    null, null,
                    getString(R.string.sure), null,
                    getString(R.string.latest_version), null);
        }
    }

    @Event(value = R.id.about_lin, type = View.OnClickListener.class)
    private void openAbout(View view) {
        openActivity(Setting_AboutUsActivity.class);
    }

    @Event(value = R.id.xugou_item, type = View.OnClickListener.class)
    private void openDaZhaoHu(View view) {
        openActivity(Setting_DaZhaoHuActivity.class);
    }

    @Event(value = R.id.qsnmaoshi, type = View.OnClickListener.class)
    private void openYouthMode(View view) {
        openActivity(Setting_QSN0Activity.class);
    }


    @Event(value = {R.id.guize}, type = View.OnClickListener.class)
    private void openCommunityRules(View view) {
        // The three rule pages share one WebViewActivity and differ only in two extras: "data"
        // carries the display text and "url" a relative article path.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", "社区规范");
        intent.putExtra("url", "/api.php/Global/article/id/17");
        startActivity(intent);
    }

    @Event(value = R.id.yinsi, type = View.OnClickListener.class)
    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", "隐私政策");
        intent.putExtra("url", "/api.php/Global/article/id/16");
        startActivity(intent);
    }

    @Event(value = R.id.yonghu, type = View.OnClickListener.class)
    private void openRegisterAgreement(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", getString(R.string.register_xieyi));
        intent.putExtra("url", "/api.php/Global/article/id/6");
        startActivity(intent);
    }

    @Event(value = R.id.gexinghuatuijian, type = View.OnClickListener.class)
    private void toggleRecommend(View view) {
        // 1 = on, 2 = off
        int gx = personalizedRecommendCheck.isChecked() ? 1 : 2;
        // The checkbox has already toggled when its click handler runs, so isChecked is the new
        // state. It is saved locally as "1" or "2", which onCreate reads back, and is also sent to
        // the server under msg_gexing.
        SpUtils.put(this, "jdx_gexinghuatuijian", gx + "");
        UserApi.editInfoSilently(this, "msg_gexing", gx + "");
    }

    @Event(value = R.id.duixiang_push_notify, type = View.OnClickListener.class)
    private void toggleDuixiangPush(View view) {
        // This flag uses 1/0, unlike the recommendation flag's 1/2; onCreate treats a stored "0"
        // as off and any other value as on.
        UserApi.updateInfo(this, "msg_duixiang", (duixiangPushCheck.isChecked() ? 1 : 0) + "");
    }

    @Event(value = R.id.nologin_setting, type = View.OnClickListener.class)
    private void onPlaceholderClick(View view) {

    }

    @Event(value = R.id.zhanghaoguanli, type = View.OnClickListener.class)
    private void openAccount(View view) {
        openActivity(Setting_ZhangHaoActivity.class);
    }

    @Subscriber(tag = "appversion")
    private void onAppVersion(Bundle bundle) {
        // Events without an "isnew" key are ignored and leave both the flag and the label as they
        // were.
        if (bundle != null && bundle.containsKey("isnew")) {
            hasNewVersion = bundle.getBoolean("isnew");
            // With a newer build the label shows the found-version text in the theme colour;
            // otherwise it shows the installed version in grey, as onCreate does.
            if (hasNewVersion) {
                updateUrl = bundle.getString("url");
                isNewText.setText(R.string.found_last_version);
                isNewText.setTextColor(getResources().getColor(R.color.themeColor));
            } else {
                String appVersionName = ClipboardUtils.getAppVersion(this);
                isNewText.setText("V " + appVersionName);
                isNewText.setTextColor(getResources().getColor(R.color.theme_grey));
            }
        }
    }

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String data) {
        UserInfo userInfo = getUserInfo();
        String hi_open = userInfo.getHi_open();
        // A hi_open of "1" shows the custom greeting label; null or any other value shows the
        // default one, the same rule onCreate applies.
        if (hi_open != null && hi_open.equals("1")) {
            dazhaohuText.setText("自定义");
        } else {
            dazhaohuText.setText("默认");
        }
    }


    @ViewInject(R.id.tv_isnew)
    private TextView isNewText;
    @ViewInject(R.id.duixiang_push_notify)
    private CheckBox duixiangPushCheck;
    @ViewInject(R.id.gexinghuatuijian)
    private CheckBox personalizedRecommendCheck;
    @ViewInject(R.id.tv_dazhaohu)
    private TextView dazhaohuText;
    /**
     * The user taken in onCreate; when it is null the checkbox and greeting setup is skipped.
     */
    private UserInfo userInfo3;
    @ViewInject(R.id.back_user)
    private LinearLayout backUserLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("设置");
        // Starts an update check; the version label set at the end of onCreate stays until an
        // "appversion" event replaces it.
        new AppHelper(this, false).checkUpdate();
        userInfo3 = getUserInfo();
        if (userInfo3 != null) {
            // A stored msg_duixiang of "0" unchecks the push box; anything else checks it.
            if (userInfo3.getMsg_duixiang().equals("0")) {
                duixiangPushCheck.setChecked(false);
            } else {
                duixiangPushCheck.setChecked(true);
            }

            // The default is "0" when nothing was saved, and only "2" unchecks the box. For
            // example, "0" or "1" leaves it checked, so recommendations show as on at first
            // launch.
            String gexinghua = (String) SpUtils.get(this, "jdx_gexinghuatuijian", "0");
            LogUtil.logDebug("gexinghuatuijian", "gexinghua=" + gexinghua);
            if (gexinghua != null) {
                if (gexinghua.equals("2")) {
                    personalizedRecommendCheck.setChecked(false);
                } else {
                    personalizedRecommendCheck.setChecked(true);
                }
            } else {
                personalizedRecommendCheck.setChecked(true);
            }

            UserInfo userInfo = getUserInfo();
            String hi_open = userInfo.getHi_open();
            if (hi_open != null && hi_open.equals("1")) {
                dazhaohuText.setText("自定义");
            } else {
                dazhaohuText.setText("默认");
            }

        }
        // This label is set whether or not a user is logged in.
        String appVersionName = ClipboardUtils.getAppVersion(this);
        isNewText.setText("V " + appVersionName);

        // 进入黑名单
        backUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Setting_LaHeiActivity.class));
            }
        });
    }
}
