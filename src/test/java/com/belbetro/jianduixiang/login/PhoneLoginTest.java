/*
 * Drives the phone login screen against the app's server, checking that a correct phone and
 * password open home and persist the session and the account. It also checks that blank fields, a
 * wrong password or a deleted account are refused, with no next screen started and no session
 * saved. Each test first prepares the server side (registering or deleting an account) and only
 * then calls start, so the screen is built against that state. tearDown takes whatever start built
 * through pause, stop and destroy.
 */
package com.belbetro.jianduixiang.login;

import static com.belbetro.jianduixiang.login.LoginTestSupport.awaitToast;
import static com.belbetro.jianduixiang.login.LoginTestSupport.nextStarted;
import static com.belbetro.jianduixiang.login.LoginTestSupport.pump;
import static com.belbetro.jianduixiang.login.LoginTestSupport.store;
import static com.belbetro.jianduixiang.login.LoginTestSupport.tap;
import static com.belbetro.jianduixiang.login.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.login.Login_Phone_Activity;
import com.belbetro.jianduixiang.utils.PrefsUtils;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and password, and the login's refusals. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.umeng"})
public class PhoneLoginTest {
    // Set only by start, so it stays null when a test fails before the screen is built, which is
    // why tearDown checks it.
    private ActivityController<Login_Phone_Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    // Order matters: the server and the welcome-origin state are prepared before setup() runs the
    // screen through create, start and resume, so anything the screen reads while starting is
    // already in place.
    private Login_Phone_Activity start() {
        AppTestSupport.server();
        LoginTestSupport.startedFromWelcome();
        controller = Robolectric.buildActivity(Login_Phone_Activity.class).setup();
        return controller.get();
    }

    @Test
    public void phoneAndPasswordLogInAndOpenHome() {
        String phone = AppTestSupport.newPhone();
        JsonObject user = AppTestSupport.register(phone, "pw123456", AppTestSupport.DEFAULT_PROFILE);
        Login_Phone_Activity screen = start();

        type(screen, R.id.login_et_username, phone);
        type(screen, R.id.login_et_password, "pw123456");
        tap(screen, R.id.login_btn_login);

        // nextStarted takes the next activity the screen started, so a login that never reached
        // home fails the class-name check below.
        Intent next = nextStarted(screen);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The session the server handed out is the one the app now sends, and the account is kept for next time.
        String ucode = SpUtils.get(screen, "jdx_ucode", "").toString();
        // If no user in the store matches the saved ucode, uidOf yields null and the assertion
        // fails as a plain mismatch instead of throwing inside the store callback.
        assertEquals(user.get("uid").getAsString(), store(st -> uidOf(st.byUcode(ucode))));
        // The account is kept in the "user_share" preferences file in encrypted form, so it is
        // read back through PrefsUtils.getDecrypted and not straight from the preferences.
        SharedPreferences sp = screen.getSharedPreferences("user_share", Context.MODE_PRIVATE);
        assertEquals(phone, PrefsUtils.getDecrypted(sp, "current_username"));
        assertEquals("pw123456", PrefsUtils.getDecrypted(sp, "current_pwd"));
        // audiologin reads as "0" when absent, so "1" here shows that the login wrote it.
        assertEquals("1", SpUtils.get(screen, "audiologin", "0"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        Login_Phone_Activity screen = start();

        // A phone of spaces only is treated as empty, and the password is valid, so only the phone
        // check can fire.
        type(screen, R.id.login_et_username, "   ");
        type(screen, R.id.login_et_password, "pw123456");
        tap(screen, R.id.login_btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // A fresh phone with a blank password isolates the second check.
        type(screen, R.id.login_et_username, AppTestSupport.newPhone());
        type(screen, R.id.login_et_password, "  ");
        tap(screen, R.id.login_btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // The condition is never true, so pump lets queued work run for the full 300 timeout; any
        // late request or screen change would have happened before the checks below.
        pump(() -> false, 300);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // An empty jdx_ucode shows that no session was stored.
        assertEquals("", SpUtils.get(screen, "jdx_ucode", "").toString());
    }

    @Test
    public void wrongPasswordIsToldAndNothingIsSaved() {
        String phone = AppTestSupport.newPhone();
        AppTestSupport.register(phone, "pw123456", AppTestSupport.DEFAULT_PROFILE);
        Login_Phone_Activity screen = start();

        type(screen, R.id.login_et_username, phone);
        // The account exists and only the password differs, so the refusal comes from the password
        // check and not from an unknown phone.
        type(screen, R.id.login_et_password, "pw654321");
        tap(screen, R.id.login_btn_login);

        // This refusal comes back from the server, so it is awaited, unlike the immediate
        // device-side toasts in the empty-fields test.
        awaitToast("密码错误");
        pump(() -> false, 300);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", SpUtils.get(screen, "jdx_ucode", "").toString());
        SharedPreferences sp = screen.getSharedPreferences("user_share", Context.MODE_PRIVATE);
        // The password reads back as empty, so the rejected one was not kept for next time.
        assertEquals("", PrefsUtils.getDecrypted(sp, "current_pwd"));
    }

    @Test
    public void aDeletedAccountIsRefused() {
        String phone = AppTestSupport.newPhone();
        JsonObject user = AppTestSupport.register(phone, "pw123456", AppTestSupport.DEFAULT_PROFILE);
        // The account is deleted through the server call with its own ucode before the screen
        // starts, so the login meets a phone whose account is gone.
        AppTestSupport.call("global/delUser", "ucode", user.get("ucode").getAsString());
        Login_Phone_Activity screen = start();

        type(screen, R.id.login_et_username, phone);
        type(screen, R.id.login_et_password, "pw123456");
        tap(screen, R.id.login_btn_login);

        awaitToast("该账号已注销");
        pump(() -> false, 300);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", SpUtils.get(screen, "jdx_ucode", "").toString());
    }

    // Tolerates null so that a missing user turns into a failed comparison rather than an
    // exception.
    private static String uidOf(JsonObject u) {
        return u == null ? null : u.get("uid").getAsString();
    }
}
