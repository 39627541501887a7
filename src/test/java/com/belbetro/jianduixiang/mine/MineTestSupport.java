/*
 * Shared helpers for the mine tests: making accounts, calling the server as a given user, editing
 * its store, opening screens and waiting on the main looper. The helpers for accounts and the
 * store work on the server directly, and loginMe also saves the login on the device. The screen
 * helpers poll, advancing the Robolectric looper clock between checks, so posted and delayed work
 * runs while a test waits for a row, a dialog or a started screen.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.AppTestSupport.pump;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Accounts, server state and screen helpers for the mine, settings and safety tests. */
public final class MineTestSupport {
    private MineTestSupport() {
    }

    /** A user with a filled-in profile and an own avatar, logged in on the device. */
    public static JsonObject loginMe(String name, String sex) {
        // Registers with a new phone and the profile fields; f_sex is always the sex other than
        // the one given.
        JsonObject me = AppTestSupport.registerAndLogin(AppTestSupport.newPhone(), "pw123456", "sex", sex,
                "f_sex", sex.equals("男") ? "女" : "男", "age", "28", "city", "北京", "marital_status", "未婚", "nexus", "交友");
        // Name and avatar are written to the store, as registration does not set them.
        store(st -> {
            JsonObject u = st.users.get(me.get("uid").getAsString());
            u.addProperty("nack_name", name);
            u.addProperty("head_img", "/Public/uploads/img/" + name + ".jpg");
            return null;
        });
        // Fetched again after the store edit, so both the returned object and the saved login
        // carry the name and avatar.
        JsonObject fresh = AppTestSupport.call("userinfo/my", "ucode", me.get("ucode").getAsString()).getAsJsonObject();
        AppTestSupport.saveLogin(fresh, "pw123456");
        return fresh;
    }

    /** Another user (not on the device) with a filled-in profile; returned with its ucode. */
    public static JsonObject other(String name, String sex) {
        // Registered only, never saved as the device login, so the device stays logged in as me.
        JsonObject u = AppTestSupport.register(AppTestSupport.newPhone(), "pw123456", "sex", sex,
                "f_sex", sex.equals("男") ? "女" : "男", "age", "26", "city", "上海", "marital_status", "未婚");
        store(st -> {
            JsonObject s = st.users.get(u.get("uid").getAsString());
            s.addProperty("nack_name", name);
            s.addProperty("head_img", "/Public/uploads/img/" + name + ".jpg");
            return null;
        });
        return u;
    }

    /** Calls a server path as user u (its ucode added). */
    public static void as(JsonObject u, String path, String... params) {
        // Puts ucode and u's code ahead of the pairs: as(u, "p", "rid", "7") calls p with "ucode",
        // code, "rid", "7".
        String[] all = new String[params.length + 2];
        all[0] = "ucode";
        all[1] = u.get("ucode").getAsString();
        System.arraycopy(params, 0, all, 2, params.length);
        AppTestSupport.call(path, all);
    }

    public static String uid(JsonObject u) {
        return AppTestSupport.uid(u);
    }

    /** Runs f on the server's state, locked as the server locks it. */
    public static <T> T store(Function<Store, T> f) {
        return AppTestSupport.store(f);
    }

    /** Waits up to 10 s for cond; the looper's clock moves on meanwhile, so delayed work runs too. */
    public static void await(String what, BooleanSupplier cond) {
        // Each check advances the looper clock by 50 ms before testing cond; pump gives up after
        // 10000 ms and the assertion fails, naming what.
        assertTrue(what, pump(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return cond.getAsBoolean();
        }, 10000));
    }

    /** Lets pending replies and posted work run for a while, delayed work (the looper's clock moved on) too. */
    public static void settle() {
        // First lets replies arrive for 500 ms with no early exit, then runs looper work due
        // within the next 500 ms.
        pump(() -> false, 500);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /**
     * Starts a screen with the intent and brings it to the resumed state. The app counts as started normally (what
     * WelcomeActivity records); otherwise a screen takes itself for restored after the process was killed and leaves.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
        AppTestSupport.server();
        // Every screen is opened with the server started and the crash reporter's mode set first.
        CrashReporter.getInstance().setMode(2);
        // setup takes the screen through create, start and resume in one call.
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** A tap on a view; xUtils' @Event handlers drop a click that comes within 300 ms of the one before. */
    public static void tap(View v) {
        try {
            // Sleeps past the 300 ms window so the click is not dropped; an interruption ends the
            // sleep early and restores the thread's flag.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // performClick is false when no listener handled the click, which fails here instead of
        // later.
        assertTrue("tap not handled", v.performClick());
        // Runs what the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen a started from, waited for. */
    public static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it found; getNextStartedActivity removes that
        // intent, so the next call sees the one after.
        await("a screen was opened", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The dialog shown last, waited for. */
    public static Dialog dialog() {
        Dialog[] d = new Dialog[1];
        // The latest dialog must also be showing, so a dismissed one is not returned.
        await("a dialog was shown", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        return d[0];
    }

    /** A private field of a screen (a popup or list it keeps to itself). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at o's own class, not its superclasses.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // Wraps any reflection failure, so a wrong field name fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    /** The view of row position, scrolled into sight and laid out. */
    public static View row(RecyclerView list, int position) {
        // Scrolls, then measures and lays out at a fixed 1080 by 1920 size, so the row is bound
        // even where no window has laid the list out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the position was not laid out, for example past the end of the list.
        assertTrue("row " + position + " not shown", holder != null);
        return holder.itemView;
    }
}
