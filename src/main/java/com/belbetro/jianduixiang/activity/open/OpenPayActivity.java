/*
 * Pays an order whose number comes in as the "data" extra, with the amount to show in the optional
 * "data1" extra. The radio group listener sets payType, and the pay button sends the order to the
 * server through requestPayOrder. Depending on payType, the response is handed to a sign-based or
 * data-based pay handler, or treated as an immediate balance payment. The activity finishes once a
 * handler has been started or the balance payment succeeds.
 */
package com.belbetro.jianduixiang.activity.open;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.AnalyticsConfig;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.activity.pay.DataPayHandler;
import com.belbetro.jianduixiang.activity.pay.SignPayHandler;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.StatisticsUtil;
import com.belbetro.jianduixiang.view.MutilRadioGroup;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 开通界面
 */
@ContentView(R.layout.activity_pay)
public class OpenPayActivity extends BaseActivity {
    private String orderNum;
    private String money;
    /**
     * 1 for rb_alipay (the default before any change), 2 for rb_wechat, 3 for rb_account after a
     * passing balance check, and -1 when the balance check fails, which blocks onPayClick.
     */
    private int payType = 1;
    @ViewInject(R.id.ll_weixinzhifu)
    private LinearLayout wechatPayLayout;
    @ViewInject(R.id.tv_money)
    private TextView moneyView;
    @ViewInject(R.id.rg_payment)
    private MutilRadioGroup paymentGroup;

    /**
     * Sends ucode, order_num, channel statistics and pay_type, and shows a non-cancelable loading
     * dialog until the response arrives. Only msg.what == 0 with a non-empty "data" string is
     * acted on.
     */
    private void requestPayOrder() {
        final String channel = AnalyticsConfig.getChannel(this);
        final Dialog dialog = DialogUtil.createLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode());
        params.add("order_num", orderNum);
        params.put("statistics", StatisticsUtil.getStatisticsParam(channel));
        params.add("pay_type", payType + "");
        new HttpRequest(this, "/api.php/Turnover/pay_ordernum", params,
                false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Dismissed on every response, before any result checks, so a failed request also
                // clears the dialog.
                dialog.dismiss();
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String infos = data.getString("data");
                        LogUtil.print("datadatadata", "data=" + infos);
                        if (infos != null && !infos.equals("")) {
                            // Branches on payType as it is when the response arrives, not as it
                            // was when the request was sent.
                            switch (payType) {
                                case 1:
                                    try {
                                        JSONObject jsonObject = new JSONObject(infos);
                                        if (jsonObject.has("sign")) {
                                            String signinfo = jsonObject.getString("sign");
                                            LogUtil.print("zhifu", "signinfo=" + signinfo);
                                            // For type 1 the server data must be JSON with a
                                            // "sign" field. If the field is absent, nothing
                                            // happens and the activity stays open.
                                            SignPayHandler handler = new SignPayHandler(OpenPayActivity.this, false);
                                            handler.pay(signinfo);
                                            finishActivity();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    DataPayHandler dataPayHandler = new DataPayHandler(OpenPayActivity.this, false);
                                    // For type 2 the raw response string goes to the handler
                                    // unparsed.
                                    dataPayHandler.pay(infos);
                                    finishActivity();
                                    break;
                                case 3:
                                    ToastUtil.show(OpenPayActivity.this, "支付成功");
                                    // For type 3 no further step follows. Subscribers to
                                    // "tag_refresh_source" are told to reload.
                                    EventBus.getDefault().post("suc", "tag_refresh_source");
                                    finishActivity();
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }//end func

    @Event(R.id.btn_pay)
    private void onPayClick(View view) {
        // -1 is set only by a failed balance check, so the user must pick another method.
        if (payType == -1) {
            ToastUtil.show(this, "请选择支付方式");
        } else {
            requestPayOrder();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("支付");
        Intent intent = getIntent();
        orderNum = intent.getStringExtra("data");
        if (intent.hasExtra("data1")) {
            money = intent.getStringExtra("data1");
            moneyView.setText(String.format(getString(R.string.need_pay_money), money));
        }
        paymentGroup.setOnCheckedChangeListener(new MutilRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MutilRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_account://余额
                        try {
                            // Compares the amount with the user's balance, e.g. money "30" against
                            // a balance of "20.5" fails and unchecks the button. If either value
                            // fails to parse, for example when no "data1" was passed, the
                            // exception is ignored and payType keeps its previous value.
                            Float float_tx = Float.parseFloat(money);
                            Float float_account = Float.parseFloat(getUserInfo().getMoney());
                            if (float_tx > float_account) {
                                ToastUtil.show(OpenPayActivity.this, "您的账户余额不足");
                                RadioButton radioButton = (RadioButton) findViewById(R.id.rb_account);
                                radioButton.setChecked(false);
                                payType = -1;
                            } else {
                                payType = 3;
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    case R.id.rb_wechat://微信
                        payType = 2;
                        break;
                    case R.id.rb_alipay://支付宝
                        payType = 1;
                        break;
                }
            }
        });

        // The rb_wechat option's layout is hidden when isWechatPayAvailable reports false.
        if (!isWechatPayAvailable()) {
            wechatPayLayout.setVisibility(View.GONE);
        } else {
            wechatPayLayout.setVisibility(View.VISIBLE);
        }
        initData();
    }
}
