/*
 * Helpers shared by the Robolectric tests. server() starts StubServer once and points the app at
 * it through the jdx.server system property. pump drives the main looper until a condition holds,
 * and find and store let tests look into the view tree and the server state. register,
 * registerAndLogin and saveLogin build accounts through the same HTTP calls the app uses, then
 * write the local login state the app reads on start. call and http send form POSTs straight to
 * /api.php on the server.
 */
package com.belbetro.jianduixiang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.stubserver.StubServer;
import com.belbetro.jianduixiang.utils.PrefsUtils;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test support: the stand-in server (started once per JVM, System property jdx.server points the app's
 * HttpRequest at it), a main-looper pump for async replies, and accounts made through the server's HTTP paths.
 */
public final class AppTestSupport {
    private static StubServer server;
    /**
     * Counter behind newPhone; it only grows, so numbers are unique across all tests in one JVM.
     */
    private static int phoneSeq;

    /** Profile used by registerAndLogin when none is given: enough for the app to count it as complete. */
    public static final String[] DEFAULT_PROFILE = {"sex", "男", "f_sex", "女", "age", "28", "nick_name", "测试用户",
            "city", "北京", "marital_status", "未婚"};

    private AppTestSupport() {
    }

    /** Starts the stand-in server on a free port the first time and returns it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                // Port 0 lets the operating system pick a free port; server.port() then reports
                // which one it chose.
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox (one per test configuration) has its own copy of this class and server, but the
        // property is the JVM's: point it at this sandbox's server every time.
        System.setProperty("jdx.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Idles the main looper (where loopj posts replies) and sleeps until cond holds; false on timeout. */
    public static boolean pump(BooleanSupplier cond, long timeoutMs) {
        return pump(cond, timeoutMs, null);
    }

    /** Like pump, but moves the looper's clock on by step each time (null: idle only), so delayed posts run too. */
    public static boolean pump(BooleanSupplier cond, long timeoutMs, Duration step) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs only tasks that are due now, while idleFor also moves the clock on so
            // postDelayed work becomes due.
            if (step == null) shadowOf(Looper.getMainLooper()).idle();
            else shadowOf(Looper.getMainLooper()).idleFor(step);
            if (cond.getAsBoolean()) return true;
            // The condition is checked before the deadline, so a condition that is met on the last
            // poll still counts as success.
            if (System.currentTimeMillis() > end) return false;
            try {
                // The short sleep gives the server and HTTP client threads time to deliver replies
                // before the next idle pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The first view under v (depth first) that p accepts, or null. */
    public static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs f on the server's state, locked as the server locks it. */
    public static <T> T store(Function<Store, T> f) {
        Store st = server().store;
        // Holding the store's monitor keeps the server's request threads from changing state while
        // f reads it.
        synchronized (st) {
            return f.apply(st);
        }
    }

    public static String uid(JsonObject u) {
        return u.get("uid").getAsString();
    }

    /** A phone number not used before in this JVM. */
    public static synchronized String newPhone() {
        // The first call gives "13900000001"; the counter is padded to eight digits after the
        // prefix.
        return String.format("139%08d", ++phoneSeq);
    }

    /**
     * Creates an account on the server the way the app does (picture code, signed SMS request, regist/regist),
     * logs it in, and fills the profile from name/value pairs (none: profile left empty, resources_status "0").
     * Returns the profile as userinfo/my answers it (with the ucode).
     */
    public static JsonObject register(String phone, String pwd, String... profile) {
        server();
        get("global/get_image_code?phone=" + phone);
        String data = "123456";
        // The signature comes from the server's own Rsa/get_Sign endpoint for the same data string
        // it checks afterwards.
        String sign = call("Rsa/get_Sign", "data", data).getAsString();
        call("Regist/new_code", "phone", phone, "data", data, "sign", sign, "yanzheng", StubServer.imageCode(phone));
        call("regist/regist", "phone", phone, "code", StubServer.smsCode(phone), "password", pwd);
        String ucode = call("login/login", "phone", phone, "password", pwd).getAsJsonObject().get("ucode").getAsString();
        if (profile.length > 0) {
            JsonArray list = new JsonArray();
            // Items go in as name/value pairs; an odd trailing element is ignored.
            for (int i = 0; i + 1 < profile.length; i += 2) {
                JsonObject o = new JsonObject();
                o.addProperty("name", profile[i]);
                o.addProperty("value", profile[i + 1]);
                list.add(o);
            }
            call("Resources/add_resources", "ucode", ucode, "jsontext", list.toString());
        }
        return call("userinfo/my", "ucode", ucode).getAsJsonObject();
    }

    /** The own avatar of accounts logged in on the device (a new account has the server's default picture). */
    public static final String AVATAR = "/Public/uploads/img/avatar.jpg";

    /**
     * register(...) with DEFAULT_PROFILE when no profile is given, and the own avatar AVATAR, then saveLogin. The app then auto-logs in
     * from WelcomeActivity, and screens opened directly find the ucode and user.
     */
    public static JsonObject registerAndLogin(String phone, String pwd, String... profile) {
        String[] p = profile.length == 0 ? DEFAULT_PROFILE : profile;
        // Skipped when the caller already gives head_img, so a chosen avatar is never overwritten
        // or listed twice.
        if (!java.util.Arrays.asList(p).contains("head_img")) { // an own avatar, set with the profile as the wizard does
            p = java.util.Arrays.copyOf(p, p.length + 2);
            p[p.length - 2] = "head_img";
            p[p.length - 1] = AVATAR;
        }
        JsonObject user = register(phone, pwd, p);
        saveLogin(user, pwd);
        return user;
    }

    /**
     * Stores what a successful login leaves behind: the encrypted current_username/current_pwd in user_share and
     * audiologin "1" (read by WelcomeBaseActivity.autoLogin), jdx_ucode, jdx_userInfo and the in-memory user.
     */
    public static void saveLogin(JsonObject user, String pwd) {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences sp = c.getSharedPreferences("user_share", Context.MODE_PRIVATE);
        PrefsUtils.putEncrypted(sp, "current_username", user.get("phone").getAsString());
        PrefsUtils.putEncrypted(sp, "current_pwd", pwd);
        // Setting audiologin to "1" is what makes the next WelcomeActivity attempt an automatic
        // login with these credentials.
        SpUtils.put(c, "audiologin", "1");
        SpUtils.put(c, "jdx_ucode", user.get("ucode").getAsString());
        SpUtils.put(c, "jdx_userInfo", user.toString());
        // The in-memory user covers screens opened directly in a test, which skip the login flow.
        CommParam.getInstance().setUser(new Gson().fromJson(user, UserInfo.class));
    }

    /** POSTs name/value pairs to /api.php/<path>; returns "data", or throws when the status code is not 0. */
    public static JsonElement call(String path, String... params) {
        StringBuilder body = new StringBuilder();
        // A null value is sent as an empty string, and an odd trailing name is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(http(path, body.toString())).getAsJsonObject();
        int code = reply.getAsJsonObject("status").get("code").getAsInt();
        // Any non-zero status fails the test at once, with the whole reply in the message.
        if (code != 0) throw new IllegalStateException(path + ": " + reply);
        return reply.get("data");
    }

    private static void get(String pathAndQuery) {
        http(pathAndQuery, null);
    }

    private static String http(String path, String form) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + "/api.php/" + path)
                    .openConnection();
            if (form != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream os = con.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // On HTTP 400 and above the body comes from the error stream, so a server error reply
            // can still be read; a null stream gives an empty string.
            try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
                if (in != null) in.transferTo(out);
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are wrapped unchecked with the path, so callers need no throws clause.
            throw new IllegalStateException(path, e);
        }
    }
}
