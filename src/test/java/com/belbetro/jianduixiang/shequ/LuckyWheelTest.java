/*
 * Drives the lucky-wheel screen inside Robolectric and checks each result against the stub
 * server's own records, which are read back over plain HTTP. openWheel keeps one HomeActivity
 * across calls but replaces any earlier wheel screen, so a second call gives the same user a fresh
 * wheel. The test spins once and waits for the server to record the spin. It then checks the hour
 * rule twice: once on the same screen, where the server refuses, and once on a reopened screen,
 * which refuses from the record it loaded.
 */
package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.shequ.ShequTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_CJ2_Activity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The lucky wheel from the community tab, once an hour. */
@RunWith(RobolectricTestRunner.class)
public class LuckyWheelTest {
    /**
     * Null until the first openWheel call; kept so tearDown can destroy it.
     */
    private ActivityController<HomeActivity> home;
    /**
     * Only the latest wheel is held; openWheel destroys the one before.
     */
    private ActivityController<SheQu_CJ2_Activity> wheel;

    @After
    public void tearDown() {
        // The wheel is torn down before home, the screen that started it.
        if (wheel != null) wheel.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
    }

    /** Opens the main screen on the community tab and taps its draw button; returns the wheel it opens. */
    SheQu_CJ2_Activity openWheel() {
        // Only the first call builds the home screen and switches tab; later calls tap draw again
        // on the same tab.
        if (home == null) {
            home = ShequTestSupport.open(HomeActivity.class, new Intent());
            ShequTestSupport.click(home.get().findViewById(R.id.home_tab_3));
        }
        Fragment tab = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_2");
        ShequTestSupport.click(tab.getView().findViewById(R.id.draw));
        Intent next = ShequTestSupport.next(home.get(), SheQu_CJ2_Activity.class);
        // Destroys the earlier wheel so only one wheel screen is alive at a time.
        if (wheel != null) wheel.pause().stop().destroy();
        wheel = ShequTestSupport.open(SheQu_CJ2_Activity.class, next);
        return wheel.get();
    }

    static void tapCentre(SheQu_CJ2_Activity a) {
        GridView grid = a.findViewById(R.id.lucky_gridview);
        // Position 4 of the nine cells is the middle of the 3×3 grid, where the centre button
        // sits; no view is passed, only position and id.
        grid.performItemClick(null, 4, 4);
    }

    @Test
    public void spinOnceThenTheHourRuleRefuses() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");

        SheQu_CJ2_Activity a = openWheel();
        // eight prizes around the centre button
        assertEquals(9, ((GridView) a.findViewById(R.id.lucky_gridview)).getAdapter().getCount());
        tapCentre(a);
        // Waiting until the server holds exactly one record proves the spin reached it before the
        // animation is run.
        await("spun", () -> records(me).size() == 1);
        // the wheel turns, slows down and stops on the prize the server drew
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        String won = records(me).get(0).getAsJsonObject().get("text").getAsString();
        String shown = ShequTestSupport.dialogMessage();
        // Only the no-prize text is shown bare; any other prize is wrapped in the congratulation
        // sentence.
        assertEquals(won.equals("谢谢参与") ? "谢谢参与" : "恭喜抽中" + won + ",请到会员服务页面查看", shown);
        // a key prize is credited at once
        assertEquals(won.startsWith("钥匙×") ? won.substring(3) : "0",
                ShequTestSupport.store(st -> Store.str(st.users.get(ShequTestSupport.uid(me)), "key")));
        ShequTestSupport.dismissDialog();

        // a second spin on the same screen: the server refuses it within the hour
        tapCentre(a);
        // The refusal arrives as a toast, and the record count below stays at 1.
        await("refused", () -> "两次抽奖需间隔1小时噢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, records(me).size());

        // opened again: the wheel shows the record and refuses before asking the server
        SheQu_CJ2_Activity again = openWheel();
        // One child per record shows that the reopened screen loaded the earlier spin.
        assertEquals(1, ((android.widget.LinearLayout) again.findViewById(R.id.ll_scroll)).getChildCount());
        tapCentre(again);
        // A dialog rather than the server's toast, with the count still 1, shows that no request
        // was made.
        assertEquals("两次抽奖需间隔1小时噢", ShequTestSupport.dialogMessage());
        assertEquals(1, records(me).size());
    }

    /** The user's spins as the wheel's record list (top-level "params" of Luckydraw/get_Prizes_ps). */
    static JsonArray records(JsonObject me) {
        // Posts only the ucode; the reply's top-level "params" array holds one object per spin,
        // newest not assumed.
        String reply = raw("Luckydraw/get_Prizes_ps", "ucode=" + me.get("ucode").getAsString());
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("params");
    }

    /**
     * Calls the stub server directly, without the app's client; the form body is written as given,
     * in UTF-8.
     */
    static String raw(String path, String form) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + AppTestSupport.server().port()
                    + "/api.php/" + path).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.getOutputStream().write(form.getBytes("UTF-8"));
            return new String(con.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            // Any I/O failure becomes unchecked so the test fails without declaring checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }
}
