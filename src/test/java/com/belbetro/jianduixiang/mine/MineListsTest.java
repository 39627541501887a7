/*
 * Checks three lists under the mine section: visitors, contact cards with their record, and the
 * key statement. Each test seeds the stub server through as and store, then opens screens with
 * start, which keeps every controller in open so tearDown can destroy them all. Screens reached by
 * a tap are read from the started intent with next and then opened with start using that same
 * intent.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.as;
import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.row;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_FangKeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_QianXianKaActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_QianXianKaListActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_YaoShi_MingXiActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

/** My visitors, contact cards and the contact record, and the key statement. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {
    /**
     * Every screen opened in a test, in opening order, so tearDown can destroy each of them.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @After
    public void tearDown() {
        // Destroys them in opening order; an empty list does nothing.
        for (ActivityController<?> c : open) c.pause().stop().destroy();
    }

    <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> controller = MineTestSupport.open(c, intent);
        open.add(controller);
        return controller.get();
    }

    <T extends Activity> T start(Class<T> c) {
        // Opens c with a bare intent that carries no extras.
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    @Test
    public void visitorsNewestFirstWithHowOftenTheyCame() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject a = MineTestSupport.other("小美", "女"), b = MineTestSupport.other("小丽", "女");
        // a visits twice and b once, so a's row should report two visits.
        as(a, "Resources/resources_view", "rid", uid(me));
        as(a, "Resources/resources_view", "rid", uid(me));
        as(b, "Resources/resources_view", "rid", uid(me));
        as(me, "Resources/resources_view", "rid", uid(me)); // my own page is no visit

        // Opened only after all visits are recorded, so its first load holds them.
        Mine_FangKeActivity page = start(Mine_FangKeActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerview_nearby);
        // Three items are a, b and the footer.
        await("visitors", () -> list.getAdapter().getItemCount() == 3); // two and the footer
        // b's visit came last, so b heads the list ahead of a.
        assertEquals("小丽", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("小美", ((TextView) row(list, 1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("看了你2次", ((TextView) row(list, 1).findViewById(R.id.tv_huoyue)).getText().toString());
        // Two visitors, not three visits: a's repeat visit is not counted again under visitCount.
        assertEquals(2, (int) SpUtils.get(page, "visitCount", 0));
    }

    @Test
    public void contactCardsCannotBeBoughtHereAndTheRecordListsShownContacts() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        // Store edits bypass the app, so the login is saved again below to carry the level and
        // contacts to the device.
        store(st -> {
            st.users.get(uid(me)).addProperty("vipdengji", 2); // a super member, who may see contacts
            st.users.get(uid(me)).addProperty("expand6", "wx_aqiang");
            st.users.get(uid(her)).addProperty("expand6", "wx_xiaomei");
            return null;
        });
        AppTestSupport.saveLogin(AppTestSupport.call("userinfo/my", "ucode", me.get("ucode").getAsString()).getAsJsonObject(), "pw123456");

        HomeActivity home = start(HomeActivity.class);
        // home_tab_5 is the tab button; the fragment it shows is tagged home_tab_4.
        tap(home.findViewById(R.id.home_tab_5));
        RecyclerView grid = home.getSupportFragmentManager().findFragmentByTag("home_tab_4").getView().findViewById(R.id.recyclerView);
        // The adapter may not be set yet when the tab opens, so the wait checks for null before
        // counting four items.
        await("grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        // Position 3 is the fourth and last item, the contact-card entry.
        View card = row(grid, 3);
        assertEquals("牵线卡", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        tap(card.findViewById(R.id.ctl_item));
        Intent next = MineTestSupport.next(home);
        assertEquals(Mine_QianXianKaActivity.class.getName(), next.getComponent().getClassName());
        Mine_QianXianKaActivity cards = start(Mine_QianXianKaActivity.class, next);
        assertEquals("剩余：0次  >", ((TextView) cards.findViewById(R.id.tv_cishu)).getText().toString());

        // buying cards: Alipay does not pay here, nothing is added
        tap(cards.findViewById(R.id.view_buy_now));
        // button2 confirms the purchase in the dialog.
        MineTestSupport.dialog().findViewById(R.id.button2).performClick();
        await("payment refused", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", store(st -> Store.str(st.users.get(uid(me)), "contact_num")));
        // orElse("none") makes a missing order fail differently from an order whose status is not
        // "0".
        assertEquals("0", store(st -> st.orders.values().stream().filter(o -> Store.str(o, "uid").equals(uid(me)))
                .map(o -> Store.str(o, "status")).findFirst().orElse("none")));

        // her contact shown to me (a super member) goes into the record
        UserApi.checkOfflineContact(cards, cards.findViewById(R.id.tv_cishu), uid(her), "wx_xiaomei");
        // Waiting for the dialog ensures checkOfflineContact has finished before the record is
        // opened.
        MineTestSupport.dialog(); // the copy-contact dialog
        // The remaining-count text opens the contact record.
        tap(cards.findViewById(R.id.tv_cishu));
        Intent record = MineTestSupport.next(cards);
        assertEquals(Mine_QianXianKaListActivity.class.getName(), record.getComponent().getClassName());
        Mine_QianXianKaListActivity list = start(Mine_QianXianKaListActivity.class, record);
        RecyclerView rows = list.findViewById(R.id.recyclerview_nearby);
        // The record lists her after her contact was shown to me.
        assertEquals("小美", ((TextView) row(rows, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void keysFromTheInviteTheProfileAndSignInRewardsAreInTheStatement() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        // Each key source is claimed straight from the server, in this order, before the statement
        // opens.
        as(me, "resources/claimKey");
        // Posted with no mine tab listening, so this share claims no key and adds no row.
        EventBus.getDefault().post("邀请", "TAG_SHARE_SUCCESS"); // no mine tab open: nothing claims it
        as(me, "commodity/receiveKey");
        // Writes a sign-in record dated today with a count of 3 under my uid.
        store(st -> { // a 3-day sign-in streak
            JsonObject sign = new JsonObject();
            sign.addProperty("last", java.time.LocalDate.now().toString());
            sign.addProperty("count", 3);
            // The lambda must return a value; put's result is what store hands back.
            return st.signs.put(uid(me), sign);
        });
        as(me, "Sign/Exchange", "sid", "1");
        // 4 is the sum of the three rows below: 1 + 1 + 2.
        assertEquals("4", store(st -> Store.str(st.users.get(uid(me)), "key")));

        Mine_YaoShi_MingXiActivity page = start(Mine_YaoShi_MingXiActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerview_nearby);
        // Three rows and the footer, one row per key source.
        await("statement", () -> list.getAdapter().getItemCount() == 4); // three rows and the footer
        // The sign-in exchange, made last, heads the statement.
        assertEquals("兑换钥匙×1", ((TextView) row(list, 0).findViewById(R.id.tv_des)).getText().toString());
        assertEquals("+1", ((TextView) row(list, 0).findViewById(R.id.tv_money)).getText().toString());
        assertEquals("邀请好友", ((TextView) row(list, 1).findViewById(R.id.tv_des)).getText().toString());
        assertEquals("+1", ((TextView) row(list, 1).findViewById(R.id.tv_money)).getText().toString());
        assertEquals("完善资料奖励", ((TextView) row(list, 2).findViewById(R.id.tv_des)).getText().toString());
        assertEquals("+2", ((TextView) row(list, 2).findViewById(R.id.tv_money)).getText().toString());
    }
}
