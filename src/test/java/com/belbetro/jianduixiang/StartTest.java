/*
 * Robolectric tests of the splash screen's routing. Each test first sets up server and preference
 * state through AppTestSupport: nothing saved, a saved phone and password, a saved WeChat unionid,
 * a profile left empty, auto-login switched off, or a wrong password. It then starts
 * WelcomeActivity with start(), which pumps the looper until the screen it opens is known. Checks
 * cover which activity was opened, whether the saved ucode changed, and whether the server maps
 * the new ucode to the expected uid. tearDown destroys the activity so its event bus registration
 * does not leak into the next test.
 */
package com.belbetro.jianduixiang;

import static com.belbetro.jianduixiang.AppTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.login.Login_Main_Activity;
import com.belbetro.jianduixiang.activity.login.Login_RegisterZL_Activity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/** The splash screen auto-logs in with the saved account, or sends the user to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<WelcomeActivity> controller;

    @After
    public void tearDown() {
        // WelcomeBaseActivity unregisters from the (static) event bus only in onDestroy.
        if (controller != null) controller.pause().stop().destroy();
        // Clearing the controller makes a second call a no-op, which matters when a test calls
        // tearDown itself before @After runs.
        controller = null;
    }

    /** Starts WelcomeActivity and waits for the screen it opens. */
    private Intent start() {
        // The server has to be running, and jdx.server set, before the activity sends its first
        // request.
        AppTestSupport.server();
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        // A one-element array lets the lambda hand the started intent back out.
        Intent[] next = new Intent[1];
        assertTrue("no screen opened", pump(() -> (next[0] = shadow.getNextStartedActivity()) != null, 15000));
        return next[0];
    }

    @Test
    public void appStartReadiesCrashReportingAndImageLoading() {
        // Before any privacy consent: the crash hook and the image loaders the screens use are ready.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(MyApplication.getInstance().displayImageOptions);
        assertNotNull(x.app());
    }

    @Test
    public void withoutSavedAccountOpensLogin() {
        Intent next = start();
        assertEquals(Login_Main_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void savedAccountLogsInAndOpensHome() {
        JsonObject user = AppTestSupport.registerAndLogin(AppTestSupport.newPhone(), "pw123456");
        String oldUcode = user.get("ucode").getAsString();

        Intent next = start();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The login went to the server: a new session, which the server knows as this user.
        String ucode = SpUtils.get(controller.get(), "jdx_ucode", "").toString();
        // A changed ucode shows a real login round trip instead of reuse of the one saveLogin
        // stored.
        assertNotEquals(oldUcode, ucode);
        synchronized (AppTestSupport.server().store) {
            assertEquals(user.get("uid").getAsString(), AppTestSupport.server().store.byUcode(ucode).get("uid").getAsString());
        }
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void savedWeChatUnionidLogsInOnlyWhenBound() {
        // A unionid the server knows (bound to an account) logs in with WeChat and opens home.
        JsonObject user = AppTestSupport.register(AppTestSupport.newPhone(), "pw123456", AppTestSupport.DEFAULT_PROFILE);
        Store store = AppTestSupport.server().store;
        synchronized (store) {
            // Binding the unionid to this uid in the server state makes the server accept it as a
            // WeChat login.
            store.wx.put("union-" + user.get("uid").getAsString(), user.get("uid").getAsString());
        }
        SpUtils.put(RuntimeEnvironment.getApplication(), "base_unionid", "union-" + user.get("uid").getAsString());
        Intent next = start();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        String ucode = SpUtils.get(controller.get(), "jdx_ucode", "").toString();
        synchronized (store) {
            assertEquals(user.get("uid").getAsString(), store.byUcode(ucode).get("uid").getAsString());
        }
        // The first activity is destroyed before the second start so that only one WelcomeActivity
        // is registered on the bus.
        tearDown();

        // An unknown unionid: the server refuses and the login screen opens.
        SpUtils.remove(RuntimeEnvironment.getApplication(), "jdx_ucode");
        SpUtils.put(RuntimeEnvironment.getApplication(), "base_unionid", "union-nobody");
        next = start();
        assertEquals(Login_Main_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SpUtils.get(controller.get(), "jdx_ucode", "").toString());
    }

    @Test
    public void savedAccountWithoutProfileOpensProfileWizard() {
        JsonObject user = AppTestSupport.register(AppTestSupport.newPhone(), "pw123456");
        AppTestSupport.saveLogin(user, "pw123456");

        Intent next = start();

        assertEquals(Login_RegisterZL_Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedAccountIsNotUsedWhenAutoLoginIsOffOrPasswordIsWrong() {
        // Auto-login switched off (audiologin "0", as after "log in again"): straight to the login screen, no login.
        JsonObject user = AppTestSupport.registerAndLogin(AppTestSupport.newPhone(), "pw123456");
        SpUtils.put(RuntimeEnvironment.getApplication(), "audiologin", "0");
        Intent next = start();
        assertEquals(Login_Main_Activity.class.getName(), next.getComponent().getClassName());
        // An unchanged ucode shows that no login request was made.
        assertEquals(user.get("ucode").getAsString(), SpUtils.get(controller.get(), "jdx_ucode", "").toString());
        tearDown();

        // Password changed since it was saved: the server refuses, the user is told why and lands on the login screen.
        AppTestSupport.saveLogin(user, "wrong-pw");
        next = start();
        assertEquals(Login_Main_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
