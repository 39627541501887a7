/*
 * Runs an Alipay payment for a given order string and turns the SDK's result into toasts, a
 * user-info refresh and EventBus notifications. pay starts a new thread that calls PayTask.payV2
 * and sends the result map to PayHandler as a PAY_FLAG message. PayHandler is created in the
 * constructor with no explicit Looper, so it binds to the constructing thread and handles results
 * there. The static isRecharge flag, shared by every instance, picks which refresh tag is posted
 * on success.
 */
package com.belbetro.jianduixiang.utils.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;

import org.simple.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AlipayHelper {
    Activity activity;
    /**
     * Written by each PayHandler constructor, so the most recently built helper decides the
     * success tag for all helpers.
     */
    public static boolean isRecharge = false;

    public AlipayHelper(final Activity activity, boolean isRecharge) {
        this.activity = activity;
        handler = new PayHandler(activity, isRecharge);
    }
    private static final int PAY_FLAG = 1;
    private static final int AUTH_FLAG = 2;

    /**
     * Keeps the activity only through a WeakReference, so a queued result does not by itself keep
     * the activity alive.
     */
    static class PayHandler extends Handler {

        WeakReference<Activity> activityRef;

        PayHandler(Activity activity, boolean isRecharge) {
            this.activityRef = new WeakReference<Activity>(activity);
            AlipayHelper.isRecharge = isRecharge;
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = activityRef.get();
            // pay sends PAY_FLAG with the raw map returned by payV2 as msg.obj, which PayResult
            // then parses.
            switch (msg.what) {
                case PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        showMessage(activity, "支付成功");
                        // The refresh is queued on this same handler 500 ms later, after the
                        // success toast and event.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                UserApi.refreshUserInfo(activity);
                            }
                        }, 500);


                        // Reads the static flag when the message is handled, not the value this
                        // handler was constructed with.
                        if (isRecharge) {
                            EventBus.getDefault().post("suc", "recharege_refresh");
                        } else {
                            EventBus.getDefault().post("suc", "tag_refresh_source");
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultInfo, "8000")) {
                            showMessage(activity, "支付结果确认中…");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            showMessage(activity, "支付失败");

                        }
                        // Both the pending "8000" case and any failure clear pendingPayInfo and
                        // post the cancel tag, so the client treats a pending result like a
                        // failure.
                        AppState.pendingPayInfo="";
                        EventBus.getDefault().post("suc", "tag_pay_cancle");
                    }
                    break;
                case AUTH_FLAG:
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showMessage(activity, "授权成功");

                    } else {
                        // 其他状态值则为授权失败
                        showMessage(activity, "授权失败");

                    }
                    break;
                default:
                    break;
            }
        }
    }

    private PayHandler handler;

    static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    private static void showToast(Context context, String msg) {
        ToastUtils.show(context, msg);
    }

    /**
     * 支付
     */
    public void pay(final String orderInfo) {
        // payV2 runs on the new thread, and its result returns through a Message, not directly.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = PAY_FLAG;
                msg.obj = result;
                getHandler(AlipayHelper.this).sendMessage(msg);
            }

        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Returns the handler built in the constructor, so results go to the thread that created this
     * helper.
     */
    static PayHandler getHandler(AlipayHelper alipayHelper) {
        return alipayHelper.handler;
    }


}
