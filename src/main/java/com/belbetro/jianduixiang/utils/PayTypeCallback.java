/*
 * Contract through which a payment picker reports the chosen item and payment method.
 */
package com.belbetro.jianduixiang.utils;

/**
 * 选好商品和支付方式后回调：sid 为所选商品 id，business 为业务类型（可为空），payType 为支付方式（"1" 支付宝、"2" 微信）。
 */
public interface PayTypeCallback {
    void onPayTypeSelected(String sid, String business, String payType);
}
