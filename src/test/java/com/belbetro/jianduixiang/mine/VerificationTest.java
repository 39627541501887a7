/*
 * Drives the real-name screen against the stub server and checks both the screen and the server's
 * records. Each test logs in a user and opens the screen through open(), which keeps the
 * controller so tearDown can wind it down. It then reads the user's resources.examine value back
 * from the store through examine(). The first test goes from a refused ID to an order that never
 * gets paid. The second seeds a verified state on the server and cancels it from the screen.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_ShenFen_Activity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Real-name verification (ID checked on the device, then a paid check that stays unpaid here) and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * Set only by open(), so it stays null if a test fails before the screen is opened; that is
     * why tearDown checks it.
     */
    private ActivityController<Mine_ShenFen_Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    Mine_ShenFen_Activity open() {
        controller = MineTestSupport.open(Mine_ShenFen_Activity.class, new Intent(RuntimeEnvironment.getApplication(), Mine_ShenFen_Activity.class));
        return controller.get();
    }

    /**
     * Finds the user in the store by uid and returns the examine string of its resources object;
     * these tests expect "0" when nothing is verified and seed "2" for a verified user.
     */
    static String examine(JsonObject u) {
        return store(st -> Store.str(st.users.get(uid(u)).getAsJsonObject("resources"), "examine"));
    }

    @Test
    public void realNameCheckNeedsAValidIdAndStaysUnpaid() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        Mine_ShenFen_Activity a = open();
        // A freshly logged-in user starts with the 去认证 label.
        assertEquals("去认证", ((TextView) a.findViewById(R.id.tv_state)).getText().toString());
        a.findViewById(R.id.ll_shimingrenzheng).performClick();
        // The row opens a dialog, and MineTestSupport.dialog() hands it back so its name and ID
        // fields can be filled.
        Dialog d = MineTestSupport.dialog();
        ((EditText) d.findViewById(R.id.dialog_name)).setText("张强");
        ((EditText) d.findViewById(R.id.dialog_idcard)).setText("1101011990");
        // The ten-character number is refused on the device with a toast and makes no order; the
        // single order counted below comes from the second attempt.
        d.findViewById(R.id.button2).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

        ((EditText) d.findViewById(R.id.dialog_idcard)).setText("11010119900307123X");
        d.findViewById(R.id.button2).performClick();
        // The eighteen-character number ending in X passes the device check, so an order is
        // created before the payment step fails.
        await("payment refused", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Keeps only the orders whose uid is this user's.
        List<JsonObject> orders = store(st -> st.orders.values().stream().filter(o -> Store.str(o, "uid").equals(uid(me))).collect(Collectors.toList()));
        assertEquals(1, orders.size());
        assertEquals("identity", Store.str(orders.get(0), "type"));
        assertEquals("0", Store.str(orders.get(0), "status"));
        // A refused payment leaves the identity order at status "0" and the user's examine value
        // at "0".
        assertEquals("0", examine(me));
    }

    @Test
    public void aVerifiedUserCanCancelTheVerification() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        store(st -> {
            st.users.get(uid(me)).getAsJsonObject("resources").addProperty("examine", "2"); // verified before
            return null;
        });
        // Reloads the user from userinfo/my and saves it as the login with a password, so the
        // device's copy carries examine "2" before the screen opens and the label reads 点击撤销.
        AppTestSupport.saveLogin(AppTestSupport.call("userinfo/my", "ucode", me.get("ucode").getAsString()).getAsJsonObject(), "pw123456");
        Mine_ShenFen_Activity a = open();
        TextView state = a.findViewById(R.id.tv_state);
        assertEquals("点击撤销", state.getText().toString());
        a.findViewById(R.id.ll_shimingrenzheng).performClick();
        MineTestSupport.dialog().findViewById(R.id.button2).performClick(); // 撤销
        // Two separate waits: first the store's examine must return to "0", then the label must go
        // back to 去认证.
        await("cancelled on the server", () -> examine(me).equals("0"));
        await("shown as not verified", () -> state.getText().toString().equals("去认证"));
    }
}
