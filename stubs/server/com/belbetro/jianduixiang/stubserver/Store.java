// Stand-in for the app's servers: all their state, in memory (plain collections; lock the Store to use it).
// A profile is the JsonObject userinfo/my answers (fields of entity/UserInfo, "resources" those of entity/Resources).
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {
    public final Map<String, JsonObject> users = new LinkedHashMap<>(); // uid -> profile
    public final Map<String, String> passwords = new HashMap<>();       // uid -> password
    public final Map<String, String> sessions = new HashMap<>();        // ucode -> uid
    public final Map<String, String> wx = new HashMap<>();              // WeChat unionid -> uid
    public final Map<String, String> smsCodes = new HashMap<>();        // phone -> SMS code last issued
    public final Map<String, String> imageCodes = new HashMap<>();      // phone -> picture captcha code
    public final Map<String, Integer> smsSent = new HashMap<>();        // phone -> SMS codes sent
    public final Set<String> challenges = new HashSet<>();              // Geetest challenges handed out
    public final Map<String, byte[]> files = new HashMap<>();           // URL path -> uploaded bytes
    public final List<JsonObject> uploads = new ArrayList<>();          // {uid,type,url,time} of each upload
    public final List<JsonObject> errLogs = new ArrayList<>();          // tests/errLog reports
    public final List<JsonObject> posts = new ArrayList<>();            // community posts (Community/public_community)
    public final Map<String, List<JsonObject>> unread = new HashMap<>(); // uid -> chat messages not yet cleared
    public final List<JsonObject> feedback = new ArrayList<>();         // {uid,content,images,time} (userback/add)
    public final Map<String, JsonObject> spreads = new HashMap<>();     // channel -> app promoted there (usermsg/appSpread)
    public final List<JsonObject> likes = new ArrayList<>();            // {uid,to_uid,rid,type 1 like/2 pass,time} (Resources/collection_add)
    public final Map<String, JsonObject> signs = new HashMap<>();       // uid -> {last: day of the last sign-in, count: streak days unspent}
    public final List<JsonObject> blacks = new ArrayList<>();           // {uid,to_uid,time (s)}: uid blocked to_uid (userblack/Pull_the_black)
    public final List<JsonObject> reports = new ArrayList<>();          // {uid,to_uid,report_type,content,image,status,create_time} (user/report)
    public final Map<String, List<JsonObject>> keyLog = new HashMap<>(); // uid -> key statement rows (Turnover/keyList), newest first
    public final Map<String, JsonObject> orders = new LinkedHashMap<>(); // order_num -> {uid,type,title,money,status "0" unpaid,...} (Turnover/pay_ordernum pays them)
    public String latestVersion = "2.7.3.6";                             // newest app version on offer (appversion/app_new)
    public final Random rnd = new Random();
    public final String gt = hex(32);
    private final KeyPair rsa;
    private int seq = 10000;

    Store() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsa = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int next() {
        return ++seq;
    }

    public String hex(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(Integer.toHexString(rnd.nextInt(16)));
        return b.toString();
    }

    public String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(rnd.nextInt(10));
        return b.toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Adds n keys to the profile's "key" and logs them in its key statement. */
    void addKeys(JsonObject u, int n, String desc) {
        u.addProperty("key", String.valueOf(HomePaths.num(str(u, "key")) + n));
        logKeys(u, "2", "1", desc, String.valueOf(n));
    }

    /** A key statement row: type "1" spent, "2" gained; status "0" not done (an unpaid purchase). */
    void logKeys(JsonObject u, String type, String status, String desc, String amount) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("status", status);
        o.addProperty("desc", desc);
        o.addProperty("money", amount);
        o.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        keyLog.computeIfAbsent(str(u, "uid"), k -> new ArrayList<>()).add(0, o);
    }

    public static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public JsonObject byUcode(String ucode) {
        return users.get(sessions.get(ucode));
    }

    public JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) if (phone.equals(str(u, "phone"))) return u;
        return null;
    }

    public JsonObject newUser(String phone, String password) {
        String uid = String.valueOf(next());
        JsonObject u = new JsonObject(), res = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("phone", phone);
        u.addProperty("ucode", "");
        u.addProperty("nack_name", "");
        u.addProperty("head_img", Paths.DEFAULT_HEAD);
        u.addProperty("expand6", "");
        u.addProperty("create_time", now());
        u.addProperty("money", "0.00");
        u.addProperty("freeze_money", "0.00");
        u.addProperty("service_charge", "5%");              // 提现手续费：可提现 = 冻结收益 × 比例
        u.addProperty("service_charge_proportion", 0.95);
        u.addProperty("key", "0");
        u.addProperty("vipdengji", 0);
        u.addProperty("is_wx", "0");
        u.addProperty("resources_status", "0");
        u.addProperty("resourcesfield", "0");
        u.addProperty("audit_text", "");
        u.addProperty("hi_open", "0");
        u.addProperty("hi_text", "");
        res.addProperty("uid", uid);
        res.addProperty("examine", "0");
        u.add("resources", res);
        users.put(uid, u);
        passwords.put(uid, password);
        return u;
    }

    /** A new ucode for the user; the one before stops working. */
    public String login(JsonObject u) {
        sessions.remove(str(u, "ucode"));
        String ucode = hex(32);
        sessions.put(ucode, str(u, "uid"));
        u.addProperty("ucode", ucode);
        return ucode;
    }

    public void issueSms(String phone) {
        smsCodes.put(phone, digits(6));
        smsSent.merge(phone, 1, Integer::sum);
    }

    /** True once for the right code: the code is used up. */
    public boolean useSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    /** Keeps the bytes and answers the URL path they are served at (the app puts its host in front). */
    public String saveFile(String dir, String uid, String type, StubServer.Upload f) {
        String name = f.name().toLowerCase(), ext = name.matches(".*\\.[a-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : "";
        String url = "/Public/uploads/" + dir + "/" + next() + ext;
        files.put(url, f.bytes());
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("type", type);
        o.addProperty("url", url);
        o.addProperty("time", now());
        uploads.add(o);
        return url;
    }

    public String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(rsa.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    public boolean verify(String data, String sign) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(rsa.getPublic());
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }
}
