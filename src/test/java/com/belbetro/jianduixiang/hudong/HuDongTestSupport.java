/*
 * Shared helpers for the interactive-tab tests: accounts created through AppTestSupport, raw
 * WebSocket clients that keep other users online, uploads posted as the app posts them, and view
 * helpers that lay out rows, find dialogs and click. Time moves through advance and await, which
 * pump the main looper in 100 ms steps up to a timeout, so server replies that arrive later are
 * seen. The shared state is the static sockets list, which offline must clear after each test, and
 * MessageService.isLoggedIn, which startChatService resets before waiting on it.
 */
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

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Helpers for the interactive-tab tests: accounts, the chat socket service, a clock-advancing pump. */
final class HuDongTestSupport {
    /**
     * One password for every account created here. The card test also uses it when it saves a
     * login.
     */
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

    /**
     * Another user, a woman called name, online on her own phone (her chat socket logged in, see online); the
     * profile with its ucode.
     */
    static JsonObject woman(String name) {
        // Profile fields follow the password as name/value pairs. The age of 25 is what the match
        // screen later shows.
        JsonObject u = AppTestSupport.register(AppTestSupport.newPhone(), PW, "sex", "女", "f_sex", "男", "age", "25",
                "city", "北京", "marital_status", "未婚");
        AppTestSupport.call("userinfo/edit_info", "ucode", ucode(u), "nack_name", name);
        // She is put online before her profile is read back, so any online state the server
        // records is in place first.
        online(u);
        // Re-reads the profile after the rename, so the returned object carries both her ucode and
        // the new name.
        return AppTestSupport.call("userinfo/my", "ucode", ucode(u)).getAsJsonObject();
    }

    /**
     * Static, so it outlives a single test. offline() must run in each tearDown, or sockets stay
     * open and pile up.
     */
    private static final List<WebSocketClient> sockets = new ArrayList<>();

    /** The user's chat socket as the app on their own phone holds it: connected and logged in with their ucode. */
    static void online(JsonObject user) {
        // Released on the server's reply to the login, recognised by the quoted word online in the
        // message.
        CountDownLatch loggedIn = new CountDownLatch(1);
        // The chat socket uses the same port as the HTTP server.
        WebSocketClient c = new WebSocketClient(URI.create("ws://127.0.0.1:" + AppTestSupport.server().port())) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // The ucode is sent quoted and the uid unquoted, so the uid must be a plain number
                // for the JSON to parse.
                send("{\"url\":\"Action/Login/login_uid\",\"data\":{\"ucode\":\"" + ucode(user) + "\",\"uid\":" + uid(user) + "}}");
            }

            @Override
            public void onMessage(String message) {
                if (message.contains("\"online\"")) loggedIn.countDown();
            }

            // Close and error events are ignored. A failed connection shows up as a timeout in the
            // assertion below.
            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        try {
            // Each step waits up to 5 seconds. A failed connection or a login reply that never
            // arrives fails the assertion.
            assertTrue(c.connectBlocking(5, TimeUnit.SECONDS) && loggedIn.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Kept only so offline() can close it later.
        sockets.add(c);
    }

    /** Takes the other users' phones offline again. */
    static void offline() {
        for (WebSocketClient c : sockets) c.close();
        sockets.clear();
    }

    static String ucode(JsonObject u) {
        return u.get("ucode").getAsString();
    }

    static String uid(JsonObject u) {
        return AppTestSupport.uid(u);
    }

    /**
     * The user's video card, uploaded as the app does it: upload credentials from videoup/create_upload_video, then
     * the file posted to the upload address they name. Returns the card's video URL.
     */
    static String uploadVideoCard(JsonObject user) {
        // Asks for upload credentials with type "1". The reply names where the file goes.
        JsonObject auth = AppTestSupport.call("videoup/create_upload_video", "ucode", ucode(user), "type", "1").getAsJsonObject();
        // UploadAddress arrives as Base64 text, decoded as UTF-8 into the URL that is posted to.
        String address = new String(java.util.Base64.getDecoder().decode(auth.get("UploadAddress").getAsString()),
                java.nio.charset.StandardCharsets.UTF_8);
        // Integer division accepts any 2xx status: 201 / 100 is 2, while 404 / 100 is 4.
        assertTrue(postFile(address, "file", "card.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}) / 100 == 2);
        // The URL is read from the profile right after the post, so the card must already be
        // recorded when the upload returns.
        return AppTestSupport.call("userinfo/my", "ucode", ucode(user)).getAsJsonObject().getAsJsonObject("resources")
                .get("video").getAsString();
    }

    /** The user's voice card as the app uploads it (Global/uploadSound, then Community/addVoice), approved. */
    static void voiceCard(JsonObject user, String seconds) {
        // The sound upload URL is built directly, with the uploader's ucode in the query string.
        String base = "http://127.0.0.1:" + AppTestSupport.server().port() + "/api.php/Global/uploadSound?ucode=" + ucode(user);
        assertTrue(postFile(base, "sound", "card.mp3", new byte[]{'I', 'D', '3', 3}) / 100 == 2);
        // Takes the newest entry in the server's uploads list. This assumes no other upload
        // happened between the post and this read.
        String url = store(st -> {
            com.google.gson.JsonObject last = st.uploads.get(st.uploads.size() - 1);
            return last.get("url").getAsString();
        });
        AppTestSupport.call("Community/addVoice", "ucode", ucode(user), "voice", url, "voice_time", seconds);
        store(st -> {
            // Sets voice_status straight in the server's store, under its lock.
            st.users.get(uid(user)).addProperty("voice_status", "1"); // the reviewer approves it
            return null;
        });
    }

    /** A multipart POST of one file part; the HTTP status. */
    static int postFile(String url, String field, String name, byte[] bytes) {
        try {
            // nanoTime makes the boundary differ from call to call.
            String boundary = "----hudong" + System.nanoTime();
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (java.io.OutputStream out = c.getOutputStream()) {
                // A single part: the boundary line, the disposition naming the field and file
                // name, a blank line, the bytes, then the closing boundary ending in two dashes.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                out.write(bytes);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and returns error statuses instead of throwing, so
            // callers see 4xx or 5xx as a number.
            int code = c.getResponseCode();
            c.disconnect();
            return code;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view of row position of list, laid out. */
    static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Scrolls, runs pending main-looper work, then measures and lays the list out at a fixed
        // 1080 by 1920 size, so holders are bound for the visible positions.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails naming the position when no holder is bound, for example when the position still
        // lies outside the laid-out area.
        assertTrue("row " + position + " not shown", holder != null);
        return holder.itemView;
    }

    /** The interactive tab's page fragment of class c (视频 / 语音). */
    static androidx.fragment.app.Fragment page(HomeActivity home, Class<?> c) {
        // The interactive tab is the fragment tagged home_tab_1. Its pages are its child
        // fragments, matched by type. A missing tab fails with a NullPointerException, and a
        // missing page with the AssertionError below.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().findFragmentByTag("home_tab_1")
                .getChildFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f;
        }
        throw new AssertionError("no page " + c);
    }

    /** Runs f on the server's state, locked as the server locks it. */
    static <T> T store(Function<Store, T> f) {
        return AppTestSupport.store(f);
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
        // The flag is static, so a true value left by an earlier test would otherwise end the wait
        // below at once.
        MessageService.isLoggedIn = false;
        ServiceController<MessageService> c = Robolectric.buildService(MessageService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands the service's binder from onBind(null) to anyone who binds this
        // component name.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                c.get().onBind(null));
        // Waits up to 10 seconds of pumped time for the service's socket login.
        assertTrue("chat socket login", advance(() -> MessageService.isLoggedIn, 10000));
        return c;
    }

    /** Runs the main looper's clock forward 100 ms at a time (letting replies arrive) until cond holds. */
    static boolean advance(BooleanSupplier cond, long timeoutMs) {
        return AppTestSupport.pump(cond, timeoutMs, Duration.ofMillis(100));
    }

    static void await(String what, BooleanSupplier cond) {
        // Every await allows 10 seconds of pumped time before failing with its label.
        assertTrue(what, advance(cond, 10000));
    }

    /** The main screen, switched to the interactive tab (its bottom-bar button clicked). */
    static ActivityController<HomeActivity> openHuDongTab() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Lets the main screen's startup work run before the tab button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(c.get().findViewById(R.id.home_tab_2));
        return c;
    }

    /** The interactive tab's view on the main screen. */
    static View tab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("home_tab_1").getView();
    }

    /** The dialog on screen that cond picks (latest first). */
    static android.app.Dialog dialog(java.util.function.Predicate<android.app.Dialog> cond) {
        // Robolectric's list keeps dialogs that were shown earlier, so only those still showing
        // count. The newest is checked first.
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && cond.test(shown.get(i))) return shown.get(i);
        }
        // Returns null when none matches. Callers that chain findViewById then fail with a
        // NullPointerException.
        return null;
    }

    /** The app's message dialog (layout "dialog") on screen showing message. */
    static android.app.Dialog messageDialog(String message) {
        return dialog(d -> {
            android.widget.TextView t = d.findViewById(R.id.dialog_showmessage);
            return t != null && t.getText().toString().equals(message);
        });
    }

    /**
     * A tap on v. xUtils drops a click that comes within 300 ms (wall clock) of the one before on @Event-bound
     * views, as a double tap, so taps here are that far apart.
     */
    static void click(View v) {
        try {
            // Real time, not looper time, so each click costs about 350 ms of wall clock.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // performClick returns false when the view has no click listener, which fails here, naming
        // the view.
        assertTrue("not clickable: " + v, v.performClick());
        // Runs the work the click posted before returning to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
