// Stand-in for the app's servers: the /api.php paths, one on(...) each (matched without regard to case).
// A path returns the reply's data (what the caller reads from "data") or throws Fail(code, msg).
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbetro.jianduixiang.stubserver.StubServer.Fail;
import com.belbetro.jianduixiang.stubserver.StubServer.Raw;
import com.belbetro.jianduixiang.stubserver.StubServer.Req;
import com.belbetro.jianduixiang.stubserver.StubServer.Upload;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

/**
 * Registers the account, login, profile, upload and error-log paths on a StubServer, with all
 * state in its Store, then runs the other area registrars and fills the store's files with
 * placeholder pictures drawn by picture. Codes go in order: get_image_code keeps a four-digit code
 * per phone and draws it as a PNG from the 3×5 dot patterns in DIGITS; sendCode removes that code
 * and checks the Rsa/get_Sign signature before st.issueSms; and regist, find_password and
 * binding_phone then check the SMS code with useSms. edit_info goes through setField, which skips
 * FIXED keys and copies a key into resources only where resources already has it.
 */
final class Paths {
    /**
     * Profile keys that edit_info, add_resources and edit_resources may not set: the account, and what only a payment
     * or a review sets (membership levels, verification, contact cards, keys, balances, counts, review states).
     */
    static final Set<String> FIXED = Set.of("uid", "ucode", "token", "phone", "money", "freeze_money", "key", "vipdengji",
            "create_time", "resources", "resources_status", "resourcesfield", "is_wx", "is_vip", "is_svip", "svip", "vip",
            "sfrz", "examine", "card_car", "contact_num", "is_zhiding", "super_like", "claim_key", "collection_count",
            "visitCount", "mbti_status", "voice_status", "audit_text", "service_charge", "service_charge_proportion", "del_time");
    /** The picture a new account has until the user sets one (the app asks for an own one: no "default_" in it). */
    static final String DEFAULT_HEAD = "/Public/images/default_head.png";
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    static void add(StubServer s) {
        Store st = s.store;
        LoginPaths.register(s);

        // 注册、验证码、找回密码、绑定手机
        s.on("Rsa/get_Sign", r -> st.sign(r.need("data", "缺少参数")));
        s.on("Regist/new_code", r -> sendCode(st, r, false));
        s.on("Userinfo/new_password_code", r -> sendCode(st, r, true));
        s.on("Regist/is_valdate", r -> {
            String phone = phone(r);
            if (st.byPhone(phone) != null) throw new Fail(10006, "该手机号已注册");
            return st.smsSent.getOrDefault(phone, 0) < 3 ? "1" : "0"; // "0": the app runs the Geetest captcha first
        });
        s.on("Regist/getVerify", r -> {
            String challenge = st.hex(32);
            st.challenges.add(challenge);
            JsonObject o = new JsonObject();
            o.addProperty("success", 1);
            o.addProperty("gt", st.gt);
            o.addProperty("challenge", challenge);
            o.addProperty("new_captcha", true);
            return new Raw(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        });
        s.on("Regist/two_verify", r -> {
            String phone = phone(r);
            if (!st.challenges.remove(r.s("geetest_challenge")) || r.s("geetest_seccode").isEmpty() || r.s("geetest_validate").isEmpty())
                throw new Fail(10006, "验证失败，请重试");
            if (st.byPhone(phone) != null) throw new Fail(10006, "该手机号已注册");
            st.issueSms(phone);
            return "";
        });
        s.on("global/get_image_code", r -> {
            String code = st.digits(4);
            st.imageCodes.put(phone(r), code);
            BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 120; x++) for (int y = 0; y < 40; y++) img.setRGB(x, y, (0xD8 + st.rnd.nextInt(0x28)) * 0x010101);
            for (int i = 0; i < 4; i++) {
                String dots = DIGITS[code.charAt(i) - '0'];
                for (int k = 0; k < 15; k++) if (dots.charAt(k) == '1')
                    for (int x = 0; x < 5; x++) for (int y = 0; y < 5; y++) img.setRGB(16 + i * 26 + k % 3 * 5 + x, 7 + k / 3 * 5 + y, 0x303070);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return new Raw(200, "image/png", png.toByteArray());
        });
        s.on("regist/regist", r -> {
            String phone = phone(r), code = r.need("code", "请输入验证码"), pwd = r.need("password", "请输入密码");
            if (st.byPhone(phone) != null) throw new Fail(10006, "该手机号已注册");
            if (!st.useSms(phone, code)) throw new Fail(10006, "验证码错误");
            return Store.str(st.newUser(phone, pwd), "uid");
        });
        s.on("userinfo/find_password", r -> {
            String phone = phone(r), code = r.need("code", "请输入验证码"), pwd = r.need("password", "请输入密码");
            JsonObject u = st.byPhone(phone);
            if (u == null) throw new Fail(10006, "该手机号未注册");
            if (!st.useSms(phone, code)) throw new Fail(10006, "验证码错误");
            st.passwords.put(Store.str(u, "uid"), pwd);
            return "";
        });
        s.on("userinfo/binding_phone", r -> {
            JsonObject u = r.user();
            String phone = phone(r), code = r.need("code", "请输入验证码"), pwd = r.need("password", "请输入密码");
            JsonObject other = st.byPhone(phone);
            if (other != null && other != u) throw new Fail(10006, "该手机号已绑定其他账号");
            if (!st.useSms(phone, code)) throw new Fail(10006, "验证码错误");
            u.addProperty("phone", phone);
            st.passwords.put(Store.str(u, "uid"), pwd);
            return "";
        });

        // 登录
        s.on("login/login", r -> {
            String phone = r.need("phone", "请输入手机号"), pwd = r.need("password", "请输入密码");
            JsonObject u = st.byPhone(phone);
            if (u == null) throw new Fail(10006, "该手机号未注册");
            if (!pwd.equals(st.passwords.get(Store.str(u, "uid")))) throw new Fail(10006, "密码错误");
            if (!Store.str(u, "del_time").isEmpty()) throw new Fail(10006, "该账号已注销");
            st.login(u);
            return u;
        });
        s.on("Login/get_unionid", r -> {
            r.need("code", "微信授权失败");
            throw new Fail(10006, "微信授权码无效"); // no WeChat here: no code can be exchanged
        });
        s.on("Login/wx_Login", r -> {
            JsonObject u = st.users.get(st.wx.get(r.need("unionid", "微信授权失败")));
            if (u == null) throw new Fail(10006, "该微信未绑定账号，请先用手机号登录");
            if (!Store.str(u, "del_time").isEmpty()) throw new Fail(10006, "该账号已注销");
            st.login(u);
            return u;
        });

        // 个人资料、上传
        s.on("userinfo/my", Req::user);
        s.on("userinfo/edit_info", r -> {
            JsonObject u = r.user();
            for (Map.Entry<String, String> e : r.p.entrySet()) setField(u, e.getKey(), e.getValue());
            for (Map.Entry<String, Upload> e : r.files.entrySet())
                setField(u, e.getKey(), st.saveFile("img", Store.str(u, "uid"), e.getKey(), e.getValue()));
            return u;
        });
        s.on("userinfo/randnackname", r -> {
            String[] first = r.s("sex").equals("女") ? new String[]{"安静的", "温柔的", "爱笑的", "甜甜的", "微醺的", "小小的"}
                    : new String[]{"沉稳的", "阳光的", "爱跑步的", "靠谱的", "认真的", "憨憨的"};
            String[] last = r.s("sex").equals("女") ? new String[]{"茉莉", "小鹿", "樱桃", "云朵", "月亮", "橘子"}
                    : new String[]{"大树", "山风", "老虎", "船长", "石头", "骑士"};
            for (int i = 0; ; i++) {
                String name = first[st.rnd.nextInt(first.length)] + last[st.rnd.nextInt(last.length)] + (i < 10 ? "" : st.digits(3));
                boolean taken = false;
                for (JsonObject u : st.users.values()) taken |= name.equals(Store.str(u, "nack_name"));
                if (!taken) return name;
            }
        });
        s.on("Resources/add_resources", r -> {
            JsonObject u = r.user(), res = u.getAsJsonObject("resources");
            for (JsonElement e : JsonParser.parseString(r.need("jsontext", "资料为空")).getAsJsonArray()) {
                String name = Store.str(e.getAsJsonObject(), "name"), value = Store.str(e.getAsJsonObject(), "value");
                if (FIXED.contains(name)) continue;
                res.addProperty(name, value);
                if (u.has(name)) u.addProperty(name, value);
            }
            res.addProperty("rid", Store.str(u, "uid"));
            res.addProperty("publish_time", Store.now());
            u.addProperty("resources_status", "1");
            u.addProperty("resourcesfield", "1");
            return "";
        });
        s.on("Fileuploads/uploadimg", r -> {
            JsonObject u = r.user();
            Upload f = r.files.get("images");
            if (f == null) throw new Fail(10006, "请选择图片");
            return url(st.saveFile("img", Store.str(u, "uid"), r.s("type"), f));
        });
        s.on("Global/uploadSound", r -> {
            Upload f = r.files.get("sound");
            if (f == null) throw new Fail(10006, "请先录音");
            return url(st.saveFile("sound", Store.str(st.byUcode(r.s("ucode")), "uid"), "sound", f));
        });

        // 其他
        s.on("tests/errLog", r -> {
            if (r.method.equals("GET")) return st.errLogs;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"name", "param", "url", "result", "text"}) o.addProperty(k, r.s(k));
            o.addProperty("time", Store.now());
            st.errLogs.add(o);
            return "";
        });
        HuDongPaths.register(s);
        SheQuPaths.register(s);
        ChatPaths.register(s);
        HomePaths.register(s);
        MinePaths.register(s);
        SettingPaths.register(s);
        pictures(st);
    }

    /** The server's own pictures that its replies name: a plain placeholder each (one solid shape), kept as files. */
    static void pictures(Store st) {
        st.files.put(DEFAULT_HEAD, picture(0xB0B8C8));
        st.files.put("/Public/default_img.png", picture(0xB0B8C8));
        st.files.put("/Public/img/guanzhuyouli.png", picture(0xF08080));
        for (int i = 1; i <= 4; i++)
            for (String v : new String[]{"", "_icon", "_large"}) st.files.put("/Public/lunbo/" + i + v + ".png", picture(0x80A8E0));
        for (String[] c : MinePaths.CASES) st.files.put(c[1].replaceFirst("\\?.*", ""), picture(0xE0B070));
        for (String[] t : SheQuPaths.TOPICS) st.files.put(t[3], picture(0x90C890, "jpg"));
        for (int n : SheQuPaths.PRIZE_NO) st.files.put("/Public/prize/" + n + ".png", picture(0xE0A0D0));
        for (String[] g : ChatPaths.GIFTS) {
            st.files.put(g[1], picture(0xF06080));
            st.files.put("/Public/liwu/zengsong/" + g[0] + ".png", picture(0xF06080));
        }
    }

    /** A 120×120 PNG: a solid circle of colour rgb on white. */
    static byte[] picture(int rgb) {
        return picture(rgb, "png");
    }

    /** The same picture in an ImageIO format ("png", "jpg"). */
    static byte[] picture(int rgb, String format) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++)
            for (int y = 0; y < 120; y++) img.setRGB(x, y, (x - 60) * (x - 60) + (y - 60) * (y - 60) <= 2500 ? rgb : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    static String phone(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail(10006, "请输入正确手机号码");
        return phone;
    }

    /** Regist/new_code and Userinfo/new_password_code: data signed by Rsa/get_Sign, yanzheng = the picture code. */
    static Object sendCode(Store st, Req r, boolean registered) {
        String phone = phone(r);
        if (!st.verify(r.s("data"), r.s("sign"))) throw new Fail(10006, "签名校验失败");
        String image = st.imageCodes.remove(phone);
        if (image == null || !image.equals(r.s("yanzheng").trim())) throw new Fail(10006, "图形验证码错误");
        if ((st.byPhone(phone) != null) != registered) throw new Fail(10006, registered ? "该手机号未注册" : "该手机号已注册");
        st.issueSms(phone);
        return "";
    }

    static void setField(JsonObject u, String key, String value) {
        if (FIXED.contains(key)) return;
        u.addProperty(key, value);
        JsonObject res = u.getAsJsonObject("resources");
        if (res.has(key)) res.addProperty(key, value);
    }

    static JsonObject url(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return o;
    }
}
