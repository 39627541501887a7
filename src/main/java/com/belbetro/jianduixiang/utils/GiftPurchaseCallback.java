/*
 * Handles the reply to the single-gift lookup made when the user's balance is too low. On a what
 * of 0 it reads the reply as a Chat_Commodity, copies its type description and money into a
 * Commodity, and shows the pay confirmation dialog. GiftSendCallback then pays once the dialog
 * returns a result. Other what values do nothing.
 */
package com.belbetro.jianduixiang.utils;

import android.os.Message;

import com.google.gson.Gson;
import com.belbetro.jianduixiang.entity.Chat_Commodity;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

class GiftPurchaseCallback implements HttpRequest.ResponseCallback {
    final GiftSendClickListener sendClickListener;

    GiftPurchaseCallback(GiftSendClickListener sendClickListener) {
        this.sendClickListener = sendClickListener;
    }

    @Override
    public void onResponse(Message msg) {
        switch (msg.what) {
            case 0:
                String data = msg.getData().getString("data");
                Chat_Commodity commodity = new Gson().fromJson(data, new ChatCommodityTypeToken(this).getType());
                DialogHelper dialogHelper = new DialogHelper(sendClickListener.activity);
                Commodity c = new Commodity();
                c.setExplain(commodity.getType_desc());
                c.setUnit_price(commodity.getMoney());
                dialogHelper.showPayConfirmDialog(sendClickListener.activity, c, "129", new GiftSendCallback(this));
                LogUtil.logDebug("games", "data=" + data);
                break;
        }
    }
}
