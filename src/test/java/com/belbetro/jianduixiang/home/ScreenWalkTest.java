/*
 * Walks the home screen's five bottom tabs on a small phone and collects every control a finger
 * could not reach. For each tab, real down/up touch events are dispatched at the tab button's
 * centre. The test then waits for the tab's list to load and recursively checks every visible
 * clickable view that has a listener. The hit test in topmostClickable follows Android's touch
 * dispatch, scanning children from last to first. Faults from all tabs are gathered into one list,
 * so a single failure reports every problem at once.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.AppTestSupport.pump;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The way in from the start on a phone of 360 x 740 dp: the app opens the main screen, each bottom tab is touched,
 * and every control a tab shows must have a size, lie on the screen (or in a list or pager that scrolls it in) and
 * be the view a finger on its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest {
    /**
     * Every controller opened is added here so tearDown can end it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        // Walks backward so a screen opened over another is paused, stopped and destroyed before
        // the one beneath it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    @Test
    public void everyTabsControlsCanBeTouched() {
        AppTestSupport.registerAndLogin(AppTestSupport.newPhone(), "pw123456");
        ActivityController<HomeActivity> home = HomeTestSupport.openHome();
        screens.add(home);
        View window = home.get().getWindow().getDecorView();
        int[] tabs = {R.id.home_tab_1, R.id.home_tab_2, R.id.home_tab_3, R.id.home_tab_4, R.id.home_tab_5};
        List<String> faults = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            touch(window, home.get().findViewById(tabs[i]));
            // The fragment tag uses the zero-based loop index, so touching tabs[0] must show the
            // fragment tagged "home_tab_0".
            Fragment tab = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_" + i);
            assertTrue("tab " + i + " not shown by a touch", tab.isVisible());
            pump(() -> listFilled(tab.getView()), 3000); // the tab's first page arrives (some stay empty)
            // After the list wait, which returns either way, 500 ms more of looper time lets
            // layout and posted work finish before positions are measured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            check(window, tab.getView(), faults);
        }
        // Faults are joined by newlines so the failure message lists every tab's problem together.
        if (!faults.isEmpty()) fail(String.join("\n", faults));
    }

    /** A finger's tap at the centre of v, on the window. */
    private static void touch(View window, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Centre in window coordinates: a view at (40, 1200) sized 200 x 100 gives (140, 1250).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        HomeTestSupport.wait(350); // xUtils drops a tap within 300 ms of the one before
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t; the UP's eventTime of t + 50 makes a 50 ms press.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper lets click handlers posted by the view run before the tab is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a line for each shown control under v that is 0 px, off the screen, or covered at its centre. */
    private static void check(View window, View v, List<String> faults) {
        // The return comes before the recursion, so an invisible or gone view hides its whole
        // subtree from the check.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only clickable views with a listener are measured, but containers that fail this test
        // are still recursed into below.
        if (v.isClickable() && v.hasOnClickListeners()) {
            String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
            int[] at = new int[2];
            v.getLocationInWindow(at);
            int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
            Rect shown = new Rect();
            // seen is false when the view is fully clipped or when its centre falls outside the
            // part left visible.
            boolean seen = v.getGlobalVisibleRect(shown) && shown.contains(x, y);
            // Zero size is tested first, so a 0 px view never reaches the position or covering
            // checks.
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name + " is " + v.getWidth() + " x " + v.getHeight() + " px");
            } else if (!seen && !scrolledIn(v)) {
                faults.add(name + " lies off the screen at " + x + "," + y);
            } else if (seen) {
                View hit = topmostClickable(window, x, y);
                // A hit that is v itself, a descendant of v or an ancestor of v counts as reaching
                // it, so a clickable row around a clickable button passes.
                if (hit != v && !within(hit, v) && !within(v, hit)) faults.add(name + " is covered by " + hit);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(window, ((ViewGroup) v).getChildAt(i), faults);
        }
    }

    /** True when a list shown under v has rows. */
    private static boolean listFilled(View v) {
        // The list must be a shown RecyclerView whose adapter reports at least one item; a list
        // with no adapter yet counts as empty.
        View list = AppTestSupport.find(v, x -> x instanceof RecyclerView && x.isShown() && ((RecyclerView) x).getAdapter() != null
                && ((RecyclerView) x).getAdapter().getItemCount() > 0);
        return list != null;
    }

    /** True when a list, pager or scroll view holds v, so a swipe brings it in. */
    private static boolean scrolledIn(View v) {
        // Climbs parents until the parent is no longer a View, which ends the walk at the top of
        // the hierarchy.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof HorizontalScrollView
                    || p instanceof RecyclerView || p instanceof AbsListView || p instanceof ViewPager) return true;
        }
        return false;
    }

    /**
     * True only when parent is a strict ancestor of v; v itself does not count, and a null v gives
     * false.
     */
    private static boolean within(View v, View parent) {
        for (Object p = v == null ? null : v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) return true;
        }
        return false;
    }

    /** The view a touch at (x, y) goes to first: the topmost shown clickable one there. */
    private static View topmostClickable(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Bounds are half-open: a view at x 0 with width 100 covers 0 to 99, so x = 100 belongs to
        // its neighbour.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Later children are drawn on top, so they are tried first and the first hit wins.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View hit = topmostClickable(((ViewGroup) v).getChildAt(i), x, y);
                if (hit != null) return hit;
            }
        }
        // A non-clickable view with no clickable child at the point returns null, so the parent's
        // loop goes on to earlier siblings and finally the parent itself.
        return v.isClickable() ? v : null;
    }
}
