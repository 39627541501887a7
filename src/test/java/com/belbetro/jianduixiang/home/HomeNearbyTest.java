/*
 * Drives the nearby screen. It seeds two women in the man's city at different longitudes and one
 * woman in another city who likes him. It opens the screen from the feed's second header button
 * and lets the LocationService that the screen started report the fix. The test then checks the
 * liked-you banner, that the nearer woman is the top card with her distance, and that the like and
 * pass buttons record type "1" and "2" on the server. Each removes one card, until the empty-state
 * view shows. likeOf reads the server's likes directly, so each outcome is checked where it is
 * stored, not only on screen.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.Home_H_FuJin_Activity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.view.fujin.ItemTouchHelperCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The nearby cards, located by the Baidu stand-in; a right swipe likes, a left one passes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeTestSupport.PHONE)
public class HomeNearbyTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        HomeTestSupport.close(screens);
    }

    /** The card on top of the deck (the last one laid out). */
    static View topCard(RecyclerView deck) {
        // Lets 100 ms pass on the main looper first, so animations and layout settle before the
        // child is picked.
        HomeTestSupport.idle();
        // With no children the index is -1, and getChildAt then gives null.
        return deck.getChildAt(deck.getChildCount() - 1);
    }

    /** The kind of the asker's last like or pass on her ("1" like, "2" pass), "" for none. */
    static String likeOf(String uid, JsonObject her) {
        // Matches on the asker's uid and her uid, and returns the type of the first such record in
        // the store's order, or "" when there is none.
        return HomeTestSupport.store(st -> st.likes.stream()
                .filter(l -> Store.str(l, "uid").equals(uid) && Store.str(l, "to_uid").equals(her.get("uid").getAsString()))
                .map(l -> Store.str(l, "type")).findFirst().orElse(""));
    }

    @Test
    public void nearestOnTopLikeThenPass() {
        String city = HomeTestSupport.newCity();
        String uid = HomeTestSupport.loginMan(city).get("uid").getAsString();
        JsonObject near = HomeTestSupport.woman("近处的她", "26", city, "30.0", "120.01");
        // At latitude 30 a degree of longitude is about 111.32 × cos 30° ≈ 96.4 km, so near (0.01°
        // east of the man at 120.0) is about 0.96 km away and far (0.2° east) about 19.3 km.
        JsonObject far = HomeTestSupport.woman("远处的她", "27", city, "30.0", "120.2");
        // She is in another city with no position, so she is not among the two cards, yet her like
        // still reaches the man.
        JsonObject fan = HomeTestSupport.woman("爱慕者", "25", "别的城市", "", "");
        // The liked record is the logged-in man's, read from the server's users by his uid.
        HomeListsTest.like(fan, HomeTestSupport.store(st -> st.users.get(uid)));

        // the feed's second header button, then the system runs the LocationService the screen starts
        Fragment tab = HomeTestSupport.openFeed(screens, city);
        HomeTestSupport.row(tab.getView().findViewById(R.id.recyclerview_nearby), 0).findViewById(R.id.header_bg2).performClick();
        ActivityController<Home_H_FuJin_Activity> screen = HomeTestSupport.open(tab.getActivity(), Home_H_FuJin_Activity.class);
        screens.add(screen);
        Home_H_FuJin_Activity nearby = screen.get();
        // Only after this does the screen receive its fix and load the cards.
        HomeTestSupport.runStartedLocationService();
        RecyclerView deck = nearby.findViewById(R.id.recyclerview);
        // Exactly two items: near and far; the fan from another city must not be counted.
        await("cards", () -> deck.getAdapter().getItemCount() == 2);

        // who liked me, and the nearest card on top with its distance
        assertEquals("1人喜欢了你", ((TextView) nearby.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("[爱慕者] 刚喜欢了你", ((TextView) nearby.findViewById(R.id.tv_content)).getText().toString());
        View top = topCard(deck);
        assertEquals("近处的她", ((TextView) top.findViewById(R.id.tv_name)).getText().toString());
        // 0.96Km is the distance traced above for near: 0.01° of longitude at latitude 30.
        assertTrue(((TextView) top.findViewById(R.id.tv_info)).getText().toString().endsWith("0.96Km"));

        // the like button swipes her to the right: liked
        top.findViewById(R.id.fj_xihuan).performClick();
        await("liked", () -> likeOf(uid, near).equals("1"));
        // The liked card must leave the adapter before the next top card is read.
        await("next card", () -> deck.getAdapter().getItemCount() == 1);
        await("like's reply handled", () -> !ItemTouchHelperCallback.isAnimating); // the deck takes no swipe before it
        top = topCard(deck);
        assertEquals("远处的她", ((TextView) top.findViewById(R.id.tv_name)).getText().toString());

        // the pass button swipes her to the left: passed; nobody is left nearby
        top.findViewById(R.id.fj_pingbi).performClick();
        await("passed", () -> likeOf(uid, far).equals("2"));
        // Both conditions are needed: an empty adapter and the ll_dwsb view shown for an empty
        // deck.
        await("deck empty", () -> deck.getAdapter().getItemCount() == 0 && nearby.findViewById(R.id.ll_dwsb).getVisibility() == View.VISIBLE);
    }
}
