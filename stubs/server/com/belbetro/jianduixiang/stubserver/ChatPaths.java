// Stand-in for the app's servers: the chat paths (activity/chat/*, UserApi, GiftManager).
// Starting a chat (Usermsg/faqi_liaotian) needs an own avatar (not empty, not a default_ picture), then VIP or a
// verified identity (profile "sfrz" "1"); a refusal says why (type "0" avatar, "1" verify or VIP). usermsg/user_code2
// tells whether the two are friends (a gift was sent between them) and the other side's contact (expand6).
// Gifts (commodity/liaotianliwu2, userinfo/zengsong) are paid from the balance ("money"); too little is refused;
// the receiver's earnings ("freeze_money", which the wallet withdraws) grow by the price.
// Chat games: game/text_Game hands out each kind's questions in turn for a pair; game/tacit questions are answered by
// the inviter (game/tacit_selected: a type 41 message) and then by the other side (game/toUserSelected: a type 42
// message with both answers), both pushed over the chat WebSocket like a sent message.
// Also: a location picture (Global/up_maps), the app promoted to a channel (usermsg/appSpread, Store.spreads),
// feedback (userback/add, Store.feedback), seeing a contact (Offline/look_Offline: a super member, or one contact
// card "contact_num" used), member-only chat actions (global/isVip) and notice(), a system message (type 23 from
// uid "0") as the operators send it.
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbetro.jianduixiang.stubserver.StubServer.Fail;
import com.belbetro.jianduixiang.stubserver.StubServer.Upload;

import org.java_websocket.WebSocket;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ChatPaths {
    static final String URL = "Msg/Msgsend/one";
    /** id, picture, name, price, note; the first is the gift that makes friends (the chat's 加好友 dialog). */
    static final String[][] GIFTS = {{"1", "/Public/liwu/1.png", "玫瑰", "1.00", "送TA一朵玫瑰，成为好友"},
            {"2", "/Public/liwu/2.png", "巧克力", "5.00", "甜甜的心意"}, {"3", "/Public/liwu/3.png", "钻戒", "52.00", "真心一片"}};
    /** game/text_Game kinds: 1 真心话, 2 猜谜语, 3 脑筋急转弯, 4 娱乐杂谈, 5 我问你答 (Chat_GD_Fragment's order 3..7). */
    static final Map<String, String[]> TEXT_GAMES = Map.of(
            "1", new String[]{"真心话：你最近一次心动是什么时候？", "真心话：你理想中的另一半是什么样的？", "真心话：你做过最勇敢的事是什么？"},
            "2", new String[]{"猜谜语：有头无颈，有眼无眉，无脚能走，有翅难飞。（打一动物）", "猜谜语：千条线，万条线，掉到水里看不见。（打一自然现象）",
                    "猜谜语：麻屋子，红帐子，里面住着白胖子。（打一食物）"},
            "3", new String[]{"脑筋急转弯：什么东西越洗越脏？", "脑筋急转弯：什么门永远关不上？", "脑筋急转弯：什么书在书店里买不到？"},
            "4", new String[]{"娱乐杂谈：最近在追什么剧？", "娱乐杂谈：你最喜欢的歌手是谁？", "娱乐杂谈：周末一般怎么过？"},
            "5", new String[]{"我问你答：你的家乡在哪里？", "我问你答：你最拿手的菜是什么？", "我问你答：你更喜欢猫还是狗？"});
    /** game/tacit questions: title, option 1, option 2 (id = index + 1). */
    static final String[][] TACIT = {{"周末更想", "宅家追剧", "出门旅行"}, {"约会吃饭选", "火锅", "西餐"},
            {"吵架以后", "先冷静一下", "马上说清楚"}, {"旅行方式", "说走就走", "提前做好攻略"}, {"更喜欢", "早起看日出", "晚睡看星星"}};

    static void register(StubServer s) {
        Store st = s.store;
        Set<String> friends = new HashSet<>();             // pair(a, b): a gift was sent between them
        Map<String, Integer> asked = new HashMap<>();       // "uid|to|kind" -> text_Game questions handed out
        Map<String, Integer> tacitAsked = new HashMap<>();  // uid -> game/tacit questions handed out
        Map<String, JsonObject> invites = new HashMap<>();  // "inviter|invitee|question id" -> the type 41 message

        // 发起聊天、好友与联系方式
        s.on("Usermsg/faqi_liaotian", r -> {
            JsonObject u = r.user(), to = peer(st, u, r.need("uid", "缺少参数"));
            JsonObject o = contact(friends, u, to);
            String head = Store.str(u, "head_img");
            if (head.isEmpty() || head.contains("default_")) refuse(o, "0", "请先上传本人头像，再发起聊天");
            else if (!vip(u) && !Store.str(u, "sfrz").equals("1")) refuse(o, "1", "完成实名认证或开通会员后，才能主动发起聊天");
            else o.addProperty("status", "1");
            return o;
        });
        s.on("usermsg/user_code2", r -> {
            JsonObject u = r.user(), o = contact(friends, u, peer(st, u, r.need("uid", "缺少参数")));
            o.add("friend", o.remove("is_friend"));
            return o;
        });
        s.on("Offline/look_Offline", r -> {
            JsonObject u = r.user();
            peer(st, u, r.need("to_uid", "缺少参数"));
            if (svip(u)) return "1";
            int cards = (int) number(Store.str(u, "contact_num"));
            if (cards <= 0) return "0";
            u.addProperty("contact_num", String.valueOf(cards - 1)); // a contact card is used
            return "1";
        });
        // 语音聊天里发图片等：会员才可以（0 可以；10006 提示开通会员）
        s.on("global/isVip", r -> {
            JsonObject u = r.user();
            if (vip(u)) return "";
            String what = "";
            for (String k : r.p.keySet()) if (k.equals(r.s(k))) what = k; // the app sends what it is as name and value
            throw new Fail(10006, "开通会员后才能发送" + (what.isEmpty() ? "此内容" : what));
        });

        // 礼物
        s.on("commodity/liaotianliwu2", r -> {
            r.user();
            JsonArray a = new JsonArray();
            for (String[] g : GIFTS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g[0]);
                o.addProperty("name", g[1]);
                o.addProperty("explain", g[2]);
                o.addProperty("unit_price", g[3]);
                o.addProperty("day", g[4]);
                a.add(o);
            }
            return a;
        });
        s.on("commodity/liwuOne", r -> {
            peer(st, r.user(), r.need("to_uid", "缺少参数"));
            JsonObject o = new JsonObject();
            o.addProperty("type", "127");
            o.addProperty("type_desc", GIFTS[0][2]);
            o.addProperty("desc", GIFTS[0][4]);
            o.addProperty("money", GIFTS[0][3]);
            return o;
        });
        s.on("userinfo/zengsong", r -> {
            JsonObject u = r.user(), to = peer(st, u, r.need("to_uid", "缺少参数"));
            String[] g = null;
            for (String[] x : GIFTS) if (x[0].equals(r.s("sid"))) g = x;
            if (g == null) throw new Fail(10006, "礼物不存在");
            double money = number(Store.str(u, "money")), price = Double.parseDouble(g[3]);
            if (money < price) throw new Fail(10006, "余额不足，请先充值");
            u.addProperty("money", String.format("%.2f", money - price));
            to.addProperty("freeze_money", String.format("%.2f", number(Store.str(to, "freeze_money")) + price));
            friends.add(pair(Store.str(u, "uid"), Store.str(to, "uid")));
            return "1";
        });

        // 聊天游戏
        s.on("game/text_Game", r -> {
            JsonObject u = r.user(), to = peer(st, u, r.need("uid", "缺少参数"));
            String kind = r.s("type");
            String[] q = TEXT_GAMES.get(kind);
            if (q == null) throw new Fail(10006, "游戏不存在");
            int n = asked.merge(Store.str(u, "uid") + "|" + Store.str(to, "uid") + "|" + kind, 1, Integer::sum) - 1;
            return q[n % q.length];
        });
        s.on("game/tacit", r -> {
            int n = (tacitAsked.merge(Store.str(r.user(), "uid"), 1, Integer::sum) - 1) % TACIT.length;
            return tacit(n);
        });
        s.on("game/tacit_selected", r -> {
            JsonObject u = r.user(), to = peer(st, u, r.need("uid", "缺少参数"));
            int n = question(r.s("id"));
            String option = option(r.s("option"));
            JsonObject q = tacit(n), m = message(st, u, to, 41);
            q.addProperty("mid", Store.str(m, "mid"));
            q.addProperty("from_opt", option);
            q.addProperty("opt" + option, Store.str(u, "head_img"));
            m.addProperty("content", q.toString());
            invites.put(Store.str(u, "uid") + "|" + Store.str(to, "uid") + "|" + (n + 1), m);
            deliver(s, m);
            return "";
        });
        s.on("game/toUserSelected", r -> {
            JsonObject u = r.user(), inviter = peer(st, u, r.need("uid", "缺少参数"));
            String option = option(r.s("option"));
            JsonObject invite = invites.remove(Store.str(inviter, "uid") + "|" + Store.str(u, "uid") + "|" + (question(r.s("id")) + 1));
            if (invite == null) throw new Fail(10006, "该挑战已失效");
            JsonObject q = JsonParser.parseString(Store.str(invite, "content")).getAsJsonObject(), m = message(st, u, inviter, 42);
            String key = "opt" + option, mine = Store.str(u, "head_img");
            q.addProperty("to_opt", option);
            q.addProperty(key, Store.str(q, key).isEmpty() ? mine : Store.str(q, key) + "," + mine);
            m.addProperty("content", q.toString());
            deliver(s, m);
            return "";
        });

        // 位置、推广、反馈
        s.on("Global/up_maps", r -> {
            double lat = coordinate(r.s("lat"), 90), lng = coordinate(r.s("lng"), 180);
            BufferedImage img = new BufferedImage(240, 140, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 240; x++)
                for (int y = 0; y < 140; y++) img.setRGB(x, y, x % 40 == 0 || y % 35 == 0 ? 0xD0D4C8 : 0xEEF0E6);
            for (int x = -6; x <= 6; x++)
                for (int y = -6; y <= 6; y++) if (x * x + y * y <= 36) img.setRGB(120 + x, 70 + y, 0xE04040);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            String url = st.saveFile("map", "", "map", new Upload("map.png", png.toByteArray()));
            return url + "?lat=" + lat + "&lng=" + lng + "&str=" + URLEncoder.encode(r.s("str"), StandardCharsets.UTF_8);
        });
        s.on("usermsg/appSpread", r -> {
            r.user();
            JsonObject spread = st.spreads.get(r.s("canal"));
            if (spread == null) throw new Fail(10006, ""); // nothing promoted to this channel: no message to show
            return spread;
        });
        s.on("userback/add", r -> {
            JsonObject u = r.user(), o = new JsonObject();
            if (r.s("content").trim().isEmpty() && r.s("images").trim().isEmpty()) throw new Fail(10006, "请输入反馈内容");
            o.addProperty("uid", Store.str(u, "uid"));
            o.addProperty("content", r.s("content").trim());
            o.addProperty("images", r.s("images"));
            o.addProperty("time", Store.now());
            st.feedback.add(o);
            return "";
        });
    }

    /** A system message to uid (title and text), delivered now if the user is online, else at the next login. */
    public static void notice(StubServer s, String uid, String title, String content) {
        JsonObject m = new JsonObject(), c = new JsonObject();
        c.addProperty("title", title);
        c.addProperty("content", content);
        m.addProperty("mid", String.valueOf(s.store.next()));
        m.addProperty("from_uid", "0");
        m.addProperty("to_uid", uid);
        m.addProperty("type", 23);
        m.addProperty("content", c.toString());
        m.addProperty("addtime", System.currentTimeMillis() / 1000);
        deliver(s, m);
    }

    /** Kept unread for the receiver and pushed to its open sockets as a list; the sender gets its copy (one object). */
    static void deliver(StubServer s, JsonObject m) {
        String to = Store.str(m, "to_uid"), from = Store.str(m, "from_uid");
        s.store.unread.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
        JsonArray a = new JsonArray();
        a.add(m);
        push(s, to, ChatSocket.data(URL, a));
        if (!from.equals("0")) push(s, from, ChatSocket.data(URL, m));
    }

    static void push(StubServer s, String uid, String text) {
        for (Map.Entry<WebSocket, String> e : s.socket().uids.entrySet())
            if (e.getValue().equals(uid) && e.getKey().isOpen()) e.getKey().send(text);
    }

    static JsonObject message(Store st, JsonObject from, JsonObject to, int type) {
        JsonObject m = new JsonObject();
        m.addProperty("mid", String.valueOf(st.next()));
        m.addProperty("from_uid", Store.str(from, "uid"));
        m.addProperty("to_uid", Store.str(to, "uid"));
        m.addProperty("uid_name", Store.str(from, "nack_name"));
        m.addProperty("uid_logo", Store.str(from, "head_img"));
        m.addProperty("touid_name", Store.str(to, "nack_name"));
        m.addProperty("touid_logo", Store.str(to, "head_img"));
        m.addProperty("type", type);
        m.addProperty("addtime", System.currentTimeMillis() / 1000);
        return m;
    }

    static JsonObject peer(Store st, JsonObject u, String uid) {
        JsonObject to = st.users.get(uid);
        if (to == null) throw new Fail(10006, "对方不存在");
        if (to == u) throw new Fail(10006, "不能和自己聊天");
        return to;
    }

    static JsonObject contact(Set<String> friends, JsonObject u, JsonObject to) {
        JsonObject o = new JsonObject();
        String wx = Store.str(to, "expand6");
        o.addProperty("is_friend", friends.contains(pair(Store.str(u, "uid"), Store.str(to, "uid"))) ? "1" : "0");
        o.addProperty("wx", wx.equals("0") ? "" : wx);
        return o;
    }

    static void refuse(JsonObject o, String type, String content) {
        o.addProperty("status", "0");
        o.addProperty("type", type);
        o.addProperty("content", content);
    }

    static boolean vip(JsonObject u) {
        String v = Store.str(u, "vipdengji");
        return !v.isEmpty() && !v.equals("0");
    }

    /** A super member (超级会员, level 2 and up). */
    static boolean svip(JsonObject u) {
        return number(Store.str(u, "vipdengji")) >= 2;
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    static double number(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double coordinate(String v, double max) {
        try {
            double d = Double.parseDouble(v);
            if (Math.abs(d) <= max) return d;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(10006, "坐标无效");
    }

    static JsonObject tacit(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(n + 1));
        o.addProperty("title", TACIT[n][0]);
        o.addProperty("option1", TACIT[n][1]);
        o.addProperty("option2", TACIT[n][2]);
        return o;
    }

    static int question(String id) {
        int n = (int) number(id) - 1;
        if (n < 0 || n >= TACIT.length) throw new Fail(10006, "题目不存在");
        return n;
    }

    static String option(String o) {
        if (!o.equals("1") && !o.equals("2")) throw new Fail(10006, "请选择一个答案");
        return o;
    }
}
