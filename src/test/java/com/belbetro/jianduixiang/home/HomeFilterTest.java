/*
 * Drives the feed's filter dialog and checks which cards the feed shows afterwards. The dialog has
 * an age range bar, a city row that opens Home_CityActivity, and a confirm button. openHome stores
 * the feed fragment and its list in fields, and openFilter, openCityPicker and names read those
 * fields, so openHome must run first. touchAgeBar taps the bar at a fraction of its width, and
 * shownRange parses the "(a~b)" label to read the chosen range back. One test uses a super member,
 * who may filter by city. The other uses a plain member, who is refused the city filter and whose
 * age span over 20 is rejected.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.Home_CityActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_VIPActivity;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Filtering the home feed by age and by city; the city filter is for VIP members only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeTestSupport.PHONE)
public class HomeFilterTest {
    /** A city of the server's city list that no other test puts users in. */
    static final String OTHER_CITY = "神农架";

    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Both fields are null until openHome runs.
     */
    private Fragment tab;
    private RecyclerView list;

    @After
    public void tearDown() {
        HomeTestSupport.close(screens);
    }

    /** The main screen located in city, its feed loaded. */
    void openHome(String city) {
        tab = HomeTestSupport.openFeed(screens, city);
        list = tab.getView().findViewById(R.id.recyclerview_nearby);
        // A non-empty name list means the first page has arrived, so later filters start from a
        // loaded feed.
        await("first page", () -> !names().isEmpty());
    }

    List<String> names() {
        List<String> out = new ArrayList<>();
        for (TC_Item3 c : HomeFeedTest.cards(list)) out.add(c.getNack_name());
        return out;
    }

    /** Taps the feed's filter button; returns the filter dialog. */
    Dialog openFilter() {
        HomeTestSupport.tap(tab.getView().findViewById(R.id.ll_select));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Robolectric gives a bottom-anchored floating window a navigation bar as wide as the screen; the window
        // fits none, so its first layout (where the dialog places the age bar's thumbs) is at the screen's width
        d.getWindow().setDecorFitsSystemWindows(false);
        // Idling after the change lets the dialog lay out again, so the age bar gets the real
        // width that touchAgeBar asserts.
        HomeTestSupport.idle();
        return d;
    }

    /** A finger touching the age bar at the given fraction of its width (the nearer thumb jumps there). */
    static void touchAgeBar(Dialog d, float fraction) {
        View bar = d.findViewById(R.id.seekbar_age);
        assertTrue("age bar not laid out", bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // For a bar 1000 wide, fraction 0.2 touches x 200, at half the bar's height.
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 10 ms apart make a tap, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The range the dialog shows, "(a~b)". */
    static int[] shownRange(Dialog d) {
        // A label "(18~38)" yields {18, 38}; if no range is found, the assertion fails.
        Matcher m = Pattern.compile("\\((\\d+)~(\\d+)\\)").matcher(((TextView) d.findViewById(R.id.tv_agequjian)).getText());
        assertTrue(m.find());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** Taps the dialog's city row and opens the city picker it starts; returns the picker. */
    Home_CityActivity openCityPicker(Dialog d) {
        d.findViewById(R.id.ll_chengshi).performClick();
        ActivityController<Home_CityActivity> picker = HomeTestSupport.open(tab.getActivity(), Home_CityActivity.class);
        screens.add(picker);
        return picker.get();
    }

    /** Taps city in the picker's list. */
    static void pickCity(Home_CityActivity picker, String city) {
        RecyclerView cities = picker.findViewById(R.id.recyclerView);
        // More than 300 entries means the full city list has loaded, not just its first rows.
        await("city list", () -> cities.getAdapter() != null && cities.getAdapter().getItemCount() > 300);
        for (int i = 0; i < cities.getAdapter().getItemCount(); i++) {
            TextView title = HomeTestSupport.row(cities, i).findViewById(R.id.title);
            // Rows without a title view are skipped, and contentEquals compares the text without
            // converting it to a String first.
            if (title != null && city.contentEquals(title.getText())) {
                title.performClick();
                HomeTestSupport.idle();
                return;
            }
        }
        // The loop returns on a match, so reaching this line means the city is not in the list.
        throw new AssertionError(city + " not in the city list");
    }

    @Test
    public void filterByCityThenByAge() {
        String city = HomeTestSupport.newCity();
        JsonObject me = HomeTestSupport.loginMan(city);
        HomeTestSupport.store(st -> { // a super member
            // Setting is_svip to "1" in the stub record's resources makes the user a super member,
            // which the city filter requires.
            st.users.get(AppTestSupport.uid(me)).getAsJsonObject("resources").addProperty("is_svip", "1");
            return null;
        });
        HomeTestSupport.woman("二十", "20", city, "30.0", "120.0");
        HomeTestSupport.woman("四十", "40", city, "30.0", "120.0");
        // The nanoTime suffixes keep these names unique, because other tests may also put women in
        // the other city.
        String far24 = "远方24岁" + System.nanoTime(), far40 = "远方40岁" + System.nanoTime();
        HomeTestSupport.woman(far24, "24", OTHER_CITY, "31.7", "110.6");
        HomeTestSupport.woman(far40, "40", OTHER_CITY, "31.7", "110.6");
        // the feed starts on the man's own range, 20 years around his 28
        openHome(city);
        // The woman of 40 is outside the starting range and the other two are in another city, so
        // exactly one card remains.
        assertEquals(List.of("二十"), names());

        // city only (a VIP member): picked in the city list, applied by the dialog's confirm on the own range
        Dialog d = openFilter();
        // 18 to 38 is ten years on either side of the user's 28.
        assertEquals(18, shownRange(d)[0]);
        assertEquals(38, shownRange(d)[1]);
        Home_CityActivity picker = openCityPicker(d);
        pickCity(picker, OTHER_CITY);
        // An accepted pick finishes the picker and writes the city into the dialog.
        assertTrue(picker.isFinishing());
        assertEquals(OTHER_CITY, ((TextView) d.findViewById(R.id.tv_city)).getText().toString());
        d.findViewById(R.id.tv_queding).performClick();
        await("city filter applied", () -> names().contains(far24));
        assertFalse(names().contains(far40));
        // Every card must be from the picked city, not just the expected one.
        for (TC_Item3 c : HomeFeedTest.cards(list)) assertEquals(OTHER_CITY, c.getCity());

        // age: the bar's thumbs moved to about 44 and 28 keep the woman of 40, not the one of 24
        d = openFilter();
        touchAgeBar(d, 0.5f);
        // Touching at the middle and then at a fifth moves both thumbs. The exact ages depend on
        // the bar's scale, so only bounds are checked.
        touchAgeBar(d, 0.2f);
        int[] range = shownRange(d);
        // The lower end must exclude 24, the range must include 40, and the span must stay within
        // 20 years.
        assertTrue(range[0] > 24 && range[0] <= 40 && range[1] >= 40 && range[1] - range[0] <= 20);
        d.findViewById(R.id.tv_queding).performClick();
        await("age filter applied", () -> names().contains(far40) && !names().contains(far24));

        // a hot city from the grid (sent as "成都市"): the women of 成都
        String chengdu = "成都" + System.nanoTime();
        HomeTestSupport.woman(chengdu, "40", "成都", "30.7", "104.1");
        d = openFilter();
        picker = openCityPicker(d);
        RecyclerView cities = picker.findViewById(R.id.recyclerView);
        await("city list", () -> cities.getAdapter() != null && cities.getAdapter().getItemCount() > 300);
        GridView hot = HomeTestSupport.row(cities, 0).findViewById(R.id.gv_hot_city);
        // getView builds the grid cell directly, and the click is made on its name view at index
        // 5.
        hot.getAdapter().getView(5, null, hot).findViewById(R.id.tv_name).performClick(); // 成都
        HomeTestSupport.idle();
        d.findViewById(R.id.tv_queding).performClick();
        await("hot city applied", () -> names().contains(chengdu));
    }

    @Test
    public void cityFilterIsForVipOnlyAndAgeSpanIsAtMost20() {
        String city = HomeTestSupport.newCity();
        HomeTestSupport.loginMan(city);
        HomeTestSupport.woman("她", "30", city, "30.0", "120.0");
        openHome(city);

        // a non-VIP picking a city: told so and sent to the VIP page; the picker stays, the dialog keeps the city
        Dialog d = openFilter();
        Home_CityActivity picker = openCityPicker(d);
        pickCity(picker, OTHER_CITY);
        assertEquals("非VIP用户暂不提供城市筛选", ShadowToast.getTextOfLatestToast());
        // A refused pick starts Mine_VIPActivity from the picker instead of finishing it.
        HomeTestSupport.next(picker, Mine_VIPActivity.class);
        assertFalse(picker.isFinishing());
        // The dialog still shows the home city, because the pick was refused.
        assertEquals(city, ((TextView) d.findViewById(R.id.tv_city)).getText().toString());

        // an age range wider than 20 years is refused and the dialog stays open
        touchAgeBar(d, 0.2f);
        // Touching at a fifth and then at four fifths spreads the thumbs more than 20 years apart.
        touchAgeBar(d, 0.8f);
        int[] range = shownRange(d);
        assertTrue(range[1] - range[0] > 20);
        d.findViewById(R.id.tv_queding).performClick();
        assertEquals("年龄相差不能超过20岁", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the dialog open and leaves the feed as it was.
        assertTrue(d.isShowing());
        assertEquals(List.of("她"), names());
    }
}
