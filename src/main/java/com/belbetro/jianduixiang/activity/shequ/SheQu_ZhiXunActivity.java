/*
 * Shows the pull_wire title, text and image from the stored user info and lets the user copy the
 * pull_wire contact. showInfo runs on create and again on every login_suc event, so the screen
 * follows refreshed user info.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 资讯/牵线咨询：显示"我的"页资讯卡片对应的内容（用户信息里的 pull_wire_title、pull_wire_img、
 * pull_wire_text），可复制 pull_wire 联系方式
 */
@ContentView(R.layout.activity_shequ_zhixun)
public class SheQu_ZhiXunActivity extends BaseActivity {

    @ViewInject(R.id.iv_img)
    private ImageView image;
    @ViewInject(R.id.tv_content)
    private TextView contentText;

    /**
     * Empty until showInfo finds a contact; the copy button does nothing while it is empty.
     */
    private String contact = "";

    private void showInfo() {
        UserInfo user = getUserInfo();
        // With no stored user, the layout's default views are left as they are.
        if (user == null) {
            return;
        }
        titleText.setText(user.getPull_wire_title() + "");
        contentText.setText(user.getPull_wire_text());
        contact = user.getPull_wire() == null ? "" : user.getPull_wire();
        String img = user.getPull_wire_img();
        // With no image url the image view is hidden, so it leaves no empty space.
        if (img != null && !img.equals("")) {
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(img).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    @Event(R.id.btn_copy)
    private void onCopyClick(View view) {
        if (contact.equals("")) {
            return;
        }
        ClipboardUtils.copyText(contact, this);
        ToastUtils.show(this, "已复制‘" + contact + "’");
    }

    @Subscriber(tag = "login_suc")
    private void onUserRefreshed(String s) {
        // The event payload is ignored; everything is read again through getUserInfo.
        showInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo();
    }
}
