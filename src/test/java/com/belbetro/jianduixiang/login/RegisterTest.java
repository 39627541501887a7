/*
 * Exercises the registration screen in its three modes, chosen by the "type" extra: registering a
 * new phone, resetting a forgotten password, and binding a phone to the logged-in account. Every
 * success path runs two steps in order. requestSmsCode answers the picture-code dialog and waits
 * for the SMS, then submit enters the code and password and taps submit. The server's store then
 * shows the new account, the new password or the bound phone. The refusal tests cover device-side
 * checks for a short phone or a missing code, and the server's answers for a registered phone or a
 * wrong code.
 */
package com.belbetro.jianduixiang.login;

import static com.belbetro.jianduixiang.login.LoginTestSupport.awaitDialog;
import static com.belbetro.jianduixiang.login.LoginTestSupport.awaitToast;
import static com.belbetro.jianduixiang.login.LoginTestSupport.click;
import static com.belbetro.jianduixiang.login.LoginTestSupport.nextStarted;
import static com.belbetro.jianduixiang.login.LoginTestSupport.pump;
import static com.belbetro.jianduixiang.login.LoginTestSupport.store;
import static com.belbetro.jianduixiang.login.LoginTestSupport.tap;
import static com.belbetro.jianduixiang.login.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.login.Login_RegisterZL_Activity;
import com.belbetro.jianduixiang.activity.login.Login_Register_Activity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with phone and SMS code, reset a forgotten password, bind a phone; and their refusals. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.umeng"})
public class RegisterTest {
    // Built by start with the mode each test needs, and torn down after the test.
    private ActivityController<Login_Register_Activity> controller;

    @Before
    public void setUp() {
        // Prepared before every test, so start only has to build the screen.
        AppTestSupport.server();
        // Reached from the login screen, so the agreement was accepted before.
        LoginTestSupport.agreedBefore();
        LoginTestSupport.startedFromWelcome();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The screen in mode 1 (register), 2 (forgotten password) or 3 (bind phone), as Login_Main/Login_Phone/settings open it. */
    private Login_Register_Activity start(int type) {
        // The screen reads its mode from the "type" extra, which also sets the title each test
        // asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login_Register_Activity.class).putExtra("type", type);
        controller = Robolectric.buildActivity(Login_Register_Activity.class, intent).setup();
        return controller.get();
    }

    /** Asks for an SMS code for phone: the picture code dialog, read and answered, then the code is sent. */
    private String requestSmsCode(Login_Register_Activity screen, String phone) {
        type(screen, R.id.login_et_phone, phone);
        tap(screen, R.id.bt_get_check_code);
        // Waits until a dialog containing the shurukuang input is showing.
        Dialog picture = awaitDialog(R.id.shurukuang);
        ((EditText) picture.findViewById(R.id.shurukuang)).setText(LoginTestSupport.readPictureCode(phone));
        click(picture, R.id.queding, "确定");
        // Waiting for this toast makes sure the server has issued the SMS before its code is read.
        awaitToast("短信验证码已发出");
        // The code comes from the server's own record for this phone, so no real SMS is needed.
        return StubServer.smsCode(phone);
    }

    private void submit(Login_Register_Activity screen, String code, String password) {
        type(screen, R.id.et_check_code, code);
        type(screen, R.id.login_et_password, password);
        tap(screen, R.id.bt_submit);
    }

    @Test
    public void registerWithSmsCodeLogsInAndOpensTheProfileWizard() {
        String phone = AppTestSupport.newPhone();
        Login_Register_Activity screen = start(1);
        assertEquals("注册账号", screen.titleText.getText().toString());

        String sms = requestSmsCode(screen, phone);
        assertNotNull(sms);
        submit(screen, sms, "pw123456");

        // A successful registration opens the profile wizard, not home.
        Intent next = nextStarted(screen);
        assertEquals(Login_RegisterZL_Activity.class.getName(), next.getComponent().getClassName());
        String uid = store(st -> Store.str(st.byPhone(phone), "uid"));
        // The store keeps passwords by uid, so the one entered here can be compared directly.
        assertEquals("pw123456", store(st -> st.passwords.get(uid)));
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCodeAndTheNewOneLogsIn() {
        String phone = AppTestSupport.newPhone();
        AppTestSupport.register(phone, "old-pw", AppTestSupport.DEFAULT_PROFILE);
        Login_Register_Activity screen = start(2);
        assertEquals("忘记密码", screen.titleText.getText().toString());

        // After the reset the app logs in and goes straight to home, unlike registration, which
        // opens the profile wizard.
        submit(screen, requestSmsCode(screen, phone), "new-pw");

        Intent next = nextStarted(screen);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        String uid = store(st -> Store.str(st.byPhone(phone), "uid"));
        assertEquals("new-pw", store(st -> st.passwords.get(uid)));
    }

    @Test
    public void phoneIsBoundToTheLoggedInAccount() {
        JsonObject user = AppTestSupport.registerAndLogin(AppTestSupport.newPhone(), "pw123456");
        String newPhone = AppTestSupport.newPhone();
        Login_Register_Activity screen = start(3);
        assertEquals("绑定手机", screen.titleText.getText().toString());

        submit(screen, requestSmsCode(screen, newPhone), "pw123456");

        awaitToast("绑定成功");
        // Binding starts no new screen: the screen finishes itself, which is awaited for up to
        // 15000.
        assertTrue(pump(screen::isFinishing, 15000));
        // The new phone now maps to the uid of the account that was logged in.
        assertEquals(user.get("uid").getAsString(), store(st -> Store.str(st.byPhone(newPhone), "uid")));
    }

    @Test
    public void codeIsNotSentForAWrongOrAlreadyRegisteredPhone() {
        String registered = AppTestSupport.newPhone();
        AppTestSupport.register(registered, "pw123456");
        Login_Register_Activity screen = start(1);

        // Seven digits fail the device-side format check, so the toast is there right after the
        // tap without any waiting.
        type(screen, R.id.login_et_phone, "1390000");
        tap(screen, R.id.bt_get_check_code);
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.login_et_phone, registered);
        tap(screen, R.id.bt_get_check_code);
        // The registered phone passes the format check but the server refuses it in register mode,
        // so the picture-code dialog never appears.
        awaitToast("该手机号已注册");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registrationIsRefusedWithoutOrWithAWrongSmsCode() {
        String phone = AppTestSupport.newPhone();
        Login_Register_Activity screen = start(1);
        String sms = requestSmsCode(screen, phone);

        // An empty code is caught on the device, so the toast is checked at once.
        submit(screen, "", "pw123456");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Picks a code that surely differs from the real one: 111111 when the sent code is 000000,
        // otherwise 000000.
        submit(screen, sms.equals("000000") ? "111111" : "000000", "pw123456");
        awaitToast("验证码错误");
        pump(() -> false, 300);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No account exists for the phone after the refused submit.
        assertNull(store(st -> st.byPhone(phone)));
    }
}
