/*
 * Turns youth mode off once the guardian password is entered, or resets it through a
 * forgot-password link that also logs the user out. The stored password is read once in onCreate.
 * The hidden input only mirrors up to four digits into the boxes, and the comparison happens only
 * when the verify button is pressed, so typing alone never submits. A match blanks the per-user
 * password key, which QSN0 then reads as mode off, and closes the screen. The hardware back key is
 * consumed, so it cannot dismiss this screen.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.SimpleTextWatcher;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qingshaonian2)
public class Setting_QSN2Activity extends BaseActivity implements View.OnClickListener {

    @Event(value=R.id.tv_kaiguan, type=View.OnClickListener.class)
    private void onVerifyPassword(View v)
    {
        String password=passwordInput.getText().toString();
        String uid = getUserInfo().getUid();
        // An empty saved password also fails, so when nothing is stored no input can turn the mode
        // off. A mismatch clears the input for another try.
        if(savedPassword.equals("")||!savedPassword.equals(password)) {
            ToastUtils.showToast(this, "密码错误，请重新输入");
            passwordInput.setText("");
        }else {
            // Blanking the key is enough, because QSN0 and this screen both treat an empty value
            // as no password.
            SpUtils.put(this, "jdx_qsnmm_" + uid, "");
            exitWithAnimation();
        }
    }
    @ViewInject(R.id.ll_back)
    View backView;

    @ViewInject(R.id.et_mima)
    EditText passwordInput;
    @ViewInject(R.id.tv_content)
    TextView contentText;
    @ViewInject(R.id.tv_num1)
    TextView digit1Text;
    @ViewInject(R.id.tv_num2)
    TextView digit2Text;
    @ViewInject(R.id.tv_num3)
    TextView digit3Text;
    @ViewInject(R.id.tv_num4)
    TextView digit4Text;
    @ViewInject(R.id.tv_zhaohui)
    TextView forgotText;
    /**
     * Read once in onCreate, so later changes to the stored value are not seen while this screen
     * is open.
     */
    String savedPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(true);
        shezhiheader(backView);
        String uid = getUserInfo().getUid();


        // 找回密码
        SpannableStringBuilder mibuilder = new SpannableStringBuilder();
        SpannableString string = new SpannableString("忘记了？" + "找回密码" );
        ClickableSpan clickableQingShaonian = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 找回密码过程中的数据处理：
                SpUtils.put(Setting_QSN2Activity.this, "jdx_qingshaonian_" + uid,"");// 青少年模式设置为否
                // Besides the youth-mode flag cleared just above, the password key is blanked, an
                // empty "unionid" event is posted and AppHelper logs out, so recovering the
                // password ends the session.
                SpUtils.put(Setting_QSN2Activity.this, "jdx_qsnmm_" + uid, "");// 密码设置为空
                EventBus.getDefault().post("", "unionid");
                AppHelper.logout(Setting_QSN2Activity.this, true, true);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // 去除下划线
            }
        };
        // The 4-character question fills 0–3, so 4 to 8 covers exactly the 4-character link text
        // at the end.
        string.setSpan(clickableQingShaonian, 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#ff4d75"));
        string.setSpan(span1, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mibuilder.append(string);
        // Without LinkMovementMethod the link would be coloured but would not respond to taps.
        forgotText.setMovementMethod(LinkMovementMethod.getInstance());
        forgotText.setText(mibuilder);

        savedPassword = SpUtils.get(this,"jdx_qsnmm_" + uid,"").toString();

//        密码输入
        digit1Text.setOnClickListener(this);
        digit2Text.setOnClickListener(this);
        digit3Text.setOnClickListener(this);
        digit4Text.setOnClickListener(this);

//        设置监听事件
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                final String content = s + "";

                // This watcher only mirrors digits; unlike the set screen, nothing happens at four
                // digits, and the verify button does the check.
                switch (content.length()) {

                    default:
                        digit1Text.setText("");
                        digit2Text.setText("");
                        digit3Text.setText("");
                        digit4Text.setText("");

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
                        break;
                }
            }
        });
        // 字体设计
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString string1 = new SpannableString("当前为青少年模式，本平台禁止未满18岁的用户使用。若您为成人，需关闭" +
                "青少年模式，请输入之前设置的监护密码。" );
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#FF5858"));
        // The first sentence, up to and including its full stop, is 25 characters long, so 0 to 25
        // colours it red. The request to enter the password that follows keeps the default colour.
        string1.setSpan(span2, 0, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(string1);

        contentText.setText(builder);
        
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //requesting focus and showing keyboard
                Type.ScreenHelper.showKeyboard(passwordInput);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Type.ScreenHelper.hideKeyboard(passwordInput);
    }
    @Override
    public void onClick(View v) {
        Type.ScreenHelper.showKeyboard(passwordInput);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the screen cannot be dismissed with it; every
        // other key goes to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
