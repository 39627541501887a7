/*
 * Exercises the daily sign-in screen against sign records written straight into the server's signs
 * map. loginSigned stores a last date and a day count for a newly logged-in man, then opens the
 * feed; from there either the daily dialog or the feed's sign-in button leads to the sign-in
 * screen. shown records each screen and waits for the reward grid's adapter, which marks its data
 * as loaded. Tests compare the streak text, the sign button's image resource, toasts and the
 * server records before and after signing in or exchanging days. uid is set by loginSigned and
 * read by sign and keys, so those need loginSigned first.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.Home_QianDaoActivity;
import com.belbetro.jianduixiang.activity.home.Home_QianDaoDHActivity;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The daily sign-in with its streak, and exchanging streak days for rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeTestSupport.PHONE)
public class HomeSignInTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by loginSigned; sign() and keys() look up the server records under it.
     */
    private String uid;

    @After
    public void tearDown() {
        HomeTestSupport.close(screens);
    }

    /** Logs a man in whose sign-ins on the server end on `last` with `count` days to spend. */
    Fragment loginSigned(LocalDate last, int count) {
        String city = HomeTestSupport.newCity();
        uid = HomeTestSupport.loginMan(city).get("uid").getAsString();
        // Replaces any sign record for uid; last is written as yyyy-MM-dd by LocalDate.toString,
        // and the put's return value only satisfies store's return type.
        HomeTestSupport.store(st -> {
            JsonObject sign = new JsonObject();
            sign.addProperty("last", last.toString());
            sign.addProperty("count", count);
            return st.signs.put(uid, sign);
        });
        // The feed opens after the record is written, so the screens it leads to load this streak.
        return HomeTestSupport.openFeed(screens, city);
    }

    /** Taps the feed's sign-in button; returns the sign-in screen with its data in. */
    Home_QianDaoActivity openSignIn(Fragment tab) {
        HomeTestSupport.tap(tab.getView().findViewById(R.id.ll_sign_in));
        return shown(HomeTestSupport.open(tab.getActivity(), Home_QianDaoActivity.class));
    }

    Home_QianDaoActivity shown(ActivityController<Home_QianDaoActivity> screen) {
        screens.add(screen);
        // A non-null grid adapter is the sign that the screen has received its data, so callers
        // may read the streak text right away.
        await("sign-in data", () -> ((GridView) screen.get().findViewById(R.id.gridview)).getAdapter() != null);
        return screen.get();
    }

    static String streakText(Home_QianDaoActivity s) {
        return ((TextView) s.findViewById(R.id.tv_content_lianxu)).getText().toString();
    }

    static int signButtonImage(Home_QianDaoActivity s) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which tells the
        // signed and unsigned button images apart.
        return shadowOf(((ImageView) s.findViewById(R.id.tv_qiandao)).getDrawable()).getCreatedFromResId();
    }

    /** Taps reward row i of the grid. */
    static void tapReward(Home_QianDaoActivity s, int i) {
        GridView grid = s.findViewById(R.id.gridview);
        // Builds a fresh row view with getView and passes position i as both the position and the
        // id, as a real grid click would for these rows.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    JsonObject sign() {
        // deepCopy gives a snapshot, so later changes to the server's record do not alter what the
        // test holds.
        return HomeTestSupport.store(st -> st.signs.get(uid).deepCopy());
    }

    String keys() {
        // keys() may be an empty string, which is why the caller prefixes "0" before parsing.
        return HomeTestSupport.store(st -> Store.str(st.users.get(uid), "key"));
    }

    @Test
    public void signInFromTheDailyDialogCarriesTheStreakOn() {
        // Last signed yesterday with 2 days, so signing today should raise the streak to 3.
        Fragment tab = loginSigned(LocalDate.now().minusDays(1), 2);

        // once the feed is in, the main screen asks to sign in today; "去签到" opens the sign-in screen
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is the one the main screen shows once the feed is in; null or hidden fails
        // here.
        assertTrue(dialog != null && dialog.isShowing());
        dialog.findViewById(R.id.quqiandao).performClick();
        assertFalse(dialog.isShowing());
        Home_QianDaoActivity s = shown(HomeTestSupport.open(tab.getActivity(), Home_QianDaoActivity.class));
        assertEquals("已连续签到2天", streakText(s));
        // exchange_btn_n marks a day not yet signed; exchange_btn_s, checked after signing, marks
        // a signed day.
        assertEquals(R.mipmap.exchange_btn_n, signButtonImage(s));

        HomeTestSupport.tap(s.findViewById(R.id.tv_qiandao));
        await("signed in", () -> streakText(s).equals("已连续签到3天"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.exchange_btn_s, signButtonImage(s));
        // The server's record must now show today as the last sign-in, not only the screen.
        assertEquals(LocalDate.now().toString(), Store.str(sign(), "last"));
    }

    @Test
    public void exchangeStreakDaysForARewardAndSeeTheRecord() {
        // Signed today with 4 days, so reward 0, which costs 3 days, leaves 4 - 3 = 1.
        Home_QianDaoActivity s = openSignIn(loginSigned(LocalDate.now(), 4));
        String keysBefore = keys();

        tapReward(s, 0); // 连续签到3天，钥匙×1
        await("exchanged", () -> streakText(s).equals("已连续签到1天"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // With keys "" the parse gives 0 and one key is expected; with "5", "05" parses to 5, so 6
        // is expected.
        assertEquals(Integer.parseInt("0" + keysBefore) + 1, Integer.parseInt(keys()));

        // tv_rule opens the exchange record screen, which must list the one exchange just made.
        HomeTestSupport.tap(s.findViewById(R.id.tv_rule));
        ActivityController<Home_QianDaoDHActivity> record = HomeTestSupport.open(s, Home_QianDaoDHActivity.class);
        screens.add(record);
        XRecyclerView list = record.get().findViewById(R.id.recyclerview_data);
        await("exchange record", () -> HomeTestSupport.texts(list, R.id.tv_name).size() == 1);
        assertEquals(List.of("兑换钥匙×1"), HomeTestSupport.texts(list, R.id.tv_name));
    }

    @Test
    public void secondSignInOnADayAndTooFewDaysForARewardAreRefused() {
        // Signed today with only 1 day, so both a new sign-in and the 7-day reward must be
        // refused.
        Home_QianDaoActivity s = openSignIn(loginSigned(LocalDate.now(), 1));

        // signed today already: the screen says so and asks nothing
        assertEquals(R.mipmap.exchange_btn_s, signButtonImage(s));
        HomeTestSupport.tap(s.findViewById(R.id.tv_qiandao));
        assertEquals("已经签到啦，明天再来吧！", ShadowToast.getTextOfLatestToast());

        // a reward that needs 7 days with 1 to spend: refused, nothing spent
        tapReward(s, 1); // 连续签到7天，钥匙×3
        // The reward needs 7 days and 1 is held, so the toast names 7 - 1 = 6 missing days.
        await("refused", () -> "连续签到天数不足，还差6天".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", Store.str(sign(), "count"));
        assertEquals("已连续签到1天", streakText(s));

        // the server refuses a second sign-in too (here: the day's sign-in made elsewhere after the screen loaded)
        HomeTestSupport.store(st -> {
            // Setting last to yesterday makes the reloaded screen show the unsigned image, so a
            // tap reaches the server.
            st.signs.get(uid).addProperty("last", LocalDate.now().minusDays(1).toString());
            return null;
        });
        // openFeedTabActivity taps the feed's sign-in button again, and open builds the screen
        // that tap started.
        Home_QianDaoActivity again = shown(HomeTestSupport.open(openFeedTabActivity(), Home_QianDaoActivity.class));
        assertEquals(R.mipmap.exchange_btn_n, signButtonImage(again));
        HomeTestSupport.store(st -> {
            // Set back to today after the screen loaded, so the server sees a second sign-in on
            // the same day.
            st.signs.get(uid).addProperty("last", LocalDate.now().toString());
            return null;
        });
        HomeTestSupport.tap(again.findViewById(R.id.tv_qiandao));
        await("second sign-in refused", () -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses, the screen finishes itself, and the count stays at 1.
        assertTrue(again.isFinishing());
        assertEquals("1", Store.str(sign(), "count"));
    }

    /** Taps the feed's sign-in button again; returns the main screen it was tapped on. */
    android.app.Activity openFeedTabActivity() {
        // screens.get(0) is the HomeActivity that openFeed added first; its home tab is found by
        // the tag home_tab_0.
        Fragment tab = ((androidx.fragment.app.FragmentActivity) screens.get(0).get()).getSupportFragmentManager()
                .findFragmentByTag("home_tab_0");
        // tap waits 350 ms first, so this click is not dropped as a repeat of the earlier one.
        HomeTestSupport.tap(tab.getView().findViewById(R.id.ll_sign_in));
        return tab.getActivity();
    }
}
