/*
 * Shared helpers for the community tests. They make users on the stub server and patch the
 * server's stored state, call server paths as a given user, and drive Robolectric screens. The
 * click, wait and pick helpers all run the main looper after acting so posted work settles.
 * next(), dialogMessage() and pickImage() poll through await for something the screen starts
 * later. Two static fields, the last click time and the picked counter, live for the whole JVM and
 * are shared across tests.
 */
package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.AppTestSupport.pump;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Accounts, server state and screen helpers for the community tests. */
final class ShequTestSupport {
    private ShequTestSupport() {
    }

    /** A user with a filled-in profile and an own avatar, logged in on the device. */
    static JsonObject loginMe(String name, String sex) {
        // The city is fixed, and the password matches the one user() registers with.
        JsonObject me = user(name, sex, "北京");
        AppTestSupport.saveLogin(me, "pw123456");
        return me;
    }

    /** A user (not logged in on the device) with a filled-in profile and an own avatar; returned with its ucode. */
    static JsonObject user(String name, String sex, String city) {
        // f_sex is always the opposite of sex; for example, "男" gives "女".
        JsonObject u = AppTestSupport.register(AppTestSupport.newPhone(), "pw123456", "sex", sex,
                "f_sex", sex.equals("男") ? "女" : "男", "age", "27", "nick_name", name, "city", city, "marital_status", "未婚");
        // After registering, the stored record gets nack_name (spelled as the server stores it)
        // and an avatar path built from the uid.
        store(st -> {
            JsonObject s = st.users.get(uid(u));
            s.addProperty("nack_name", name);
            s.addProperty("head_img", "/Public/uploads/img/" + uid(u) + ".jpg");
            return null;
        });
        // The profile is fetched again so the returned object carries the patched fields.
        return AppTestSupport.call("userinfo/my", "ucode", u.get("ucode").getAsString()).getAsJsonObject();
    }

    /** Makes a user a member on the server (as a paid membership would). */
    static void member(JsonObject u) {
        store(st -> {
            // vipdengji 1 marks membership; tests reset it with 0.
            st.users.get(uid(u)).addProperty("vipdengji", 1);
            return null;
        });
    }

    /** Calls a server path as user u (its ucode added); returns "data". */
    static com.google.gson.JsonElement as(JsonObject u, String path, String... params) {
        // Prepends the ucode pair to the name/value params; for example, as(u, "p", "a", "1")
        // sends ucode, its value, a, 1.
        String[] all = new String[params.length + 2];
        all[0] = "ucode";
        all[1] = u.get("ucode").getAsString();
        System.arraycopy(params, 0, all, 2, params.length);
        return AppTestSupport.call(path, all);
    }

    static String uid(JsonObject u) {
        return AppTestSupport.uid(u);
    }

    /** Runs f on the server's state, locked as the server locks it. */
    static <T> T store(Function<Store, T> f) {
        return AppTestSupport.store(f);
    }

    /** Waits up to 10 s for cond. */
    static void await(String what, BooleanSupplier cond) {
        // pump reports whether cond turned true within 10000 ms; the label names the failed wait.
        assertTrue(what, pump(cond, 10000));
    }

    /**
     * Static, so the spacing holds across consecutive tests in the same JVM.
     */
    private static long lastClick;

    /**
     * Clicks v as a finger would. xUtils drops an @Event click that comes within 300 ms of the one before, so a
     * click waits until that time has passed.
     */
    static void click(View v) {
        // 350 ms leaves 50 ms beyond the 300 ms rule; with the last click at 1000 and now at 1100,
        // the click sleeps 250 ms.
        long wait = lastClick + 350 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Recorded before the click so the next wait counts from this one.
        lastClick = System.currentTimeMillis();
        v.performClick();
        // Runs the main-looper work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending replies and posted work run for a while. */
    static void settle() {
        // The condition never holds, so this always pumps for the full 500 ms.
        pump(() -> false, 500);
    }

    /**
     * Starts a screen with the intent and brings it to the resumed state. The app counts as started normally (what
     * WelcomeActivity records); otherwise a screen takes itself for restored after the process was killed and leaves.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
        // The stub server is fetched before the screen is built, so it exists before the screen's
        // first request.
        AppTestSupport.server();
        CrashReporter.getInstance().setMode(2);
        // setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** The next screen a started, waited for. */
    static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once.
        await("a screen was opened", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen a started that is of class c, waited for (others started meanwhile are skipped). */
    static Intent next(Activity a, Class<?> c) {
        Intent[] next = new Intent[1];
        // Intents of other classes are consumed and dropped while polling, so a later next()
        // cannot see them.
        await(c.getSimpleName() + " was opened", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(c.getName()));
        return next[0];
    }

    /** The message dialog (DialogHelper's) shown last, waited for; returns its message text. */
    static String dialogMessage() {
        Dialog[] d = new Dialog[1];
        // The dialog must be showing and contain the message view, which skips other dialog kinds
        // shown later.
        await("a dialog was shown", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.dialog_showmessage) != null);
        return ((TextView) d[0].findViewById(R.id.dialog_showmessage)).getText().toString();
    }

    /** Clicks the visible "cancel" button (button2) of the message dialog shown last. */
    static void dismissDialog() {
        // Does not wait; a message dialog must already be the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts picks so each picture gets its own file name and colour.
     */
    private static int picked;

    /**
     * Plays the system photo picker that screen a has just started: a picture (a small PNG in the app's cache) is
     * chosen and handed back as the picker does.
     */
    static void pickImage(Activity a) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] req = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        await("picker opened", () -> (req[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        // The first call writes picked1.png; later calls never overwrite an earlier file.
        java.io.File f = new java.io.File(a.getCacheDir(), "picked" + (++picked) + ".png");
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            // Each pixel's red comes from x*4 and its green from y*4 (at most 252 at 63), and its
            // blue from picked*40.
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | picked * 40);
            javax.imageio.ImageIO.write(img, "png", f);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Intent data = new Intent();
        data.setData(android.net.Uri.fromFile(f));
        // The result is delivered against the picker's own request, as the system picker would
        // return it.
        shadowOf(a).receiveResult(req[0].intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grass-label option list, as Resources/resourcesfield gives it to the app (AppState's filter fields). */
    static void grassLabels(String... labels) {
        // Builds the same shape as the server's field description, so Gson can map it onto
        // ResourceKV.
        com.google.gson.JsonObject kv = new com.google.gson.JsonObject();
        kv.addProperty("id", "40");
        kv.addProperty("name", "grass_label");
        kv.addProperty("type", "select");
        kv.addProperty("unit", "");
        com.google.gson.JsonArray options = new com.google.gson.JsonArray();
        for (int i = 0; i < labels.length; i++) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            // Option keys run from "1" in the given order; for example, ("a", "b") gives 1→a and
            // 2→b.
            o.addProperty("k", String.valueOf(i + 1));
            o.addProperty("v", labels[i]);
            options.add(o);
        }
        kv.add("option", options);
        // This is a static in AppState, so the labels stay set for later tests in the same JVM.
        com.belbetro.jianduixiang.utils.AppState.saixuan.setGrass_label(
                new com.google.gson.Gson().fromJson(kv, com.belbetro.jianduixiang.db.ResourceKV.class));
    }

    /** A private field of a screen. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // Searches the object's class and then each superclass; a field missing from all of
            // them fails as IllegalStateException.
            Class<?> c = o.getClass();
            while (true) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    // The cast is unchecked; a wrong T fails only where the caller uses the value.
                    return (T) f.get(o);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                    if (c == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The view of row position, scrolled into sight and laid out. A list inside a scrolling parent lays out all its
     * rows at once and may leave some unplaced here; such a row is made and bound by the list's adapter as the list
     * would.
     */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // Scrolls first, then forces a full-screen 1080×1920 measure and layout and runs the
        // looper, so the row's holder can exist.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row still unplaced is made and bound by the adapter as the list would; that view is
        // not attached to the list.
        if (holder == null) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
            // Fails with the position when the list has no adapter or too few items.
            assertTrue("no row " + position, a != null && position < a.getItemCount());
            holder = a.createViewHolder(list, a.getItemViewType(position));
            a.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }
}
