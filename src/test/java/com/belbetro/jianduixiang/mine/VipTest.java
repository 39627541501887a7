/*
 * Covers three ways into the membership page and what a purchase leaves behind. orders() collects
 * one user's orders from the stub server's store, and the wallet tests use it too. The purchase
 * test opens the page with a type extra and waits for the price grid. It then pays from the dialog
 * and checks the stored order, the user's vipdengji on the server and the signed-in user held by
 * CommParam. The other two tests only check that another screen leads to the page: the message
 * filter checkbox, and a tap on a row of the who-likes-me list.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.as;
import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.Message_Setting_Activity;
import com.belbetro.jianduixiang.activity.mine.Mine_LoveMeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_VIPActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Buying a membership goes to Alipay, which does not pay here, so the order stays unpaid and no VIP is given. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * Holds whichever screen a test opened last, and tearDown destroys only that one. A test that
     * opens two screens must therefore close the first itself.
     */
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Keeps the stored orders whose uid is the given user's, in the order the store yields them.
     */
    static List<JsonObject> orders(JsonObject u) {
        return store(st -> st.orders.values().stream().filter(o -> Store.str(o, "uid").equals(uid(u))).collect(Collectors.toList()));
    }

    @Test
    public void membershipPurchaseStaysUnpaid() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        ActivityController<Mine_VIPActivity> c = MineTestSupport.open(Mine_VIPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mine_VIPActivity.class).putExtra("type", "6"));
        controller = c;
        GridView prices = c.get().findViewById(R.id.gv_vip);
        // The three price rows must be loaded before the buy button is tapped.
        await("prices shown", () -> prices.getAdapter().getCount() == 3);

        tap(c.get().findViewById(R.id.tequan_kaitong));
        MineTestSupport.dialog().findViewById(R.id.button2).performClick(); // pay with Alipay
        await("payment refused", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        List<JsonObject> mine = orders(me);
        assertEquals(1, mine.size());
        assertEquals("0", Store.str(mine.get(0), "status"));
        // The order's type matches the extra the page was opened with, and pay_type "1" is what
        // the dialog's button2 produced.
        assertEquals("6", Store.str(mine.get(0), "type"));
        assertEquals("1", Store.str(mine.get(0), "pay_type"));
        // A failed payment changes neither the server's vipdengji nor the local user's getIs_vip2.
        assertEquals("0", store(st -> Store.str(st.users.get(uid(me)), "vipdengji")));
        assertFalse(CommParam.getInstance().getUser().getIs_vip2());
    }

    @Test
    public void aUserWithoutPrivacyTickingTheMessageFilterSeesTheVipOffers() {
        MineTestSupport.loginMe("阿强", "男");
        ActivityController<Message_Setting_Activity> s = MineTestSupport.open(Message_Setting_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Message_Setting_Activity.class));
        controller = s;
        s.get().findViewById(R.id.cb_guolv).performClick();
        Intent next = MineTestSupport.next(s.get());
        // Destroyed here because controller is about to point at the VIP page, and tearDown would
        // no longer reach this screen.
        s.pause().stop().destroy();

        ActivityController<Mine_VIPActivity> c = MineTestSupport.open(Mine_VIPActivity.class, next);
        controller = c;
        GridView prices = c.get().findViewById(R.id.gv_vip);
        // The adapter is checked for null first because the condition may be polled before the
        // grid has one.
        await("prices shown", () -> prices.getAdapter() != null && prices.getAdapter().getCount() > 0);
    }

    @Test
    public void aNonMemberTappingWhoLikesHerIsSentToTheVipPage() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        // Her collection_add with my uid as rid is what puts her in my who-likes-me list.
        as(her, "Resources/collection_add", "rid", uid(me));
        ActivityController<Mine_LoveMeActivity> c = MineTestSupport.open(Mine_LoveMeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mine_LoveMeActivity.class));
        controller = c;
        // The list lives in the fragment held by the activity's xhwFragment field, not in the
        // activity's own layout.
        Fragment f = MineTestSupport.field(c.get(), "xhwFragment");
        RecyclerView list = f.getView().findViewById(R.id.recyclerview);
        await("who likes me", () -> list.getAdapter().getItemCount() == 2);

        MineTestSupport.row(list, 0).findViewById(R.id.iv_header).performClick();
        Intent next = MineTestSupport.next(c.get());
        assertEquals(Mine_VIPActivity.class.getName(), next.getComponent().getClassName());
        // The intent that opens the VIP page must carry a type extra, as the purchase test's
        // intent does.
        assertTrue(next.hasExtra("type"));
    }
}
