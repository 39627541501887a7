/*
 * Shows the youth-mode entry screen: a notice with two tappable titles and a button whose label
 * reflects whether a guardian password is stored for the current user. onResume rereads the
 * password from preferences each time, so the label updates after returning from the set-password
 * or disable screens. The click handler uses that same label text to decide which of those two
 * screens to open.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.base.WebViewActivity2;
import com.belbetro.jianduixiang.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qingshaonian0)
public class Setting_QSN0Activity extends BaseActivity {
    @ViewInject(R.id.tv_kaiguan)
    TextView statusText;
    /**
     * Null when no user is logged in; Java string concatenation then puts the text "null" into the
     * preference key.
     */
    String uid;
    @ViewInject(R.id.tv_content2)
    TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("青少年模式");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("更多信息可阅读" + "《青少年内容行为规范》" + "及" + "《中华人民共和国未成年保护法》");
        // 《青少年内容行为规范》
        ClickableSpan clickableQingShaonian = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openActivity(Setting_QSN3Activity.class);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // 去除下划线
            }
        };
        // Span offsets count characters. The 7-character lead-in fills 0–6, the first bracketed
        // title spans 7–17 (end 18, exclusive), and the joining character sits at 18. The second
        // title spans 19–33 (end 34), and the whole text is 34 characters long, so any edit to the
        // text means recomputing these offsets.
        builder.setSpan(clickableQingShaonian, 7, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 《中华人民共和国未成年保护法》
        ClickableSpan clickableWeiChengNian = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Setting_QSN0Activity.this, WebViewActivity2.class);
                intent.putExtra("data", "中华人民共和国未成年保护法");
                intent.putExtra("url", "https://www.gov.cn/banshi/2005-05/26/content_982.htm");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // 去除下划线
            }
        };
        builder.setSpan(clickableWeiChengNian, 19, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#ff4d75"));
        builder.setSpan(span1, 7, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#ff4d75"));
        builder.setSpan(span2, 19, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod passes touches to the ClickableSpans; without it the titles are
        // coloured but not tappable.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(builder);
        if (getUserInfo() != null) {
            uid = getUserInfo().getUid();
        }
    }
    @Event(R.id.tv_kaiguan)
    private void onYouthModeClick(View v) {
        // The label text serves as the state here. It must match the strings set in onResume
        // exactly, or every click goes to the disable screen.
        if (statusText.getText().toString().equals("开启青少年模式")) {
            openActivity(Setting_QSN1Activity.class);
        } else {
            openActivity(Setting_QSN2Activity.class);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // An empty stored password means youth mode is off; QSN1 writes this key and QSN2 blanks
        // it.
        String passward_exits = SpUtils.get(this, "jdx_qsnmm_" + uid, "").toString();
        if (PermissionsActivity.isEmptyString(passward_exits)) {
            statusText.setText("开启青少年模式");
        } else {
            statusText.setText("关闭青少年模式");
        }
    }
}
