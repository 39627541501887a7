/*
 * Shared setup and gestures for the home tests. Accounts are registered on the server, and each
 * logged-in man is placed in a city from newCity, so lists filtered by city hold only that test's
 * users. openFeed ties the pieces together: it sets the location property, grants location, starts
 * the app through WelcomeActivity into HomeActivity, runs the LocationService the app started, and
 * pulls the list to fetch the first page. Screens are reached through open, which takes the next
 * intent an activity started and builds that activity, so the triggering click must come first.
 * close clears the property openFeed set and destroys the screens in reverse order.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.AppTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.WelcomeActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.service.LocationService;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers for the home-area tests: accounts in a city of their own, the location fix, gestures, list rows. */
final class HomeTestSupport {
    /** A common phone screen (Robolectric's default 320x470dp leaves some of these screens' lists no room). */
    static final String PHONE = "w360dp-h780dp";
    /**
     * Only changed inside the synchronized newCity, so concurrent callers never get the same
     * number.
     */
    private static int citySeq;

    private HomeTestSupport() {
    }

    /** A city no other test uses, so lists filtered by city hold only this test's users. */
    static synchronized String newCity() {
        // The third call, with a clock value ending in 12345, gives 测试3市12345; the counter alone
        // keeps names distinct within one JVM.
        return "测试" + (++citySeq) + "市" + (System.nanoTime() % 100000);
    }

    /** Logs in a man of 28 in city (at lat/lng 30,120) with the given extra profile pairs. */
    static JsonObject loginMan(String city, String... more) {
        // more is appended after the defaults as further key and value entries, so it should hold
        // an even number of strings.
        String[] profile = concat(new String[]{"sex", "男", "f_sex", "女", "age", "28", "nick_name", "我", "city", city,
                "marital_status", "未婚", "lat", "30.0", "lng", "120.0"}, more);
        // Every account gets the same password; only the phone number from newPhone differs.
        return AppTestSupport.registerAndLogin(AppTestSupport.newPhone(), "pw123456", profile);
    }

    /** Another user with a filled-in profile (not logged in on the device). */
    static JsonObject user(String... profile) {
        return AppTestSupport.register(AppTestSupport.newPhone(), "pw123456", profile);
    }

    /** A woman called name, of age, in city, at lat/lng. */
    static JsonObject woman(String name, String age, String city, String lat, String lng) {
        // Callers pass empty lat and lng for women who should have no position on the server.
        return user("sex", "女", "f_sex", "男", "age", age, "nick_name", name, "city", city, "marital_status", "未婚",
                "lat", lat, "lng", lng);
    }

    /** Runs f on the server's state, locked as the server locks it. */
    static <T> T store(Function<Store, T> f) {
        return AppTestSupport.store(f);
    }

    /** Location permissions granted and the system's location switched on. */
    static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, since the app may ask for either fine or coarse location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Switching location on in the shadowed LocationManager is what the started service finds
        // when it runs.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /**
     * Plays the system's part for the LocationService the app started: creates it and delivers the start command.
     * The Baidu stand-in then reports the fix of System property "baidu.location".
     */
    static void runStartedLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Skips other started services, each read consuming one queue entry, until a
        // LocationService intent or the end of the queue.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !LocationService.class.getName().equals(intent.getComponent().getClassName()));
        // Fails when the screen under test never started the service, which would leave it with no
        // fix.
        assertTrue("LocationService was not started", intent != null);
        // Builds the service from the app's own intent, then creates it and delivers start id 1
        // with no flags.
        Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
        // Runs the callbacks the service posted to the main looper, such as delivering the fix.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger pulling the content down by 400px and letting go (SwipeRefreshLayout's pull-to-refresh). */
    static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        // All four events share downTime t: down at y 100, moves to 300 and 500, then up at 500,
        // so a 400 px pull over 150 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** The view of row position, scrolled into sight and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Runs the scroll posted to the main looper before the forced layout below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Forces a measure and layout at the list's current size, so the holder for position
        // exists without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the position when no holder is attached for it, as happens when the list has
        // no room to show that row.
        assertTrue("row " + position + " not shown", holder != null);
        return holder.itemView;
    }

    /** Text of view id in every row that has one, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Visits every adapter position, scrolling each into sight; rows lacking a TextView with
        // id are skipped, so the result may be shorter than the item count.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i).findViewById(id);
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Starts the app as the launcher does (WelcomeActivity logs the saved account in) and opens the main screen it
     * routes to; the splash screen is closed again.
     */
    static ActivityController<HomeActivity> openHome() {
        // setup runs create, start and resume, during which WelcomeActivity logs the saved account
        // in and starts the next screen.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Waits for WelcomeActivity's started intent and asserts that it targets HomeActivity.
        Intent home = next(welcome.get(), HomeActivity.class);
        // The splash screen is torn down before home is built, so only HomeActivity stays alive.
        welcome.pause().stop().destroy();
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /**
     * The main screen (added to screens) located in city, its home tab's feed fetched by a pull on the list;
     * returns the home tab.
     */
    static Fragment openFeed(List<ActivityController<?>> screens, String city) {
        // The value has the form lat,lng,city, matching the man's 30.0 and 120.0 from loginMan.
        System.setProperty("baidu.location", "30.0,120.0," + city);
        allowLocation();
        ActivityController<HomeActivity> home = openHome();
        screens.add(home);
        runStartedLocationService();
        Fragment tab = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_0");
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview_nearby);
        // the first page comes once the chat socket is bound; a pull on the list fetches it at once
        pullDown(tab.getView().findViewById(R.id.swipeRefreshLayout));
        // Waits for at least two adapter items before handing back the tab.
        await("first page", () -> list.getAdapter().getItemCount() >= 2);
        return tab;
    }

    /** Closes the screens, last opened first, and forgets the location fix. */
    static void close(List<ActivityController<?>> screens) {
        // Cleared before the screens close, so even a failing destroy leaves no fix for the next
        // test.
        System.clearProperty("baidu.location");
        // Reverse order, so screens opened from another are destroyed before the one that opened
        // them.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        screens.clear();
    }

    /** The next screen from starts, which must be of class cls (waits for it up to 10 s). */
    static Intent next(Activity from, Class<?> cls) {
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent; the one-element array lets the lambda keep the
        // last intent it read.
        await("no screen opened from " + from.getLocalClassName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The first intent found must already be for cls; any other screen started earlier fails
        // the test here.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens the screen from started as the system would, and returns it (set up and shown). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // setup brings the new activity through create, start and resume with the intent that was
        // actually started.
        return Robolectric.buildActivity(cls, next(from, cls)).setup();
    }

    /** Lets 100 ms pass on the main looper (a frame or two: dialogs get laid out). */
    static void idle() {
        // Advances only the looper's clock, not the wall clock, so it does not satisfy tap's 300
        // ms window.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Taps a button bound by xUtils' @Event, which drops a tap within 300 ms (wall clock) of the one before. */
    static void tap(View button) {
        // 350 ms is past the 300 ms window, so the tap is not dropped; performClick must also
        // report a click listener.
        wait(350);
        assertTrue(button.performClick());
    }

    /** Lets ms pass, on the main looper's clock and on the wall clock (the user waits). */
    static void wait(int ms) {
        // The looper's clock runs posted delays, and the sleep advances the wall clock that the
        // tap filter reads.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the interruption stays visible to the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits up to 10 s for cond. */
    static void await(String what, java.util.function.BooleanSupplier cond) {
        // pump gets 10000 ms; a false result fails with what as the message.
        assertTrue(what, pump(cond, 10000));
    }

    static String[] concat(String[] a, String[] b) {
        // Result length is a.length + b.length, with a's entries first and b's after, both in
        // order.
        String[] out = new String[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
