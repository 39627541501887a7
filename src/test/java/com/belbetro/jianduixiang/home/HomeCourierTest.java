/*
 * Checks that the 牵手墙 card on the community square opens Home_CourierActivity, which lists mutual
 * likes with the newest first. The test seeds users in a fresh city and records likes through
 * HomeListsTest.like. It then opens the home screen on the third tab, waits for the card, taps it,
 * and reads the from and to nickname columns of the list that opens. Every opened controller goes
 * into screens so tearDown can close them all.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.home.Home_CourierActivity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.modeview.SheQu_Item3;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The community square's 牵手墙 card opens the latest matches (two users who like each other). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeTestSupport.PHONE)
public class HomeCourierTest {
    /**
     * Every opened controller is added here, and tearDown closes them through
     * HomeTestSupport.close.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        HomeTestSupport.close(screens);
    }

    @Test
    public void latestMatchesFirst() {
        String city = HomeTestSupport.newCity();
        // The nanoTime suffix keeps the nicknames unique on the shared stub server, so the name
        // assertions cannot match users from other tests.
        JsonObject me = HomeTestSupport.loginMan(city, "nick_name", "阿强" + System.nanoTime() % 100000);
        JsonObject her = HomeTestSupport.woman("阿珍" + System.nanoTime() % 100000, "26", city, "", "");
        JsonObject him = HomeTestSupport.user("sex", "男", "age", "31", "nick_name", "小李" + System.nanoTime() % 100000, "city", city);
        JsonObject she = HomeTestSupport.woman("小美" + System.nanoTime() % 100000, "27", city, "", "");
        JsonObject lonely = HomeTestSupport.woman("单相思", "27", city, "", "");
        // The order matters: the second like of a pair completes the match, and the pair completed
        // last must be listed first.
        HomeListsTest.like(her, me);
        HomeListsTest.like(me, her);     // a match: she liked first
        HomeListsTest.like(lonely, him); // not liked back: no match
        HomeListsTest.like(him, she);
        HomeListsTest.like(she, him);    // the newest match: he liked first

        ActivityController<HomeActivity> home = HomeTestSupport.openHome();
        screens.add(home);
        HomeTestSupport.tap(home.get().findViewById(R.id.home_tab_3));
        RecyclerView[] cards = new RecyclerView[1];
        // The one-element array lets the lambda keep the list it found. The wait also needs the
        // card, since the square fills after it appears.
        await("community square", () -> (cards[0] = home.get().findViewById(R.id.xlb_nmb_listview)) != null && wallRow(cards[0]) >= 0);
        HomeTestSupport.row(cards[0], wallRow(cards[0])).findViewById(R.id.ctl_item).performClick();
        ActivityController<Home_CourierActivity> wall = HomeTestSupport.open(home.get(), Home_CourierActivity.class);
        screens.add(wall);

        RecyclerView list = wall.get().findViewById(R.id.recyclerview_nearby);
        // At least three rows, because matches from other tests may also be listed; only the first
        // two rows are compared.
        await("matches", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        List<String> from = HomeTestSupport.texts(list, R.id.qianshou_nack_name), to = HomeTestSupport.texts(list, R.id.qianshou_to_nack_name);
        // The newest match comes first, and the one who liked first is in the from column: him
        // over her.
        assertEquals(List.of(name(him), name(her)), from.subList(0, 2));
        assertEquals(List.of(name(she), name(me)), to.subList(0, 2));
    }

    static String name(JsonObject u) {
        // Reads the nickname from the nested resources object that the stub user record carries.
        return u.getAsJsonObject("resources").get("nick_name").getAsString();
    }

    /** Position of the 牵手墙 card in the square's list, -1 while it is not there. */
    static int wallRow(RecyclerView cards) {
        // Returns -1 while no adapter is set, so await can poll it from the start.
        if (cards.getAdapter() == null) return -1;
        BaseRecyclerAdapter<?> a = (BaseRecyclerAdapter<?>) cards.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++)
            if (a.getItem(i) instanceof SheQu_Item3 && "牵手墙".equals(((SheQu_Item3) a.getItem(i)).getTitle())) return i;
        return -1;
    }
}
