/*
 * Completes a gift purchase: once the pay dialog hands back a result string, it pays for the
 * clicked gift with the fixed argument "127" and a note built from the gift id.
 */
package com.belbetro.jianduixiang.utils;

class GiftSendCallback implements SingleCallback<String> {
    final GiftPurchaseCallback callback;

    GiftSendCallback(GiftPurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String des) {
        UserApi.payProduct(callback.sendClickListener.activity, callback.sendClickListener.gift.getId(), "127", des + "", "送礼" + callback.sendClickListener.gift.getId());
    }
}
