package com.belbetro.jianduixiang.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.stubserver.StubServer;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.belbetro.jianduixiang.utils.SpUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the login-area tests: screens opened next, dialogs and toasts, the server's state. */
final class LoginTestSupport {
    private LoginTestSupport() {
    }

    /**
     * Like AppTestSupport.pump, but moves the clock on by 10 ms a step: the login screen's endless scroll timer
     * keeps a plain idle() from ever ending, and with frames held (ShadowChoreographer.setPaused) replies wait
     * for the clock.
     */
    static boolean pump(BooleanSupplier cond, long timeoutMs) {
        return AppTestSupport.pump(cond, timeoutMs, Duration.ofMillis(10));
    }

    /** The first screen the activity opens from now on (within 15 s). */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        assertTrue("no screen opened", pump(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000));
        return next[0];
    }

    /** Waits until a toast with this text has been shown. */
    static void awaitToast(String text) {
        assertTrue("no toast \"" + text + "\"; last: " + ShadowToast.getTextOfLatestToast(),
                pump(() -> ShadowToast.showedToast(text), 15000));
    }

    /** Waits for a shown dialog whose window holds view id, and returns it. */
    static Dialog awaitDialog(int id) {
        Dialog[] d = new Dialog[1];
        assertTrue("no dialog with view " + id, pump(() -> {
            d[0] = ShadowDialog.getLatestDialog();
            return d[0] != null && d[0].isShowing() && d[0].findViewById(id) != null;
        }, 15000));
        return d[0];
    }

    /** Clicks view id of the dialog after checking the label the user reads on it. */
    static void click(Dialog dialog, int id, String label) {
        View v = dialog.findViewById(id);
        assertTrue(label, v instanceof TextView && label.equals(((TextView) v).getText().toString()));
        v.performClick();
        pump(() -> true, 0);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static long lastTap;

    /** A click at a person's pace: xUtils drops a click that comes within 300 ms of the one before. */
    static void tap(View view) {
        long wait = lastTap + 350 - System.currentTimeMillis();
        if (wait > 0) pump(() -> false, wait);
        view.performClick();
        lastTap = System.currentTimeMillis();
        pump(() -> true, 0);
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** What WelcomeActivity leaves behind for later screens: the app counts as started normally (mode 2). */
    static void startedFromWelcome() {
        CrashReporter.getInstance().setMode(2);
    }

    static void agreedBefore() {
        SpUtils.put(RuntimeEnvironment.getApplication(), "jdx_yinsixieyi", "1");
    }

    /**
     * Plays the user reading the picture code: once the dialog's own picture has been fetched (each fetch issues a
     * new code, so reading before it would race with it), loads the captcha picture for phone from the server and
     * returns the code it shows.
     */
    static String readPictureCode(String phone) {
        assertTrue("the dialog's picture fetched", pump(() -> StubServer.imageCode(phone) != null, 10000));
        // ... and shown: the dialog's image loader fetches the picture once more to decode it, so it is on screen
        // (3:1, not the square placeholder) only after its last fetch
        assertTrue("the dialog's picture shown", pump(() -> {
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) ShadowDialog.getLatestDialog()
                    .findViewById(com.belbetro.jianduixiang.R.id.yanzhengtuxing)).getDrawable();
            return d != null && d.getIntrinsicWidth() > 2 * d.getIntrinsicHeight();
        }, 10000));
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("jdx.server")
                    + "/api.php/global/get_image_code?phone=" + phone).openConnection();
            try (InputStream in = con.getInputStream()) {
                assertTrue(ImageIO.read(in) != null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return StubServer.imageCode(phone);
    }

    /** Runs f on the server's state, locked as the server locks it. */
    static <T> T store(Function<Store, T> f) {
        return AppTestSupport.store(f);
    }
}
