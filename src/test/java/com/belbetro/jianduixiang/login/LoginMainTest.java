/*
 * Robolectric tests for the login entry screen. They cover accepting the agreement on first run,
 * which stores the flag and loads the server's city list into CityDao; opening the agreement page
 * in WebViewActivity; asking for the agreement before a WeChat login that cannot start; and
 * stopping the scrolling picture columns when the screen is destroyed. Each test starts through
 * start(), which raises the stub server before building the activity. Frames stay paused for the
 * whole run, and tearDown closes whatever controller is still held.
 */
package com.belbetro.jianduixiang.login;

import static com.belbetro.jianduixiang.login.LoginTestSupport.agreedBefore;
import static com.belbetro.jianduixiang.login.LoginTestSupport.awaitDialog;
import static com.belbetro.jianduixiang.login.LoginTestSupport.awaitToast;
import static com.belbetro.jianduixiang.login.LoginTestSupport.click;
import static com.belbetro.jianduixiang.login.LoginTestSupport.nextStarted;
import static com.belbetro.jianduixiang.login.LoginTestSupport.pump;
import static com.belbetro.jianduixiang.login.LoginTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.activity.login.Login_Main_Activity;
import com.belbetro.jianduixiang.db.City;
import com.belbetro.jianduixiang.db.CityDao;
import com.belbetro.jianduixiang.utils.SpUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The login entry screen (agreement on first run, the agreement pages, WeChat login). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.umeng"})
public class LoginMainTest {
    private ActivityController<Login_Main_Activity> controller;

    @After
    public void tearDown() {
        // The column test destroys and nulls the controller itself, so this guard avoids
        // destroying it twice.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * The login screen's picture columns scroll without end; with Robolectric's running choreographer every
     * scroll's redraw moves the clock on, so the main looper would never be idle. Frames wait for the clock here
     * (LoginTestSupport.pump moves it on).
     */
    @Before
    public void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private Login_Main_Activity start() {
        // The stub server is started before setup, so requests made while the activity is being
        // created can reach it.
        AppTestSupport.server();
        controller = Robolectric.buildActivity(Login_Main_Activity.class).setup();
        return controller.get();
    }

    @Test
    public void firstRunAgreementIsAcceptedThenCitiesAreFetchedAndTheAgreementCanBeRead() {
        Login_Main_Activity main = start();

        // On a first run the agreement dialog appears on its own, and its button2 is the accept
        // button.
        click(awaitDialog(R.id.button2), R.id.button2, "同意并继续");

        // A stored "1" under jdx_yinsixieyi records acceptance, where "0" is the default.
        assertEquals("1", SpUtils.get(main, "jdx_yinsixieyi", "0"));
        // The city list the server holds lands in the t_city table.
        int cities = AppTestSupport.call("global/citylistnew").getAsJsonArray().size();
        CityDao dao = new CityDao(main);
        // pump advances the clock until the table holds exactly as many rows as the server list,
        // giving up after 15000.
        assertTrue(pump(() -> dao.queryAll() != null && dao.queryAll().size() == cities, 15000));
        List<City> saved = dao.query(null, "city=?", new String[]{"石家庄"}, null, null, null, null);
        assertEquals("河北", saved.get(0).getProvince());
        assertEquals("S", saved.get(0).getCname());

        tap(main, R.id.main_xieyi1);
        Intent page = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("示例App用户协议", web.titleText.getText().toString());
        WebView view = web.findViewById(R.id.webview);
        // The page URL is built from the jdx.server system property plus the article path.
        assertEquals(System.getProperty("jdx.server") + "/api.php/Global/article/id/6", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void weChatLoginAsksForTheAgreementAndWithoutWeChatSaysSo() {
        // The agreement is marked as already accepted, so no first-run dialog gets in the way.
        agreedBefore();
        Login_Main_Activity main = start();
        CheckBox agree = main.findViewById(R.id.cb_daskdj);
        // The checkbox starts unchecked. Accepting the dialog raised by the WeChat tap must check
        // it.
        assertTrue(!agree.isChecked());

        tap(main, R.id.main_wxlogin);
        click(awaitDialog(R.id.button2), R.id.button2, "同意");

        assertTrue(agree.isChecked());
        // The Robolectric environment has no WeChat installed, so the login ends in this toast and
        // no activity is started.
        awaitToast("检测到您尚未安装微信，请确认后再试");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void closingTheScreenStopsEveryPictureColumn() {
        agreedBefore();
        Login_Main_Activity main = start();
        ViewGroup container = main.findViewById(R.id.lldojnguyas);
        // One ListView is taken from each child of the container, and exactly three are expected.
        ListView[] columns = new ListView[container.getChildCount()];
        for (int i = 0; i < columns.length; i++) columns[i] = container.getChildAt(i).findViewById(R.id.container);
        assertEquals(3, columns.length);
        // Waits until every column has laid out rows, since "none" marks an empty column.
        assertTrue("columns shown", pump(() -> !Arrays.asList(scrolled(columns)).contains("none"), 5000));
        String[] still = scrolled(columns);
        // Passes only when each column's position differs from the snapshot, which proves that all
        // three are moving.
        assertTrue("columns scroll", pump(() -> {
            String[] now = scrolled(columns);
            for (int i = 0; i < now.length; i++) if (now[i].equals(still[i])) return false;
            return true;
        }, 5000));

        // The snapshot is taken after destroy, and a further second of clock time must leave every
        // column where it was.
        controller.pause().stop().destroy();
        controller = null;
        String[] closed = scrolled(columns);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(closed), Arrays.asList(scrolled(columns)));
    }

    /** Each column's first shown row and its offset. */
    private static String[] scrolled(ListView[] columns) {
        // Records "position:top" for the first visible row, or "none" when a column has no
        // children yet.
        String[] at = new String[columns.length];
        for (int i = 0; i < columns.length; i++)
            at[i] = columns[i].getChildCount() == 0 ? "none" : columns[i].getFirstVisiblePosition() + ":" + columns[i].getChildAt(0).getTop();
        return at;
    }
}
