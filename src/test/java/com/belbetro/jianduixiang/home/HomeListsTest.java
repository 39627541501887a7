/*
 * Checks the three lists opened from the feed's header buttons: newcomers, verified members and
 * featured. Each test first seeds users on the server, then openFromHeader logs a man in, opens
 * the feed, clicks a button in the feed's first row, and builds the activity that click started.
 * Every screen built goes into screens. tearDown destroys them in reverse order after each test,
 * so no activity outlives its test. Nicknames get a numeric suffix from unique, so assertions pick
 * out this run's users even when the server holds others from earlier tests.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.Home_H_ExamineActivity;
import com.belbetro.jianduixiang.activity.home.Home_H_JinXuan_Activity;
import com.belbetro.jianduixiang.activity.home.Home_H_XinRen_Activity;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** The home feed's header buttons open the newcomers, verified members and featured lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeTestSupport.PHONE)
public class HomeListsTest {
    /**
     * Owned by this test instance; openFromHeader and HomeTestSupport.openFeed add to it, and
     * tearDown empties it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so the location property is cleared and the
        // activities are destroyed before the next test starts.
        HomeTestSupport.close(screens);
    }

    /** Logs in a man, opens the feed and taps header button `button`; returns the screen it opens. */
    <T extends Activity> T openFromHeader(int button, Class<T> cls) {
        String city = HomeTestSupport.newCity();
        HomeTestSupport.loginMan(city);
        Fragment tab = HomeTestSupport.openFeed(screens, city);
        RecyclerView feed = tab.getView().findViewById(R.id.recyclerview_nearby);
        // Row 0 of the feed holds the header buttons; row() scrolls it in and lays it out, so
        // findViewById can reach the button before it is clicked.
        HomeTestSupport.row(feed, 0).findViewById(button).performClick();
        // open waits for the intent the click started and asserts that it targets cls before
        // building the activity, so the click must come first.
        ActivityController<T> screen = HomeTestSupport.open(tab.getActivity(), cls);
        screens.add(screen);
        return screen.get();
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerview_nearby);
    }

    static String unique(String name) {
        // The suffix is the nanosecond clock modulo 1000000, so it lies in 0 to 999999; two names
        // made in the same statement differ in their prefix, so a clash of suffixes between them
        // is harmless.
        return name + System.nanoTime() % 1000000;
    }

    @Test
    public void newcomersNewestFirstWithTheirSignUpTime() {
        String earlier = unique("早到"), latest = unique("新来");
        HomeTestSupport.woman(earlier, "26", "北京", "", "");
        JsonObject newest = HomeTestSupport.woman(latest, "24", "北京", "", "");
        // Only cards 0 and 1 are asserted below, so this user's absence is implied by those
        // positions rather than checked directly.
        HomeTestSupport.user("sex", "男", "age", "30", "nick_name", unique("同性"), "city", "北京"); // not for a man's list

        Home_H_XinRen_Activity screen = openFromHeader(R.id.header_bg3, Home_H_XinRen_Activity.class);
        RecyclerView list = list(screen);
        // Cards are fetched again after the wait, because the adapter's contents may change while
        // the await polls.
        await("newcomers", () -> HomeFeedTest.cards(list).size() >= 2);
        List<TC_Item3> cards = HomeFeedTest.cards(list);
        // latest was registered after earlier, so newest-first ordering puts it at index 0.
        assertEquals(latest, cards.get(0).getNack_name());
        assertEquals(earlier, cards.get(1).getNack_name());
        TextView signedUp = HomeTestSupport.row(list, 0).findViewById(R.id.shouye_shijian);
        // The time shown in row 0 must equal, character for character, the create_time string the
        // server returned when she registered.
        assertEquals(newest.get("create_time").getAsString(), signedUp.getText().toString());
    }

    @Test
    public void verifiedMembersOnly() {
        String verified = unique("已认证"), other = unique("未认证");
        JsonObject her = HomeTestSupport.user("sex", "女", "age", "27", "nick_name", verified, "city", "北京");
        // Sets examine to "2" directly in her resources record on the server state; the lambda
        // returns null only because store needs a value.
        HomeTestSupport.store(st -> { // verified by the server's review
            st.users.get(AppTestSupport.uid(her)).getAsJsonObject("resources").addProperty("examine", "2");
            return null;
        });
        HomeTestSupport.woman(other, "27", "北京", "", "");

        Home_H_ExamineActivity screen = openFromHeader(R.id.header_bg4, Home_H_ExamineActivity.class);
        RecyclerView list = list(screen);
        // The wait is for more than one adapter item; only then are the name views read.
        await("verified members", () -> list.getAdapter().getItemCount() > 1);
        // texts skips rows without a tv_examine_name view, so names holds only member rows and
        // index 0 is the first of them.
        List<String> names = HomeTestSupport.texts(list, R.id.tv_examine_name);
        assertEquals(verified, names.get(0));
        assertFalse(names.contains(other));
    }

    @Test
    public void featuredAreTheLikedMostLikedFirst() {
        String most = unique("最受欢迎"), once = unique("有人喜欢"), none = unique("无人问津");
        JsonObject a = HomeTestSupport.woman(most, "29", "北京", "", "");
        JsonObject b = HomeTestSupport.woman(once, "29", "北京", "", "");
        HomeTestSupport.woman(none, "29", "北京", "", "");
        // Four different men like a and one man likes b, so the counts are 4, 1 and 0 for most,
        // once and none.
        for (int i = 0; i < 4; i++) like(HomeTestSupport.user("sex", "男", "age", "30", "nick_name", "粉丝" + i), a);
        like(HomeTestSupport.user("sex", "男", "age", "30", "nick_name", "粉丝"), b);

        Home_H_JinXuan_Activity screen = openFromHeader(R.id.header_bg1, Home_H_JinXuan_Activity.class);
        RecyclerView list = list(screen);
        await("featured", () -> !HomeFeedTest.cards(list).isEmpty());
        List<String> names = new ArrayList<>();
        for (TC_Item3 c : HomeFeedTest.cards(list)) names.add(c.getNack_name());
        assertTrue(names.contains(most) && names.contains(once));
        // indexOf gives -1 for a missing name, but both names are asserted present just above, so
        // this compares real positions.
        assertTrue(names.indexOf(most) < names.indexOf(once));
        assertFalse(names.contains(none));
    }

    /** fan likes her, as the app's like button asks the server. */
    static void like(JsonObject fan, JsonObject her) {
        // Sends the server's collection_add call with the fan's ucode and her uid as rid, the same
        // pair the app sends.
        AppTestSupport.call("Resources/collection_add", "ucode", fan.get("ucode").getAsString(), "rid", her.get("uid").getAsString());
    }
}
