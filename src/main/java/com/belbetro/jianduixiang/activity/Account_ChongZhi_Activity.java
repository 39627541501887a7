/*
 * Recharges the user's account in two server steps: a valid tap on the recharge button asks
 * /api.php/Turnover/recharge for an order number, then sends that number with the chosen payment
 * type to /api.php/Turnover/pay_ordernum and hands the reply to AlipayHelper or WxPayConfig. The
 * radio group keeps payType current (1 or 2), and orderNum carries the order between the two
 * requests and across later taps. Leaving with text in the amount field, by the title back button
 * or the system back key, first asks for confirmation. An event tagged recharege_refresh refreshes
 * user info and closes the screen.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.AnalyticsConfig;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.pay.AlipayHelper;
import com.belbetro.jianduixiang.activity.pay.WxPayConfig;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.StatisticsUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_accounts_recharge)
public class Account_ChongZhi_Activity extends BaseActivity {

    @ViewInject(R.id.rg_payment) private RadioGroup paymentGroup;
    @ViewInject(R.id.edit_money) private EditText moneyInput;

    //支付方式
    private int payType = 1;
    //订单号
    private String orderNum;

    /**
     * Wires the payment choice and the title back button; onCreate calls it after super.onCreate
     * so the injected views and backButton already exist.
     */
    private void setupListeners() {
        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Ids other than the two buttons leave payType unchanged; 1 and 2 are the values
                // payOrder switches on and sends as pay_type.
                switch (id) {
                    case R.id.rb_alipay:
                        payType = 1;
                        break;
                    case R.id.rb_wechat:
                        payType = 2;
                        break;
                }
            }
        });

        // If the button was not already checked, this fires the listener above, so payType starts
        // at 1 through the same path as a user tap.
        RadioButton alipayBtn = (RadioButton)findViewById(R.id.rb_alipay);
        alipayBtn.setChecked(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed here, so any text, even spaces, triggers the
                // confirmation and only a truly empty field closes at once.
                if (!moneyInput.getText().toString().equals("")) {
                    new DialogUtil(Account_ChongZhi_Activity.this).showDialog(
                            2,
                            null,
                            getString(R.string.cancel),
                            getString(R.string.sure),
                            null,
                            getString(R.string.are_you_sure_to_giveup_to_rechange),
                            new DialogUtil.DialogClickListener() {
                                @Override
                                public void onClick(int btn) {
                                    // Only button index 2 from the dialog closes the screen; any
                                    // other reply leaves the user on the form.
                                    if (btn == 2) {
                                        Account_ChongZhi_Activity.this.finish();
                                    }
                                }
                            });
                } else {
                    finish();
                }
            }
        });
    }

    @Event(R.id.bt_recharge)
    private void onRechargeClick(View view) {
        String val = moneyInput.getText().toString().trim();
        if (val.equals("")) {
            ToastUtil.show(this, getString(R.string.recharge_money_hint));
            return;
        }
        else {
            double money = 0.0;
            try {
                // Text that is not a number leaves money at 0.0, so it fails the 0.01 minimum with
                // the same message as a zero amount; for example both "abc" and "0.001" are
                // rejected.
                money = Double.parseDouble(moneyInput.getText().toString().trim());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            if (money < 0.01) {
                ToastUtil.show(this, getString(R.string.recharge_min_money));
                return;
            }
        }

        //如果还未生成订单就请求生成订单
        if (orderNum == null) {
            // Once an order number exists, later taps skip this and go straight to payOrder with
            // that number, so the amount text is not sent again.
            requestRecharge();
        }
        else {
            //否则直接付款
            payOrder();
        }
    }

    private void requestRecharge() {
        // The loading dialog is dismissed on every response, whether it succeeded or not.
        final Dialog loadingDialog = DialogUtil.createLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        // The amount goes to the server as the trimmed string the user typed, not as the parsed
        // double.
        params.add("ucode", getUcode2());
        params.add("money", moneyInput.getText().toString().trim());
        new HttpRequest(this, "/api.php/Turnover/recharge", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                loadingDialog.dismiss();
                // Only what == 0 counts as success; any other reply just closes the dialog.
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String data = bundle.getString("data");
                        if (data != null && !data.equals("")) {
                            try {
                                JSONObject json = new JSONObject(data);
                                // payOrder runs only after order_num has arrived; empty data, bad
                                // JSON or a reply without order_num leaves orderNum null, so the
                                // next tap requests a new order.
                                if (json.has("order_num")) {
                                    orderNum = json.getString("order_num");
                                }
                                if (orderNum != null) {
                                    payOrder();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    private void payOrder() {

        // The app channel is turned into the statistics parameter sent with the payment request.
        String channel = AnalyticsConfig.getChannel(this);
        final Dialog loadingDialog = DialogUtil.createLoadingDialog(this, null, false);
        RequestParams params1 = new RequestParams();
        params1.add("ucode", getUcode2());
        params1.add("order_num", orderNum);
        params1.put("statistics", StatisticsUtil.getStatistics(channel));
        // payType is read at call time, so switching the radio button between taps changes how the
        // same order is paid.
        params1.add("pay_type", payType + "");
        new HttpRequest(this, "/api.php/Turnover/pay_ordernum", params1, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                loadingDialog.dismiss();
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String data = bundle.getString("data");
                        if (data != null && !data.equals("")) {

                            // For type 1 the data is parsed as JSON and its sign string goes to
                            // AlipayHelper; for type 2 the raw data string goes to WxPayConfig
                            // unparsed.
                            switch (payType) {
                                //支付宝
                                case 1:
                                    try {
                                        JSONObject json = new JSONObject(data);
                                        // A reply without sign starts no payment and shows nothing
                                        // to the user.
                                        if (json.has("sign")) {
                                            String alipaySign = json.getString("sign");
                                            AlipayHelper alipay = new AlipayHelper(Account_ChongZhi_Activity.this, true);
                                            alipay.pay(alipaySign);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                //微信
                                case 2:
                                    WxPayConfig wxCfg = new WxPayConfig(Account_ChongZhi_Activity.this,true);
                                    wxCfg.pay(data);
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * When an event with this tag is posted, stored user info is refreshed and this screen closes;
     * Account_Main_Activity reloads its first page on the same tag.
     */
    @Subscriber(tag = "recharege_refresh")
    private void onRechargeRefresh(String tag) {
        UserUtil.refreshUserInfo(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title back button: text in the amount field asks for confirmation, and an
        // empty field finishes at once.
        if (!moneyInput.getText().toString().equals("")) {
            new DialogUtil(Account_ChongZhi_Activity.this).showDialog(
                    2,
                    null,
                    getString(R.string.cancel),
                    getString(R.string.sure),
                    null,
                    getString(R.string.are_you_sure_to_giveup_to_rechange),
                    new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClick(int btn) {
                            if (btn == 2) {
                                Account_ChongZhi_Activity.this.finish();
                            }
                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("充值");

        // setupListeners needs the injected views, so it runs after super.onCreate.
        setupListeners();
        enableSlideBack();
    }
}
