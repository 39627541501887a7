/*
 * Collects a withdrawal request (amount, account and account name), checks it locally and then
 * posts it to /api.php/Turnover/withdraw. The available amount is the user's freeze_money scaled
 * by the service charge proportion and shown with two decimals. A text watcher enforces it while
 * typing by clearing any larger amount. Account and name are saved to the zhifubaozhanghao
 * preferences on each submit that passes the checks and are restored on the next open. The
 * activity registers under the tixian group so that confirming the success dialog refreshes user
 * info and asks BaseActivity to finish that group. A popup opened from the tip icon shows the
 * service charge.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ScreenUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_accounts_tx2)
public class Account_TiXian_Activity extends BaseActivity {

    @ViewInject(R.id.tv_account_balance) private TextView balanceText;
    @ViewInject(R.id.edit_value) private EditText amountInput;
    @ViewInject(R.id.edit_account) private EditText accountInput;
    @ViewInject(R.id.edit_accountname) private EditText accountNameInput;
    @ViewInject(R.id.tishi) private ImageView tipIcon;

    //余额
    private float balance = 0f;

    private PopupWindow popupWindow;

    /**
     * An unparsable freeze_money leaves balance at 0, which skips the scaling and shows 0.00:
     * "0.0" + "00" becomes "0.000", cut to "0.00".
     */
    private void initBalance() {
        UserInfo user = getUser2();
        if (user != null) {
            try {
                balance = Float.parseFloat(user.getFreeze_money());
            } catch (Exception e) {}
            //按手续费比例计算可提现金额
            if (balance > 0) {
                // For example, 200 frozen with a proportion of 0.9 gives 180.
                balance = balance * user.getService_charge_proportion();
            }

            //让余额显示两位小数
            String val = balance + "00";
            // Appending "00" ensures at least two digits after the point before cutting there:
            // 12.5 becomes "12.500" and then "12.50"; 3.0 becomes "3.00".
            val = val.substring(0, val.indexOf(".") + 3);
            balanceText.setText("￥" + val);
        }
        // The watcher is attached even when there is no user; balance then stays 0 and any
        // positive amount is rejected while typing.
        amountInput.addTextChangedListener(amountWatcher);
    }

    //监听输入金额
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text and text that does not parse as a number are ignored here and left for
            // the submit check.
            if (!s.toString().equals("")) {
                float money;
                try {
                    money = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                if (money > balance) {
                    ToastUtil.show(Account_TiXian_Activity.this, getString(R.string.tixian_money_wrong_prompt));
                    // Clearing the field fires this watcher again with empty text, which returns
                    // without another toast.
                    amountInput.setText("");
                }
            }
        }
    };

    private void submitWithdraw() {
        final Dialog loadingDialog = DialogUtil.createLoadingDialog(this, null, false);
        RequestParams params1 = new RequestParams();
        params1.put("ucode", getUcode2());
        // Amount, account and name are sent trimmed as typed; pay_type is always "1" here.
        params1.put("money", amountInput.getText().toString().trim());
        params1.put("pay_type", "1");
        params1.put("pay_num", accountInput.getText().toString().trim());
        params1.put("pay_name", accountNameInput.getText().toString().trim());

        new HttpRequest(this, "/api.php/Turnover/withdraw", params1, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                loadingDialog.dismiss();
                // The success dialog appears only when what == 0 and data is non-null; otherwise
                // only the loading dialog closes.
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String data = bundle.getString("data");
                    if (data != null) {
                        new DialogUtil(Account_TiXian_Activity.this).showDialog(
                                1,
                                null,
                                null,
                                getString(R.string.sure),
                                null,
                                getString(R.string.account_tixian_suc),
                                new DialogUtil.DialogClickListener() {
                                    @Override
                                    public void onClick(int btn) {
                                        // Button index 2 refreshes user info and finishes the
                                        // activities registered under tixian, which include this
                                        // one.
                                        if (btn == 2) {
                                            //刷新用户数据
                                            UserUtil.refreshUserInfo(Account_TiXian_Activity.this);

                                            //结束标记为提现的activity
                                            BaseActivity.finishActivities("tixian");
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    @Event(2131296475)
    private void onSubmitClick(View view) {
        // Checks run in order and stop at the first failure: amount present, amount numeric,
        // amount at least 100, then name, then account.
        String account = accountInput.getText().toString().trim();
        String accountname = accountNameInput.getText().toString().trim();
        String money = amountInput.getText().toString().trim();
        if (ToastUtil.isEmpty(money)) {
            ToastUtil.show(this, getString(R.string.tx_value_info_prompt));
            return;
        }
        float value;
        try {
            value = Float.parseFloat(money);
        } catch (NumberFormatException e) {
            ToastUtil.show(this, getString(R.string.tx_value_info_prompt));
            return;
        }
        // For example, 99.99 is rejected with its own message, while 100 passes.
        if (value < 100) {
            ToastUtil.show(this, getString(R.string.tx_value_info_prompts));
            return;
        }
        if (ToastUtil.isEmpty(accountname)) {
            ToastUtil.show(this, getString(R.string.tx_account_name_prompt));
            return;
        }
        if (ToastUtil.isEmpty(account)) {
            ToastUtil.show(this, getString(R.string.tx_account_info_prompt));
            return;

        }

        // The request is asynchronous, so the account and name below are saved whenever the checks
        // pass, whatever the server later answers.
        submitWithdraw();

        //在本地记录支付宝账号
        SharedPreferences.Editor editor = getSharedPreferences("zhifubaozhanghao", MODE_PRIVATE).edit();
        editor.putString("accountname",accountname);
        editor.putString("account",account);
        editor.commit();
    }

    @Event(R.id.tishi)
    private void onTipClick(View view) {
        // Only the icon's vertical position is used: the popup opens 50 px from the left and 50 px
        // below the icon's top.
        int[] location = new int[2];
        tipIcon.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        LogUtil.debug("dizhi","x="+x);
        LogUtil.debug("dizhi","y="+y);
        LogUtil.debug("dizhi","w / 3*2="+ScreenUtil.getScreenWidth(this)/3*2);
        popupWindow.showAtLocation(tipIcon, Gravity.TOP | Gravity.LEFT, 50, location[1]+50);
    }

    /**
     * Builds the tip popup once; onTipClick only shows it, so this must run in onCreate before any
     * tap.
     */
    private void initPopup() {
        popupWindow = new PopupWindow(this);
        int w = ScreenUtil.getScreenWidth(this);
        int h = ScreenUtil.getScreenHeight(this);

        // Two thirds of the screen width, with the division done first: a 1080 px screen gives 360
        // * 2 = 720.
        popupWindow.setWidth(w/3*2);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true); //设置popupWindow可获得焦点
        popupWindow.setTouchable(true); //设置popupWindow可触摸
        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true); //设置非popupWindow区域可触摸
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow_view = inflater.inflate(R.layout.pop_dialog, null);
        //设置手续费
        TextView newTidaka=(TextView)popupWindow_view.findViewById(R.id.service_charge);
        // Reads currentUser from BaseActivity, not the getUser2 result used in initBalance.
        newTidaka.setText(currentUser.getService_charge());

        // Tapping this view inside the popup closes it.
        popupWindow_view.findViewById(R.id.lin_car_empty2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(popupWindow_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("提现");
        //加入activity列表用于在提现完成后结束
        BaseActivity.addActivity("tixian",this);
        // Computes and shows the available amount and attaches the amount watcher before the saved
        // account is restored.
        initBalance();

        //读取本地保存的支付宝账号和姓名
        SharedPreferences sharedPreferences = getSharedPreferences("zhifubaozhanghao", MODE_PRIVATE);
        String accountnamelin = sharedPreferences.getString("accountname","");
        String zhanghaolin = sharedPreferences.getString("account","");
        // Saved values are restored only when both name and account are non-empty.
        if(!ToastUtil.isEmpty(accountnamelin) && !ToastUtil.isEmpty(zhanghaolin))
        {
            accountInput.setText(zhanghaolin);
            accountNameInput.setText(accountnamelin);
        }

        //初始化弹窗
        initPopup();
        enableSlideBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
