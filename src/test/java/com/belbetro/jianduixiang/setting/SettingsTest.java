/*
 * Robolectric tests drive the settings screen against the stub server store reached through
 * MineTestSupport. They cover logging out through the confirm dialog, and the version check before
 * and after the store offers a newer build. They also cover two switches whose values are read
 * back from the store's user record. Each test logs a user in first, then opens the screen with
 * open(), which keeps the controller so tearDown can destroy it; the update test destroys its
 * first screen itself before opening a second.
 */
package com.belbetro.jianduixiang.setting;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.login.Login_Main_Activity;
import com.belbetro.jianduixiang.activity.setting.Setting_MainActivity;
import com.belbetro.jianduixiang.mine.MineTestSupport;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings hub: log out, check for a new version, the push and recommendation switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Controller of the screen opened last by open(); since open() overwrites it, a test that
     * opens a second screen must destroy the first itself.
     */
    private ActivityController<Setting_MainActivity> controller;

    @After
    public void tearDown() {
        // Runs after every test, so the 9.0.0 set by the update test does not stay in the store
        // for the tests after it.
        store(st -> st.latestVersion = "2.7.3.6");
        // Null when a test failed before open(); the controller is driven through pause, stop and
        // destroy in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
    }

    Setting_MainActivity open() {
        controller = MineTestSupport.open(Setting_MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), Setting_MainActivity.class));
        return controller.get();
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        MineTestSupport.loginMe("阿强", "男");
        Setting_MainActivity a = open();
        tap(a.findViewById(R.id.logout_lin));
        Dialog confirm = MineTestSupport.dialog();
        // This first tap only shows the dialog; the log-out happens on button2 below.
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.dialog_showmessage)).getText().toString());
        confirm.findViewById(R.id.button2).performClick();

        // The log-out is checked by its effects: login is the next activity, the session code is
        // emptied, the audio login flag is 0, the in-memory user is gone and the screen finishes.
        // The default "x" makes a missing key fail rather than match.
        Intent next = MineTestSupport.next(a);
        assertEquals(Login_Main_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SpUtils.get(a, "jdx_ucode", "x"));
        assertEquals("0", SpUtils.get(a, "audiologin", "x"));
        assertNull(CommParam.getInstance().getUser());
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkForUpdatesTellsWhetherANewerVersionIsOffered() {
        MineTestSupport.loginMe("阿强", "男");
        Setting_MainActivity a = open();
        TextView version = a.findViewById(R.id.tv_isnew);
        // settle lets the version request finish; with no newer version on offer, the label shows
        // the installed version prefixed by "V ".
        MineTestSupport.settle();
        assertTrue(version.getText().toString().startsWith("V "));
        tap(a.findViewById(R.id.update_lin));
        assertEquals("当前已是最新版本", ((TextView) MineTestSupport.dialog().findViewById(R.id.dialog_showmessage)).getText().toString());
        // Destroyed here because open() below replaces controller, and tearDown would only reach
        // the second screen.
        controller.pause().stop().destroy();

        // With a higher version on offer, the fresh screen's label changes once its request
        // returns, so the check polls with await.
        store(st -> st.latestVersion = "9.0.0");
        TextView again = open().findViewById(R.id.tv_isnew);
        await("new version found", () -> again.getText().toString().equals("发现新版本"));
    }

    @Test
    public void switchesAreKeptOnTheServer() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        Setting_MainActivity a = open();
        // push for new matches: off for a new account, switched on
        android.widget.CheckBox push = a.findViewById(R.id.duixiang_push_notify);
        // A new account starts with push off, so one tap turns it on, stored by the server as "1".
        assertEquals(false, push.isChecked());
        tap(push);
        // store(...) reads the stub server's user record on each poll, so this waits for the
        // switch's request itself, not for the checkbox.
        await("push on, on the server", () -> "1".equals(store(st -> Store.str(st.users.get(uid(me)), "msg_duixiang"))));
        // personalised recommendation switched off: kept on the device and on the server
        tap(a.findViewById(R.id.gexinghuatuijian));
        // Switching recommendation off is stored as "2", both in the server's msg_gexing and under
        // the device's jdx_gexinghuatuijian key.
        await("recommendation off on the server", () -> "2".equals(store(st -> Store.str(st.users.get(uid(me)), "msg_gexing"))));
        assertEquals("2", SpUtils.get(a, "jdx_gexinghuatuijian", ""));
    }
}
