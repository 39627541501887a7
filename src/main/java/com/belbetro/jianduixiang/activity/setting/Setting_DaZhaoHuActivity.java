/*
 * Lets the user edit their greeting text. The field is prefilled from the stored user info, a
 * watcher shows the character count, and the Save button sends the text together with an on/off
 * flag through UserApi.updateUserField. The screen closes when a "login_suc" event arrives on the
 * event bus, which the handler answers with a success toast and an animated exit.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

// 自定义打招呼
@ContentView(R.layout.activity_setting_dazhaohu)
public class Setting_DaZhaoHuActivity extends BaseActivity {
    @ViewInject(R.id.setting_et_dazhaohu)
    private EditText daZhaoHuEditText;

    @ViewInject(R.id.setting_tv_num)
    private TextView countText;

    /**
     * Recomputes the counter from the whole field after every edit, so pasted and deleted text are
     * counted the same way as typed text.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String daZhaoHu = daZhaoHuEditText.getText().toString();

            //计算字符数量。
            countText.setText(daZhaoHu.length()+"/5");
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("自定义打招呼");

        // Loaded before prefilling; when it is null the field starts empty.
        userInfo = getUserInfo();

        // The watcher is attached before setText so the prefilled text also updates the counter.
        daZhaoHuEditText.addTextChangedListener(textWatcher);

        if(userInfo!=null){
            // A null greeting becomes an empty string rather than the text "null".
            daZhaoHuEditText.setText(userInfo.getHi_text()==null ? "" : userInfo.getHi_text()+"");
            // Places the cursor at the trimmed length, which is the end of the text unless the
            // text has trailing whitespace.
            daZhaoHuEditText.setSelection(daZhaoHuEditText.getText().toString().trim().length());
        }

        //保存按钮
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("保存");
        rightButton.setTextSize(14);
        rightButton.setTextColor(Color.parseColor("#ff4d75"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String daZhaoHu = daZhaoHuEditText.getText().toString();

                // Status is 1 when there is any greeting text and 0 when the field is empty, so
                // clearing the text also switches the greeting off.
                int status = 0;
                if(daZhaoHu!=null && !daZhaoHu.equals(""))
                    status = 1;

                // Sends both fields in one update: hi_open with the status and hi_text with the
                // untrimmed text.
                UserApi.updateUserField(Setting_DaZhaoHuActivity.this,"hi_open",status+"","hi_text",daZhaoHu);
            }
        });
    }

    /**
     * 登录成功
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String event) {
        // Any exception from the toast or the exit is caught here, so it does not escape the event
        // handler.
        try {
            ToastUtils.showToast(Setting_DaZhaoHuActivity.this,"设置成功");
            exitWithAnimation();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
