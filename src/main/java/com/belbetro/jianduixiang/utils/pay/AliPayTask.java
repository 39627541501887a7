/*
 * Turns a JSON string of prepay fields into a WeChat open SDK PayReq and hands it to the WeChat
 * client. If any required field is missing, nothing is sent: the error is logged and a failure
 * toast is shown. The constructor writes the recharge flag into a static field that other code
 * reads later, so create the task right before calling start.
 */
package com.belbetro.jianduixiang.utils.pay;

import android.app.Activity;

import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付（pay_type "2"）：把 Turnover/pay_ordernum 返回的预支付参数交给微信客户端。
 * 支付结果由微信回调到 wxapi.WXPayEntryActivity。
 */
public class AliPayTask {

    /**
     * 微信开放平台 AppID（占位值，与 MyApplication.wxAppId 相同）
     */
    public static String WX_APP_ID = MyApplication.wxAppId;
    /**
     * Copied once when the class initialises, so a later change to WX_APP_ID does not reach appId.
     */
    public static String appId = WX_APP_ID;

    /**
     * 最近一次支付是否为钱包充值，结果页据此决定刷新哪个页面
     */
    public static boolean isRecharge = false;

    private final Activity activity;

    public AliPayTask(Activity activity, boolean isRecharge) {
        this.activity = activity;
        // Static and overwritten by every new instance, so it always reflects the most recently
        // constructed task.
        AliPayTask.isRecharge = isRecharge;
    }

    /**
     * data 形如 {"appid":..,"partnerid":..,"prepayid":..,"package":..,"noncestr":..,"timestamp":..,"sign":..}
     */
    public void start(String data) {
        try {
            JSONObject json = new JSONObject(data);
            PayReq req = new PayReq();
            // Only appid has a default; every other field below is required.
            req.appId = json.optString("appid", WX_APP_ID);
            // getString throws JSONException when the key is absent, which skips sendReq and lands
            // in the catch block.
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            // The API object is built with the same appid the request carries, so registration and
            // request always agree.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            // The app is registered before sendReq, on every payment.
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (JSONException e) {
            LogUtil.logError("AliPayTask", "微信支付参数错误:" + e.getMessage());
            ToastUtils.show(activity, "支付失败");
        }
    }
}
