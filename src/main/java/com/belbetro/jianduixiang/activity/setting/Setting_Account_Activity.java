/*
 * The wallet screen shows balance, frozen earnings and keys, and switches between a recharge panel
 * and a withdraw panel. A recharge runs onRechargeSubmit, then requestRecharge, which stores
 * orderNum, then payOrder, which hands the pay data to the Alipay helper or to AliPayTask. The
 * "recharege_refresh" event clears that order and asks for fresh user info, and the "login_suc"
 * event redraws through showUserInfo. showUserInfo also sets balance, the cap that amountWatcher
 * enforces before onWithdrawSubmit and submitWithdraw send a payout. onCreate wires the pay
 * buttons, prefills the saved account, picks the panel, shows cached info and then requests a
 * refresh.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_YaoShi_MingXiActivity;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.Encoder;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.pay.AliPayTask;
import com.belbetro.jianduixiang.utils.pay.AlipayHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的账户（钱包）：余额、冻结收益、钥匙；充值（支付宝/微信）和提现。
 * extra "qianbao"="1"（收到礼物后进入）时直接打开提现。
 */
@ContentView(R.layout.activity_setting_account)
public class Setting_Account_Activity extends BaseActivity {

    @ViewInject(R.id.tv_money)
    private TextView moneyText;
    @ViewInject(R.id.tv_money2)
    private TextView frozenMoneyText;
    @ViewInject(R.id.tv_money3)
    private TextView keyText;

    // 充值
    @ViewInject(R.id.ll_recharge)
    private View rechargePanel;
    @ViewInject(R.id.edit_money)
    private EditText moneyInput;
    @ViewInject(R.id.rb_alipay)
    private RadioButton alipayButton;
    @ViewInject(R.id.rb_wechatpay)
    private RadioButton wechatButton;

    // 提现
    @ViewInject(R.id.ll_withdraw)
    private View withdrawPanel;
    @ViewInject(R.id.tv_account_balance)
    private TextView balanceText;
    @ViewInject(R.id.tv_service_charge)
    private TextView serviceChargeText;
    @ViewInject(R.id.edit_value)
    private EditText amountInput;
    @ViewInject(R.id.edit_account)
    private EditText accountInput;
    @ViewInject(R.id.edit_accountname)
    private EditText accountNameInput;

    /**
     * 充值订单号，生成后再次点击直接付款
     */
    private String orderNum;
    /**
     * 可提现金额（冻结收益 × 手续费比例）
     */
    private float balance = 0f;

    /**
     * Fills the header from the cached user and derives the withdrawable amount. It returns early
     * when no user is cached, so balance then keeps its previous value.
     */
    private void showUserInfo() {
        UserInfo user = getUserInfo();
        if (user == null) {
            return;
        }
        moneyText.setText(user.getMoney());
        frozenMoneyText.setText(user.getFreeze_money());
        keyText.setText(user.getKey());

        // Reset before parsing, so an unparsable freeze_money leaves 0 rather than a stale cap.
        balance = 0f;
        try {
            balance = Float.parseFloat(user.getFreeze_money());
        } catch (Exception e) {
        }
        //按手续费比例计算可提现金额
        if (balance > 0) {
            // Only positive earnings are scaled. For example, freeze_money "200.00" with a
            // proportion of 0.95 gives 190.0.
            balance = balance * user.getService_charge_proportion();
        }
        //让余额显示两位小数
        String val = balance + "00";
        val = val.substring(0, val.indexOf(".") + 3);
        balanceText.setText("￥" + val);
        serviceChargeText.setText(user.getService_charge());
    }

    @Event(R.id.lin_recharge)
    private void onRechargeClick(View view) {
        // The two panels are kept mutually exclusive. confirmExit relies on the recharge panel's
        // visibility to decide whether to ask before leaving.
        rechargePanel.setVisibility(View.VISIBLE);
        withdrawPanel.setVisibility(View.GONE);
    }

    @Event(R.id.lin_withdraw)
    private void onWithdrawClick(View view) {
        withdrawPanel.setVisibility(View.VISIBLE);
        rechargePanel.setVisibility(View.GONE);
    }

    /**
     * 钥匙/账户明细
     */
    @Event(R.id.lin_mingxi)
    private void onRecordsClick(View view) {
        openActivity(Mine_YaoShi_MingXiActivity.class);
    }

    // ---------------- 充值 ----------------

    /**
     * 检查金额，未生成订单时先生成订单，否则直接付款
     */
    @Event(R.id.bt_recharge)
    private void onRechargeSubmit(View view) {
        String val = moneyInput.getText().toString().trim();
        if (val.equals("")) {
            ToastUtils.show(this, getString(R.string.recharge_money_hint));
            return;
        }
        // Text that does not parse leaves money at 0.0, so it fails the minimum check below and
        // shows the minimum-amount toast.
        double money = 0.0;
        try {
            money = Double.parseDouble(val);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        if (money < 0.01) {
            ToastUtils.show(this, getString(R.string.recharge_min_money));
            return;
        }
        // Once an order number is held, later taps skip creating an order and pay that existing
        // one. The number is cleared only in onRechargeSuccess.
        if (orderNum == null) {
            requestRecharge(val);
        } else {
            payOrder();
        }
    }

    /**
     * Posts the typed amount string to create an order. On success (what == 0) it reads order_num
     * into the field and goes straight on to payOrder. Any other outcome only closes the loading
     * dialog.
     */
    private void requestRecharge(String money) {
        final Dialog loadingDialog = DialogHelper.showLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        params.add("money", money);
        new HttpRequest(this, "/api.php/Turnover/recharge", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Dismissed first, so every response path closes the loading dialog, including
                // errors and unparsable data.
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    if (data != null && !data.equals("")) {
                        try {
                            JSONObject json = new JSONObject(data);
                            if (json.has("order_num")) {
                                orderNum = json.getString("order_num");
                            }
                            // If the response has no order_num and no earlier order was held, no
                            // payment is started.
                            if (orderNum != null) {
                                payOrder();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 取订单的支付数据：1 支付宝（用 sign 字段），2 微信（整段数据）
     */
    private void payOrder() {
        // The pay type is read when the call is made and captured as final. Switching the radio
        // buttons while the request is in flight therefore does not change how the response is
        // handled.
        final String payType = wechatButton.isChecked() ? "2" : "1";
        final Dialog loadingDialog = DialogHelper.showLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        params.add("order_num", orderNum);
        // The statistics parameter carries Encoder's code for the analytics channel of this
        // install.
        params.put("statistics", Encoder.getChannelCode(AnalyticsHelper.getChannel(this)));
        params.add("pay_type", payType);
        new HttpRequest(this, "/api.php/Turnover/pay_ordernum", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what != 0) {
                    return;
                }
                String data = msg.getData().getString("data");
                if (data == null || data.equals("")) {
                    return;
                }
                // For type "1" only the sign field is passed on, and a response without it does
                // nothing. For type "2" the whole data string goes to AliPayTask.
                if (payType.equals("1")) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.has("sign")) {
                            new AlipayHelper(Setting_Account_Activity.this, true).pay(json.getString("sign"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new AliPayTask(Setting_Account_Activity.this, true).start(data);
                }
            }
        });
    }

    /**
     * 充值成功：刷新余额，清空本次订单
     */
    @Subscriber(tag = "recharege_refresh")
    private void onRechargeSuccess(String tag) {
        // Clearing the order number makes the next recharge tap create a new order instead of
        // paying this one.
        orderNum = null;
        moneyInput.setText("");
        UserApi.refreshUserInfo(this);
    }

    @Subscriber(tag = "login_suc")
    private void onUserRefreshed(String tag) {
        // Redraws the header and recomputes balance, so the withdraw cap follows the refreshed
        // earnings.
        showUserInfo();
    }

    // ---------------- 提现 ----------------

    //输入金额不能超过可提现金额
    private final TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is skipped. This covers the setText("") below, which fires this watcher
            // again and so ends without a second toast.
            if (!s.toString().equals("")) {
                float money;
                try {
                    money = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as ".", becomes MAX_VALUE, so it is always
                    // above the cap and gets cleared. For example, with balance 190, typing "191"
                    // shows the toast and empties the field.
                    money = Float.MAX_VALUE;
                }
                if (money > balance) {
                    ToastUtils.show(Setting_Account_Activity.this, getString(R.string.tixian_money_wrong_prompt));
                    amountInput.setText("");
                }
            }
        }
    };

    /**
     * 依次检查：金额、金额不少于100、姓名、账号
     */
    @Event(R.id.bt_withdraw)
    private void onWithdrawSubmit(View view) {
        String account = accountInput.getText().toString().trim();
        String accountName = accountNameInput.getText().toString().trim();
        String money = amountInput.getText().toString().trim();
        if (ToastUtils.isEmpty(money)) {
            ToastUtils.show(this, getString(R.string.tx_value_info_prompt));
            return;
        }
        int value;
        try {
            // Only whole numbers parse. "150.5" falls to 0 and is rejected as below 100, so a
            // request only goes out for an integer amount of at least 100 with both name and
            // account filled in.
            value = Integer.parseInt(money);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 100) {
            ToastUtils.show(this, getString(R.string.tx_value_info_prompts));
            return;
        }
        if (ToastUtils.isEmpty(accountName)) {
            ToastUtils.show(this, getString(R.string.tx_account_name_prompt));
            return;
        }
        if (ToastUtils.isEmpty(account)) {
            ToastUtils.show(this, getString(R.string.tx_account_info_prompt));
            return;
        }
        // The account and name are saved right after the request is sent, whatever the server
        // answers, and onCreate prefills them next time.
        submitWithdraw(money, account, accountName);

        //在本地记录支付宝账号
        SharedPreferences.Editor editor = getSharedPreferences("zhifubaozhanghao", MODE_PRIVATE).edit();
        editor.putString("accountname", accountName);
        editor.putString("account", account);
        editor.apply();
    }

    /**
     * Sends a payout with pay_type fixed to "1". It counts as success only when what == 0 and data
     * is present, and then shows a single confirmation dialog.
     */
    private void submitWithdraw(String money, String account, String accountName) {
        final Dialog loadingDialog = DialogHelper.showLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("money", money);
        params.put("pay_type", "1");
        params.put("pay_num", account);
        params.put("pay_name", accountName);
        new HttpRequest(this, "/api.php/Turnover/withdraw", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what == 0 && msg.getData().getString("data") != null) {
                    new DialogHelper(Setting_Account_Activity.this).showThreeButtonDialog(1, null, null,
                            getString(R.string.sure), null, getString(R.string.account_tixian_suc),
                            new DialogHelper.OnDialogChoiceListener() {
                                @Override
                                public void onChoice(int which) {
                                    // Choice 2 clears the amount and reloads user info, which
                                    // updates earnings and the cap. Any other choice leaves the
                                    // screen as it is.
                                    if (which == 2) {
                                        amountInput.setText("");
                                        UserApi.refreshUserInfo(Setting_Account_Activity.this);
                                    }
                                }
                            });
                }
            }
        });
    }

    // ---------------- 返回 ----------------

    /**
     * 已输入充值金额时确认是否放弃
     */
    private void confirmExit() {
        // Asks for confirmation only when the recharge panel is shown and an amount has been
        // typed. In every other case the screen exits at once.
        if (rechargePanel.getVisibility() == View.VISIBLE && !moneyInput.getText().toString().equals("")) {
            new DialogHelper(this).showThreeButtonDialog(2, null, getString(R.string.cancel), getString(R.string.sure), null,
                    getString(R.string.are_you_sure_to_giveup_to_rechange), new DialogHelper.OnDialogChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            if (which == 2) {
                                exitWithAnimation();
                            }
                        }
                    });
        } else {
            exitWithAnimation();
        }
    }

    /**
     * super is not called, so a back press always goes through confirmExit, and exitWithAnimation
     * does the closing.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("我的账户");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // 两种支付方式互斥，默认支付宝，再按用户可用的支付方式调整
        CompoundButton.OnCheckedChangeListener payListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Only a check unchecks the other button. That uncheck fires this listener with
                // isChecked false, which does nothing, so the two buttons do not recurse.
                if (isChecked) {
                    (button == alipayButton ? wechatButton : alipayButton).setChecked(false);
                }
            }
        };
        alipayButton.setOnCheckedChangeListener(payListener);
        wechatButton.setOnCheckedChangeListener(payListener);
        // Alipay is checked as the default before updatePayOptions gets the chance to adjust the
        // options.
        alipayButton.setChecked(true);
        AppHelper.updatePayOptions(this, null);

        //读取本地保存的支付宝账号和姓名
        SharedPreferences sp = getSharedPreferences("zhifubaozhanghao", MODE_PRIVATE);
        String savedName = sp.getString("accountname", "");
        String savedAccount = sp.getString("account", "");
        // The saved pair is restored only when both the name and the account are non-empty.
        if (!ToastUtils.isEmpty(savedName) && !ToastUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
            accountNameInput.setText(savedName);
        }
        amountInput.addTextChangedListener(amountWatcher);

        // Passing null is harmless because neither click handler reads its view.
        if ("1".equals(getIntent().getStringExtra("qianbao"))) {
            onWithdrawClick(null);
        } else {
            onRechargeClick(null);
        }
        // Cached info is shown immediately. The refresh result arrives later through the
        // "login_suc" handler.
        showUserInfo();
        UserApi.refreshUserInfo(this);
    }
}
