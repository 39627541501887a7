package com.belbetro.jianduixiang.hudong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Helpers for the interactive-tab tests: accounts, the chat socket service, a clock-advancing pump. */
final class HuDongTestSupport {
    static final String PW = "pw123456";

    private HuDongTestSupport() {
    }

    /**
     * Logs in a man (the default profile) on the device; the app counts as started normally (what WelcomeActivity
     * records), else every screen takes itself for restored after the process was killed and leaves.
     */
    static JsonObject loginMan() {
        CrashReporter.getInstance().setMode(2);
        return AppTestSupport.registerAndLogin(AppTestSupport.newPhone(), PW);
    }

    /** Another user, a woman called name (not logged in on the device); the profile with its ucode. */
    static JsonObject woman(String name) {
        JsonObject u = AppTestSupport.register(AppTestSupport.newPhone(), PW, "sex", "女", "f_sex", "男", "age", "25",
                "city", "北京", "marital_status", "未婚");
        AppTestSupport.call("userinfo/edit_info", "ucode", ucode(u), "nack_name", name);
        return u;
    }

    static String ucode(JsonObject u) {
        return u.get("ucode").getAsString();
    }

    static String uid(JsonObject u) {
        return u.get("uid").getAsString();
    }

    /** Runs f on the server's state, locked as the server locks it. */
    static <T> T store(Function<Store, T> f) {
        Store st = AppTestSupport.server().store;
        synchronized (st) {
            return f.apply(st);
        }
    }

    static void grantCameraAndMic() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Plays the system's part for the chat service: creates MessageService (it connects to the stand-in's
     * WebSocket and logs in with the saved ucode) and hands its binder to whoever binds it; waits for the login.
     */
    static ServiceController<MessageService> startChatService() {
        MessageService.isLoggedIn = false;
        ServiceController<MessageService> c = Robolectric.buildService(MessageService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                c.get().onBind(null));
        assertTrue("chat socket login", advance(() -> MessageService.isLoggedIn, 10000));
        return c;
    }

    /** Runs the main looper's clock forward 100 ms at a time (letting replies arrive) until cond holds. */
    static boolean advance(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    static void await(String what, BooleanSupplier cond) {
        assertTrue(what, advance(cond, 10000));
    }

    /** The main screen, switched to the interactive tab (its bottom-bar button clicked). */
    static ActivityController<HomeActivity> openHuDongTab() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(c.get().findViewById(R.id.home_tab_2));
        return c;
    }

    /** The interactive tab's view on the main screen. */
    static View tab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("home_tab_1").getView();
    }

    static void click(View v) {
        assertTrue("not clickable: " + v, v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
