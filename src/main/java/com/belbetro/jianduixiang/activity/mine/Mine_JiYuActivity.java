/*
 * Lets the user edit a personal text and save it to the server. The field is prefilled from the
 * cached user info, and the save button in the title bar checks the length, sends the text and
 * then refreshes the user info. A login-success event closes the screen.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mine_jiyu)
public class Mine_JiYuActivity extends BaseActivity {

    @ViewInject(R.id.tv_aidejiyu)
    private EmojiconEditText editText;

    @ViewInject(R.id.tv_guifan)
    private TextView guideText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("个人独白");
        rightButtonText.setText("保存");
        rightButtonText.setTextSize(14);
        rightButtonText.setVisibility(View.VISIBLE);
        UserInfo userInfo = getUserInfo();
        // A non-empty audit_text takes priority over the saved recommendation, so a pending
        // revision is shown instead of the published text.
        if (userInfo != null) {
            String auditText = userInfo.getAudit_text();
            if (auditText != null && !auditText.equals("")) {
                editText.setText(auditText);
            } else {
                String recommendation = userInfo.getResources().getRecommendation();
                if (recommendation != null && !recommendation.equals("")) {
                    editText.setText(recommendation);
                }
            }
        }
        rightButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String key = editText.getText().toString();
                // String length counts UTF-16 units, so an emoji such as one outside the basic
                // plane counts as 2 toward the 10-character minimum.
                if (key == null || key.length() < 10) {
                    ToastUtils.showToast(Mine_JiYuActivity.this,"独白字数不能少于10字");
                    return;
                }
                // The button stays disabled until a response comes back, so repeated taps can't
                // send the same text twice.
                v.setEnabled(false);
                ClipboardUtils.hideSoftInput(Mine_JiYuActivity.this, editText);
                RequestParams params = new RequestParams();
                params.put("ucode", getUcode2());
                params.put("recommendation", key);
                new HttpRequest(Mine_JiYuActivity.this, "https://app.example/api.php/Resources/editWord", params, new HttpRequest.ResponseCallback() {

                    @Override
                    public void onResponse(Message msg) {
                        if (msg.what == 0) {
                            // Only a successful save reloads user info, so the prefilled text
                            // matches the server next time.
                            UserApi.refreshUserInfo(Mine_JiYuActivity.this);
                        }
                        // The button is re-enabled on every response, so a failed save can be
                        // retried.
                        v.setEnabled(true);
                    }
                });
            }
        });
    }

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String str) {
        exitWithAnimation();
    }
}
