/*
 * Robolectric tests that drive the wallet screen from the Mine tab against the stub store. The
 * recharge test checks that a 50 recharge creates one unpaid Alipay order and leaves the balance
 * at 0.00. The withdrawal test seeds 200.00 of frozen earnings and checks the 190.00 cap, the 100
 * minimum, and the payout record written after a successful withdrawal. tearDown destroys the
 * wallet before the home screen.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_Account_Activity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The wallet. A recharge goes to Alipay, which does not pay here; a withdrawal is capped by the earnings after the fee. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private ActivityController<HomeActivity> home;
    private ActivityController<Setting_Account_Activity> wallet;

    @After
    public void tearDown() {
        if (wallet != null) wallet.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
    }

    /** Mine tab → 我的账户. */
    Setting_Account_Activity openWallet() {
        // home_tab_5 is tapped, but its fragment is looked up under the tag "home_tab_4". The
        // opened intent must target the wallet before the wallet is built from it.
        home = MineTestSupport.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        tap(home.get().findViewById(R.id.home_tab_5));
        View tab = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_4").getView();
        tap(tab.findViewById(R.id.my_account));
        Intent next = MineTestSupport.next(home.get());
        assertEquals(Setting_Account_Activity.class.getName(), next.getComponent().getClassName());
        wallet = MineTestSupport.open(Setting_Account_Activity.class, next);
        return wallet.get();
    }

    @Test
    public void rechargeByAlipayStaysUnpaidAndTheBalanceDoesNotGrow() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        Setting_Account_Activity a = openWallet();
        // No "qianbao" extra is passed, so the wallet opens on the recharge panel.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_recharge).getVisibility());
        assertEquals("0.00", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());

        ((EditText) a.findViewById(R.id.edit_money)).setText("50");
        tap(a.findViewById(R.id.bt_recharge));
        // Alipay does not pay in this environment, so the flow ends in the failure toast.
        await("payment refused", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // The order exists but keeps status "0", with the amount formatted as "50.00" and pay type
        // "1". Neither the stored money nor the shown money changes.
        List<JsonObject> orders = VipTest.orders(me);
        assertEquals(1, orders.size());
        assertEquals("recharge", Store.str(orders.get(0), "type"));
        assertEquals("50.00", Store.str(orders.get(0), "money"));
        assertEquals("0", Store.str(orders.get(0), "status"));
        assertEquals("1", Store.str(orders.get(0), "pay_type"));
        assertEquals("0.00", store(st -> Store.str(st.users.get(uid(me)), "money")));
        assertEquals("0.00", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void withdrawalIsCappedByTheEarningsAfterTheFee() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        store(st -> {
            // The earnings are seeded in the store, and the relogin makes the client's cached user
            // carry them.
            st.users.get(uid(me)).addProperty("freeze_money", "200.00"); // earnings from gifts received
            return null;
        });
        MineOverviewTest.relogin(me);
        Setting_Account_Activity a = openWallet();
        tap(a.findViewById(R.id.lin_withdraw));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_withdraw).getVisibility());
        // 200.00 times the fee proportion gives the 190.00 shown, as computed in showUserInfo.
        assertEquals("￥190.00", ((TextView) a.findViewById(R.id.tv_account_balance)).getText().toString());

        EditText amount = a.findViewById(R.id.edit_value);
        // The watcher rejects 191 as soon as it is typed and empties the field.
        amount.setText("191"); // more than 200 × 0.95
        assertEquals("提现金额有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", amount.getText().toString());
        // 99 is under the cap, so the watcher keeps it, but the submit check's 100 minimum rejects
        // it.
        amount.setText("99");
        tap(a.findViewById(R.id.bt_withdraw));
        assertEquals("提现金额不能少于100元", ShadowToast.getTextOfLatestToast());

        // 190 equals the cap exactly, and the watcher only rejects amounts strictly above it.
        amount.setText("190");
        ((EditText) a.findViewById(R.id.edit_account)).setText("13800000000");
        ((EditText) a.findViewById(R.id.edit_accountname)).setText("王强");
        tap(a.findViewById(R.id.bt_withdraw));
        // Confirming the success dialog takes choice 2, which clears the amount and reloads user
        // info.
        MineTestSupport.dialog().findViewById(R.id.button2).performClick(); // 确定
        // After the payout the store's frozen earnings are 0.00. The first keyLog entry holds the
        // account and name sent, and the cap falls to ￥0.00.
        await("earnings refreshed", () -> "0.00".equals(((TextView) a.findViewById(R.id.tv_money2)).getText().toString()));
        assertEquals("0.00", store(st -> Store.str(st.users.get(uid(me)), "freeze_money")));
        JsonObject payout = store(st -> st.keyLog.get(uid(me)).get(0));
        assertEquals("13800000000", Store.str(payout, "pay_num"));
        assertEquals("王强", Store.str(payout, "pay_name"));
        assertEquals("￥0.00", ((TextView) a.findViewById(R.id.tv_account_balance)).getText().toString());
    }
}
