/*
 * Reacts to the server reply for a HeBao view request. A what of 0 reveals the content and label,
 * wires the rid button to open that user's details, picks the layout by HeBao type and hides the
 * frame layout. A what of 10006 instead opens the VIP page. Other codes change nothing, and the
 * response data is logged in every case.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

class TypeVisibilityHandler implements HttpRequest.ResponseCallback{
    final DialogHelper dialogHelper;

    final View contentView;

    final TextView labelView;

    final ImageView ridButton;

    final Activity activity;

    final HeBao heBao;

    final LinearLayout linearLayout;

    final ScrollView scrollView;

    final FrameLayout frameLayout;

    TypeVisibilityHandler(DialogHelper dialogHelper, View contentView, TextView labelView, ImageView ridButton, Activity activity, HeBao heBao, LinearLayout linearLayout, ScrollView scrollView, FrameLayout frameLayout) {
        this.dialogHelper = dialogHelper;
        this.contentView = contentView;
        this.labelView = labelView;
        this.ridButton = ridButton;
        this.activity = activity;
        this.heBao = heBao;
        this.linearLayout = linearLayout;
        this.scrollView = scrollView;
        this.frameLayout = frameLayout;
    }

    @Override
    public void onResponse(Message msg) {
        LogUtil.logDebug("look_loves", "data=" + msg.getData().getString("data"));
        switch (msg.what) {
            case 0:
                contentView.setVisibility(View.VISIBLE);
                labelView.setVisibility(View.VISIBLE);
                ridButton.setOnClickListener(new ShowRidClickListener(this));

                // Type "1" shows the scroll view and hides the linear layout, and "2" does the
                // reverse; any other type leaves both as they were.
                switch (heBao.getType()) {
                    case "1":
                        linearLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        linearLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        break;
                }
                frameLayout.setVisibility(View.GONE);
                break;
            case 10006:
                UserResourceHelper.openVipPage(activity, "1");
                break;
        }
    }
}
