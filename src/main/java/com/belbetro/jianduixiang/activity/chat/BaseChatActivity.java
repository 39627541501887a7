/*
 * Base screen for chat activities. onCreate registers the instance with EventBus, loads the
 * current user into userInfo and sets AppConstants.chatOpen; onDestroy clears that flag and
 * unregisters, so the two calls stay paired. The navigation helpers each build an Intent with
 * FLAG_ACTIVITY_CLEAR_TOP. Several of them go through the overridden startActivity, which adds a
 * slide-in transition, and then request a push-left transition. Leaving through back or
 * finishWithSlideOut plays a slide-out animation, and every subclass screen finishes itself when
 * an "exit" event is posted on the bus.
 */
package com.belbetro.jianduixiang.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.util.AppConstants;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PrefsUtil;
import com.belbetro.jianduixiang.util.SharedPrefUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import frame.inject.InjectManager;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * base
 */

public class BaseChatActivity extends PermissionsActivity {
    /**
     * Set to this in onCreate, so it is null before that call.
     */
    public Activity activity;
    private final static String TAG = "BaseActivity";
    /**
     * Filled in onCreate by loadUserInfo. It stays null when neither the shared CommParam holder
     * nor the saved preferences hold a user.
     */
    UserInfo userInfo = null;


    /**
     * 打开新Activity
     *
     * @param type
     *            发起者给接受者的消息
     */
    protected void startActivityWithType(
            Class<?> activity, int type, boolean flag) {
        // Puts the type in a Bundle under the key "type" and delegates, so the target also gets
        // the CLEAR_TOP flag and the transitions of startActivityWithExtras.
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        startActivityWithExtras(activity, extras);
    }

    /**
     * 打开新Activity，带EXTRA
     */
    protected void startActivityWithExtras(Class<?> activity, Bundle extras) {
        Intent intent = new Intent(this, activity);
        // With CLEAR_TOP, if the target already sits in this task's back stack, the activities
        // above it are finished instead of a second copy being pushed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (extras != null)
            intent.putExtras(extras);

        // This goes through the overridden startActivity below, so the slide-in transition is set
        // there first and the push-left one is requested after it.
        startActivity(intent);
        applyPushLeftAnimation();
    }

    protected void startActivityForResultWithExtras(Class<?> activity,
                                                    Bundle extras, int requestCode) {
        // This path calls startActivityForResult directly and never reaches the overridden
        // startActivity, so only the push-left transition is requested.
        Intent intent = new Intent(this, activity);
        if (extras != null)
            intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        applyPushLeftAnimation();
    }

    /**
     * Launches an implicit intent with no extras. A requestCode of 0 makes startActionWithExtras
     * use plain startActivity.
     */
    protected void startAction(String action) {
        startActionWithExtras(action, null, 0);
    }

    /**
     * Passing 0 as requestCode falls back to startActivity, and then no result comes back, so
     * callers need a non-zero code.
     */
    protected void startActionForResult(String action, int requestCode) {
        startActionWithExtras(action, null, requestCode);
    }

    protected void startActionWithExtras(String action, Bundle extras,
                                         int requestCode) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (extras != null)
            intent.putExtras(extras);

        // Zero means no result is wanted. Any other value, negatives included, goes to
        // startActivityForResult.
        if (requestCode != 0)
            startActivityForResult(intent, requestCode);
        else
            startActivity(intent);

        applyPushLeftAnimation();
    }

    protected void applyPushLeftAnimation() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Sends a report about uid together with the stored ucode, a fixed report_type of "4" and a
     * fixed content text. Only a response with what == 0 leads to anything here, a success toast;
     * other outcomes are silent.
     */
    public void reportUser(final String uid) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("ucode", getUcode());
        params.put("report_type", "4");
        params.put("content", "语音聊天");
        new HttpRequest(this, "http://www.service.example/api.php/user/report", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    ToastUtil.show(BaseChatActivity.this, "举报成功");
                }
            }
        });
    }

    /**
     * Runs whenever something posts on the "exit" tag. Every registered chat screen finishes, so
     * one post closes all of them, and the string payload is not read.
     */
    @Subscriber(tag = "exit")

    public void onExitEvent(String everyone) {
        LogUtil.debug(TAG, getClass().getSimpleName() + "--------csuicideMyself");
        finish();
    }

    @Override
    public Resources getResources() {
        // The superclass resources are returned unchanged. Any exception thrown while building the
        // default-configuration context is swallowed.
        Resources resources = super.getResources();
        try {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            createConfigurationContext(configuration);
        } catch (Exception e) {
        }
        return resources;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishWithSlideOut so that leaving plays the slide-out animation.
        finishWithSlideOut();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        InjectManager.viewInjector().inject(this);
        EventBus.getDefault().register(BaseChatActivity.this);//事件消息框架
        userInfo = loadUserInfo();
        AppConstants.chatOpen = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, getClass().getSimpleName() + "-------------onDestroy");
        AppConstants.chatOpen = false;
        EventBus.getDefault().unregister(BaseChatActivity.this);//事件消息,取消注册

    }


    /**
     * 6.0版本以上设置状态栏图标是否是深色，如果不是深色，那么状态栏字体或图标颜色为白色
     *
     * @param isDark true : 深色
     */
    public void setDarkStatusIcon(boolean isDark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so on older devices the
        // icons are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (isDark) {
                    // The light-status-bar flag makes the icons draw dark. OR-ing it in or masking
                    // it out leaves every other visibility bit as it was.
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call from a subclass, plain ones included, gets a right slide-in
        // while the current screen stays in place.
        super.startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
    }

    public String getUcode() {
        // Reads the stored "jdx_ucode" preference, with an empty string as the default.
        return PrefsUtil.get(this, "jdx_ucode", "").toString();
    }


    /**
     * 获取用户信息
     */
    public UserInfo loadUserInfo() {
        // The cached CommParam user wins. Only when it is null is the JSON under "user_detail" in
        // the private "user_share" preferences parsed. A successful parse is written back to
        // CommParam so later calls skip the disk read, and malformed JSON is logged and yields
        // null.
        UserInfo userInfo = CommParam.getInstance().getUser();
        if (userInfo == null) {
            SharedPreferences sp = getSharedPreferences("user_share",
                    MODE_PRIVATE);
            String result = SharedPrefUtil.getString(sp,
                    "user_detail");
            if (!result.equals("")) {
                Gson gson = new Gson();
                try {
                    userInfo = gson.fromJson(result,
                            UserInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (userInfo != null) {
                    CommParam.getInstance().setUser(userInfo);
                }
            }
        }
        return userInfo;
    }


    /**
     * finish() comes first so that the following overridePendingTransition applies to this exit:
     * no enter animation (0) and a slide-out to the right.
     */
    protected void finishWithSlideOut() {
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * 打开新Activity
     */
    protected void openActivity(Class<?> activity) {
        // With null extras, the Intent carries only the CLEAR_TOP flag.
        startActivityWithExtras(activity, null);
    }

    /**
     * 打开新Activity并需要返回值
     */
    protected void openActivityForResult(Class<?> activity, int requestCode) {
        startActivityForResultWithExtras(activity, null, requestCode);
    }
}
