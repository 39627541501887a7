/*
 * Sets a four-digit guardian password in two rounds. A hidden input field feeds four digit boxes,
 * and when the fourth digit arrives the first round's value is kept and the screen switches to a
 * confirm title with cleared boxes. After the second round the verify button appears: a match
 * saves the password under the per-user key and opens the disable screen, while a mismatch
 * restarts from the first round. The title text and firstPassword together carry the stage, so
 * resetPasswordInput and the text watcher depend on each other's order.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.SimpleTextWatcher;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qingshaonian1)
public class Setting_QSN1Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Empty during the first round and holds the first entry during confirmation. The watcher
     * empties it again when the input is cleared while the title shows the set stage.
     */
    String firstPassword="";

    @Event(value = R.id.ll_back, type = View.OnClickListener.class)
    private void onConfirmClick(View v) {
        // In the confirm stage the back row returns to the first round instead of leaving the
        // screen.
        if (titleView.getText().equals("确认监护密码")) {
            resetPasswordInput();
        } else {
            exitWithAnimation();
        }
    }

    /**
     * 开始验证密码
     */
    @Event(value = R.id.tv_kaiguan, type = View.OnClickListener.class)
    private void onVerifyClick(View v) {
        String password=passwordInput.getText().toString();
        String uid = getUserInfo().getUid();
        // An empty firstPassword also fails, so verify cannot save before both rounds have run.
        // For example, a first entry of "1234" and a second of "1243" give the toast and a
        // restart.
        if(firstPassword.equals("")||!firstPassword.equals(password)) {
            ToastUtils.showToast(this, "密码不一致，请重新输入");
            resetPasswordInput();
        }else {
            // Saving here turns youth mode on, because QSN0's onResume reads a non-empty value
            // under this key.
            SpUtils.put(this, "jdx_qsnmm_" + uid, password);
            openActivity(Setting_QSN2Activity.class);
            exitWithAnimation();
        }
    }
    @ViewInject(R.id.ll_back)
    View backView;

    @ViewInject(R.id.et_mima)
    EditText passwordInput;
    @ViewInject(R.id.tv_num1)
    TextView digit1Text;
    @ViewInject(R.id.tv_num2)
    TextView digit2Text;
    @ViewInject(R.id.tv_num3)
    TextView digit3Text;
    @ViewInject(R.id.tv_num4)
    TextView digit4Text;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.tv_kaiguan)
    TextView statusText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(true);

        shezhiheader(backView);

        digit1Text.setOnClickListener(this);
        digit2Text.setOnClickListener(this);
        digit3Text.setOnClickListener(this);
        digit4Text.setOnClickListener(this);

        passwordInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {

                String content = s + "";

                // The input length picks the boxes: each case fills the newest digit and blanks
                // those after it. Any other length, such as zero after a clear, blanks all four.
                switch (content.length()) {
                    default:
                        digit1Text.setText("");
                        digit2Text.setText("");
                        digit3Text.setText("");
                        digit4Text.setText("");

                        // Clearing firstPassword only in the set stage is what lets
                        // resetPasswordInput restart the flow, since it sets this title before
                        // emptying the input.
                        if (titleView.getText().toString().equals("设置监护密码")) {
                            firstPassword = "";
                        }
                        break;
                    case 1:
                        digit1Text.setText(content.charAt(0) + "");
                        digit2Text.setText("");
                        digit3Text.setText("");
                        digit4Text.setText("");
                        break;
                    case 2:
                        digit2Text.setText(content.charAt(1) + "");
                        digit3Text.setText("");
                        digit4Text.setText("");
                        break;
                    case 3:
                        digit3Text.setText(content.charAt(2) + "");
                        digit4Text.setText("");
                        break;
                    case 4:
                        digit4Text.setText(content.charAt(3) + "");
                        // After 200 ms the fourth digit either ends round one or, in round two,
                        // reveals the verify button.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(firstPassword.equals("")) {
                                    titleView.setText("确认监护密码");
                                    digit1Text.setText("");
                                    digit2Text.setText("");
                                    digit3Text.setText("");
                                    digit4Text.setText("");
                                    // Emptying the input runs the watcher's default case, but the
                                    // title already reads confirm, so firstPassword is not wiped
                                    // there.
                                    passwordInput.setText("");
                                    firstPassword=s.toString();
                                }else{
                                    statusText.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 200);
                        break;
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //requesting focus and showing keyboard
                Type.ScreenHelper.showKeyboard(passwordInput);
            }
        }, 200);
    }
    /**
     * The title must change before the input is cleared, so the watcher sees the set-stage title
     * and empties firstPassword. The verify button stays hidden until four digits are typed again.
     */
    private void resetPasswordInput () {
        titleView.setText("设置监护密码");
        statusText.setVisibility(View.GONE);
        passwordInput.setText("");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Type.ScreenHelper.hideKeyboard(passwordInput);
    }
    @Override
    public void onClick(View v) {
        // Tapping any digit box brings the keyboard back for the hidden input.
        Type.ScreenHelper.showKeyboard(passwordInput);
    }
}
