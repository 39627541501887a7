/*
 * Handles the send button in a gift picker. When the user's balance covers the gift's unit price,
 * the gift id goes to the GiftSelectListener. Otherwise the server is asked for gift details, and
 * GiftPurchaseCallback and GiftSendCallback carry the flow on to a pay dialog and payment. Both
 * branches close the picker dialog.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.entity.Gift;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

class GiftSendClickListener implements View.OnClickListener {
    final DialogHelper dialogHelper;

    final Gift gift;

    final Activity activity;

    final GiftSelectListener listener;

    final Dialog dialog;

    final String toUid;

    GiftSendClickListener(DialogHelper dialogHelper, Gift gift, Activity activity, GiftSelectListener listener, Dialog dialog, String toUid) {
        this.dialogHelper = dialogHelper;
        this.gift = gift;
        this.activity = activity;
        this.listener = listener;
        this.dialog = dialog;
        this.toUid = toUid;
    }

    @Override
    public void onClick(View view) {
        if (gift != null) {
            UserInfo userInfo = dialogHelper.getUserInfo(activity);
            // With no user info nothing happens, and the dialog stays open.
            if (userInfo != null) {
                String money = userInfo.getMoney();
                // Both amounts go through GiftManager.parseNumber, and equal amounts count as
                // enough: a balance of 30 and a price of 30 sends directly.
                if (GiftManager.getInstance().parseNumber(money) >= GiftManager.getInstance().parseNumber(gift.getUnit_price())) {
                    listener.accept(view, gift.getId());
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("ucode", UserApi.getUcode(activity));
                    requestParams.put("to_uid", toUid);
                    new HttpRequest(activity, "https://api.datingapp.example/api.php/commodity/liwuOne", requestParams, new GiftPurchaseCallback(this));
                }
            }
        } else {
            LogUtil.logDebug("gift", "gift:null");
        }
    }
}
