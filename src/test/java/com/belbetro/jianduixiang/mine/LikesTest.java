/*
 * Drives the likes screen against the stub server: each test seeds likes, balances or blocks
 * through the server and its store first, and only then opens Mine_LoveMeActivity through list. It
 * then reads the fragments' lists, dialogs and toasts. The one controller is created by the first
 * list call and reused by later calls in the same test, so both fragments belong to one screen.
 * tearDown winds it down.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.as;
import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.row;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_LoveMeActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_Account_Activity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Who liked me and whom I liked, and the super-like with a gift from the second list. */
@RunWith(RobolectricTestRunner.class)
public class LikesTest {
    /**
     * Null until list first runs; a test that never calls list leaves it null, which tearDown
     * checks for.
     */
    private ActivityController<Mine_LoveMeActivity> controller;

    @After
    public void tearDown() {
        // Walks the screen back through pause, stop and destroy so nothing from one test keeps
        // running into the next.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Opens the screen on the first call only, then returns the RecyclerView of the fragment held
     * in the screen's private field of that name; later calls reuse the open screen.
     */
    RecyclerView list(String fragment) {
        if (controller == null)
            controller = MineTestSupport.open(Mine_LoveMeActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mine_LoveMeActivity.class));
        // The fragment is looked up by field name, so the name must match the screen's field
        // exactly or field throws IllegalStateException.
        Fragment f = MineTestSupport.field(controller.get(), fragment);
        // A fragment's view exists only after it is created, so the lookup waits for it rather
        // than dereferencing null.
        await(fragment + " shown", () -> f.getView() != null);
        return f.getView().findViewById(R.id.recyclerview);
    }

    /** Names in the list's rows (the last row is the footer). */
    static List<String> names(RecyclerView list) {
        // Stops one short of the item count because the adapter's last item is the footer: a count
        // of 3 gives the names of rows 0 and 1.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++)
            out.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        return out;
    }

    /**
     * Sets u's balance in the store, then saves u's fresh userinfo/my reply as the device's login,
     * so the app starts from the new balance as well as the server.
     */
    static void setMoney(JsonObject u, String money) {
        store(st -> {
            st.users.get(uid(u)).addProperty("money", money);
            return null;
        });
        AppTestSupport.saveLogin(AppTestSupport.call("userinfo/my", "ucode", u.get("ucode").getAsString()).getAsJsonObject(), "pw123456");
    }

    @Test
    public void whoLikesMeAndWhomILike() {
        // The three others like or are liked before the screen opens, so its first load already
        // holds them.
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject a = MineTestSupport.other("小美", "女"), b = MineTestSupport.other("小丽", "女"), c = MineTestSupport.other("小芳", "女");
        as(me, "Resources/collection_add", "rid", uid(a));
        as(b, "Resources/collection_add", "rid", uid(me));
        as(c, "Resources/collection_add", "rid", uid(me));

        RecyclerView likesMe = list("xhwFragment");
        // Three items are the two who liked me plus the footer.
        await("who likes me", () -> likesMe.getAdapter().getItemCount() == 3);
        // c liked me after b, so c's row comes first.
        assertEquals(List.of("小芳", "小丽"), names(likesMe)); // newest first
        // The screen records how many like me (2, the footer left out) in SpUtils under lovemenum.
        assertEquals(2, (int) com.belbetro.jianduixiang.utils.SpUtils.get(controller.get(), "lovemenum", 0));

        RecyclerView iLike = list("wxhFragment");
        await("whom I like", () -> iLike.getAdapter().getItemCount() == 2);
        assertEquals(List.of("小美"), names(iLike));
    }

    @Test
    public void superLikeWithAGiftIsPaidFromTheBalance() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject a = MineTestSupport.other("小美", "女");
        as(me, "Resources/collection_add", "rid", uid(a));
        setMoney(me, "30.00");

        RecyclerView iLike = list("wxhFragment");
        await("whom I like", () -> iLike.getAdapter().getItemCount() == 2);
        // The button in the only liked row opens the gift dialog.
        row(iLike, 0).findViewById(R.id.tv_xihuan).performClick();
        Dialog gifts = MineTestSupport.dialog();
        TextView send = gifts.findViewById(R.id.regards_tv_send);
        // With 30.00 and a first gift of 10.00, the send button offers the super-like rather than
        // a top-up.
        assertEquals("超级喜欢Ta", send.getText().toString()); // the first gift (10.00) is within the balance
        send.performClick();
        await("sent", () -> "超级喜欢成功".equals(ShadowToast.getTextOfLatestToast()));
        // 30.00 minus the 10.00 gift leaves 20.00 in the store.
        assertEquals("20.00", store(st -> Store.str(st.users.get(uid(me)), "money")));
        // An empty string from orElse means no like row to a was found; a row with super_like "1"
        // is the one marked.
        assertEquals("1", store(st -> st.likes.stream().filter(l -> Store.str(l, "to_uid").equals(uid(a)))
                .map(l -> Store.str(l, "super_like")).findFirst().orElse("")));
    }

    @Test
    public void superLikeBeyondTheBalanceLeadsToTopUp() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject a = MineTestSupport.other("小美", "女");
        as(me, "Resources/collection_add", "rid", uid(a));
        setMoney(me, "5.00");

        RecyclerView iLike = list("wxhFragment");
        await("whom I like", () -> iLike.getAdapter().getItemCount() == 2);
        row(iLike, 0).findViewById(R.id.tv_xihuan).performClick();
        TextView send = MineTestSupport.dialog().findViewById(R.id.regards_tv_send);
        // With 5.00 the first gift costs more than the balance, so the send button turns into a
        // top-up.
        assertEquals("充值", send.getText().toString());
        send.performClick();
        assertEquals(Setting_Account_Activity.class.getName(), MineTestSupport.next(controller.get()).getComponent().getClassName());
        // Following the top-up leaves no super-liked row to a in the store.
        assertFalse(store(st -> st.likes.stream().anyMatch(l -> Store.str(l, "super_like").equals("1") && Store.str(l, "to_uid").equals(uid(a)))));
        // asked directly, the server refuses too
        try {
            // Asks the server directly, bypassing the dialog; the test expects as to throw
            // IllegalStateException carrying the server's refusal.
            as(me, "Userinfo/super_like", "rid", uid(a), "sid", "201");
            // AssertionError is not caught by the IllegalStateException handler below, so reaching
            // this line fails the test.
            throw new AssertionError("super-like without the money");
        } catch (IllegalStateException e) {
            assertEquals(true, e.getMessage().contains("余额不足"));
        }
    }

    @Test
    public void longPressBlocksWithoutOpeningTheVipPage() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject b = MineTestSupport.other("小丽", "女");
        as(b, "Resources/collection_add", "rid", uid(me));

        RecyclerView likesMe = list("xhwFragment");
        await("who likes me", () -> likesMe.getAdapter().getItemCount() == 2);
        View item = row(likesMe, 0).findViewById(R.id.my);
        // One press time serves both events, so the up event belongs to the same gesture as the
        // down.
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Advances the looper clock past the long-press timeout, 200 ms to spare, so the pending
        // long-press check fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        item.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        // Runs what the up event posted, such as the dialog, before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog ask = MineTestSupport.dialog();
        // A plain long press opens no other screen, only the question dialog.
        assertNull(shadowOf(controller.get()).getNextStartedActivity()); // a non-member's long press only asks
        ask.findViewById(R.id.button2).performClick(); // 是
        // After the block the list holds only the footer.
        await("blocked", () -> likesMe.getAdapter().getItemCount() == 1);
        assertEquals(1, (int) store(st -> st.blacks.size()));
    }
}
