// Stand-in for the app's servers: the home paths (feed, nearby, newcomers, featured, verified members, search,
// likes and matches) and the daily sign-in with its rewards.
// Cards are the profiles ("resources") of users whose profile is filled in (resources_status "1"), never the asker:
// the feed newest first, verified members (rz/rzList) those with examine "2", newcomers (share/newcomer) those
// registered in the last 7 days, featured (share/highUser) those someone likes, the most liked first (these two of
// the other sex). A city asked for matches with or without its "市".
// Likes (Resources/collection_add type 1) and passes (type 2, a left swipe on the nearby screen) are kept in
// Store.likes; two users who like each other are a match (Resources/courier_list: the latest 30 matches).
// Distances are metres between the profiles' lat/lng, "未知距离" when either is unknown; only the nearby order
// ("distance") gives them, and leaves out whom the asker has liked or passed.
// Sign-in (Store.signs): one a day; "count" is the streak (a missed day starts it again at 1) less the days spent on
// rewards; a reward (Sign/Exchange) needs count >= its day, spends those days and adds its keys to the profile's "key"
// (Store.addKeys: they are in the key statement too).
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belbetro.jianduixiang.stubserver.StubServer.Fail;
import com.belbetro.jianduixiang.stubserver.StubServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class HomePaths {
    static final int PAGE = 10, SEARCH_PAGE = 20;
    /** Sign-in rewards: id, days of streak spent, keys given, text ("条件，奖品" as the app splits it). */
    static final String[][] REWARDS = {{"1", "3", "1", "连续签到3天，钥匙×1"}, {"2", "7", "3", "连续签到7天，钥匙×3"},
            {"3", "15", "7", "连续签到15天，钥匙×7"}, {"4", "30", "15", "连续签到30天，钥匙×15"}};

    /** Newest profile first (published later, then registered later). */
    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject u) -> res(u, "publish_time"))
            .thenComparing(u -> num(Store.str(u, "uid"))).reversed();

    final Store st;
    final Map<String, List<JsonObject>> exchanges = new HashMap<>(); // uid -> {explain, time (s), img}, newest first

    private HomePaths(Store st) {
        this.st = st;
    }

    static void register(StubServer s) {
        HomePaths h = new HomePaths(s.store);

        // 首页、附近、认证会员、新人、精选
        s.on("Resources/list_resources", r -> {
            JsonObject me = r.user();
            boolean near = r.s("order").equals("distance");
            List<JsonObject> found = h.cards(me, r, u -> (r.s("city").isEmpty() || sameCity(r.s("city"), res(u, "city")))
                    && (r.s("examine").isEmpty() || r.s("examine").equals(res(u, "examine")))
                    && !(near && h.like(me, u) != null));
            if (near) found.sort(Comparator.comparingDouble(u -> h.metres(me, u)));
            else found.sort(NEWEST);
            JsonArray list = new JsonArray();
            for (JsonObject u : page(found, r, PAGE)) list.add(h.card(me, u, near));
            // who liked me: how many, the latest one's name and time (the nearby screen's 喜欢我的 row)
            JsonObject liked = new JsonObject();
            List<JsonObject> mine = h.likesOf(null, Store.str(me, "uid"));
            liked.addProperty("count", String.valueOf(mine.size()));
            JsonObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
            liked.addProperty("name", last == null ? "" : name(h.st.users.get(Store.str(last, "uid"))));
            liked.addProperty("time", last == null ? "" : Store.str(last, "time"));
            return StubServer.envelope(0, "成功", list, "collection", liked);
        });
        s.on("rz/rzList", r -> {
            JsonObject me = r.user();
            List<JsonObject> found = h.cards(me, r, u -> (r.s("city").isEmpty() || sameCity(r.s("city"), res(u, "city")))
                    && res(u, "examine").equals(r.s("examine").isEmpty() ? "2" : r.s("examine")));
            found.sort(NEWEST);
            JsonArray list = new JsonArray();
            for (JsonObject u : page(found, r, PAGE)) list.add(h.card(me, u, false));
            return list;
        });
        s.on("share/newcomer", r -> {
            JsonObject me = r.user();
            String since = LocalDate.now().minusDays(7).toString();
            List<JsonObject> found = h.cards(me, r, u -> Store.str(u, "create_time").compareTo(since) >= 0 && !sameSex(me, u));
            found.sort(Comparator.comparing((JsonObject u) -> Store.str(u, "create_time")).thenComparing(u -> num(Store.str(u, "uid"))).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject u : page(found, r, PAGE)) {
                JsonObject o = h.card(me, u, false);
                o.addProperty("sign_time", Store.str(u, "create_time"));
                list.add(o);
            }
            return list;
        });
        s.on("share/highUser", r -> {
            // 精选: the most liked first, only those someone likes
            JsonObject me = r.user();
            List<JsonObject> found = h.cards(me, r, u -> !h.likesOf(null, Store.str(u, "uid")).isEmpty() && !sameSex(me, u));
            found.sort(Comparator.comparing((JsonObject u) -> -h.likesOf(null, Store.str(u, "uid")).size()).thenComparing(NEWEST));
            JsonArray list = new JsonArray();
            for (JsonObject u : page(found, r, PAGE)) list.add(h.card(me, u, false));
            return list;
        });

        // 喜欢、取消喜欢、牵手
        s.on("Resources/collection_add", r -> {
            JsonObject me = r.user(), to = h.byRid(r.need("rid", "缺少参数"));
            if (to == me) throw new Fail(10006, "不能喜欢自己");
            String type = r.s("type").equals("2") ? "2" : "1";
            JsonObject old = h.like(me, to);
            if (old != null && type.equals("1") && Store.str(old, "type").equals("1")) throw new Fail(10006, "已经喜欢过ta了");
            h.st.likes.remove(old);
            JsonObject o = new JsonObject();
            o.addProperty("uid", Store.str(me, "uid"));
            o.addProperty("to_uid", Store.str(to, "uid"));
            o.addProperty("rid", rid(to));
            o.addProperty("type", type);
            o.addProperty("time", Store.now());
            h.st.likes.add(o);
            to.addProperty("collection_count", h.likesOf(null, Store.str(to, "uid")).size());
            return "";
        });
        s.on("Resources/collection_del", r -> {
            JsonObject me = r.user(), to = h.byRid(r.need("rid", "缺少参数")), old = h.like(me, to);
            if (old == null || !Store.str(old, "type").equals("1")) throw new Fail(10006, "还没有喜欢ta");
            h.st.likes.remove(old);
            to.addProperty("collection_count", h.likesOf(null, Store.str(to, "uid")).size());
            return "";
        });
        s.on("Resources/courier_list", r -> {
            r.user();
            JsonArray list = new JsonArray();
            for (JsonObject[] m : matches(h.st, 30)) list.add(h.courier(m[0], m[1]));
            return list;
        });

        // 搜索
        s.on("user/searchUsers", r -> {
            JsonObject me = r.user();
            String key = r.need("keyword", "请输入搜索内容");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : h.st.users.values())
                if (u != me && (name(u).contains(key) || Store.str(u, "uid").equals(key))) found.add(u);
            JsonArray users = new JsonArray();
            for (JsonObject u : page(found, r, SEARCH_PAGE)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"uid", "head_img", "phone"}) o.addProperty(k, Store.str(u, k));
                o.addProperty("nack_name", name(u));
                if (Store.str(u, "head_img").isEmpty()) o.addProperty("head_img", res(u, "default_img"));
                o.addProperty("sex", res(u, "sex"));
                o.addProperty("city", res(u, "city"));
                o.addProperty("address", res(u, "city"));
                double m = h.metres(me, u);
                if (m < Double.MAX_VALUE) o.addProperty("distance", String.valueOf(Math.round(m)));
                users.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("user", users);
            data.add("sj", new JsonArray());
            return StubServer.envelope(0, "成功", data, "page", pageInfo(r, SEARCH_PAGE, found.size()));
        });

        // 签到、兑换
        s.on("Sign/sign_index", r -> h.signIndex(r.user()));
        s.on("Sign/add_sign", r -> {
            String uid = Store.str(r.user(), "uid"), today = LocalDate.now().toString();
            JsonObject sign = h.st.signs.computeIfAbsent(uid, k -> new JsonObject());
            if (today.equals(Store.str(sign, "last"))) throw new Fail(10006, "今天已经签到过了，明天再来吧");
            sign.addProperty("count", LocalDate.now().minusDays(1).toString().equals(Store.str(sign, "last")) ? num(Store.str(sign, "count")) + 1 : 1);
            sign.addProperty("last", today);
            return "签到成功";
        });
        s.on("Sign/Exchange", r -> {
            JsonObject me = r.user();
            String uid = Store.str(me, "uid"), sid = r.need("sid", "请选择奖品");
            String[] reward = null;
            for (String[] w : REWARDS) if (w[0].equals(sid)) reward = w;
            if (reward == null) throw new Fail(10006, "奖品不存在");
            int have = h.streak(uid), need = Integer.parseInt(reward[1]);
            if (have < need) throw new Fail(10006, "连续签到天数不足，还差" + (need - have) + "天");
            h.st.signs.get(uid).addProperty("count", have - need);
            JsonObject o = new JsonObject();
            o.addProperty("explain", "兑换" + reward[3].substring(reward[3].indexOf('，') + 1));
            h.st.addKeys(me, Integer.parseInt(reward[2]), Store.str(o, "explain"));
            o.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("img", "");
            h.exchanges.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, o);
            return o;
        });
        s.on("Sign/Exchange_list", r -> {
            List<JsonObject> all = h.exchanges.getOrDefault(Store.str(r.user(), "uid"), new ArrayList<>());
            JsonArray list = new JsonArray();
            for (JsonObject o : page(all, r, PAGE)) list.add(o);
            return StubServer.envelope(0, "成功", list, "page", pageInfo(r, PAGE, all.size()));
        });
    }

    /** Filled-in profiles other than me's, of the asked sex and age range, that also pass more. */
    List<JsonObject> cards(JsonObject me, Req r, Predicate<JsonObject> more) {
        int min = num(r.s("age_egt")), max = num(r.s("age_elt"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : st.users.values()) {
            if (u == me || !Store.str(u, "resources_status").equals("1")) continue;
            if (!r.s("sex").isEmpty() && !r.s("sex").equals(res(u, "sex"))) continue;
            int age = num(res(u, "age"));
            if (age > 0 && (min > 0 && age < min || max > 0 && age > max)) continue;
            if (more.test(u)) found.add(u);
        }
        return found;
    }

    /** A card as the lists read it (entity Resources and its subclasses TC_Item3, Fujin, Examine). */
    JsonObject card(JsonObject me, JsonObject u, boolean distance) {
        JsonObject o = u.getAsJsonObject("resources").deepCopy();
        for (String k : new String[]{"label_v1", "bias_v1", "video_list"}) if (o.has(k) && !o.get(k).isJsonArray()) o.remove(k);
        if (!o.has("label_v1")) o.add("label_v1", new JsonArray());
        o.addProperty("rid", rid(u));
        o.addProperty("uid", Store.str(u, "uid"));
        o.addProperty("nack_name", name(u));
        if (res(u, "default_img").isEmpty()) o.addProperty("default_img", Store.str(u, "head_img"));
        for (String k : new String[]{"examine", "card_car", "is_zhiding"}) if (res(u, k).isEmpty()) o.addProperty(k, "0");
        JsonObject mine = like(me, u), theirs = like(u, me);
        boolean liked = mine != null && Store.str(mine, "type").equals("1");
        o.addProperty("is_like", liked ? "1" : "0");
        o.addProperty("likeMe", theirs != null && Store.str(theirs, "type").equals("1") ? "1" : "0");
        o.addProperty("is_friend", liked && o.get("likeMe").getAsString().equals("1") ? "1" : "0");
        o.addProperty("is_vip", num(Store.str(u, "vipdengji")) > 0 ? "1" : "0");
        double m = metres(me, u);
        o.addProperty("distance", !distance ? "" : m == Double.MAX_VALUE ? "未知距离" : String.valueOf(Math.round(m)));
        return o;
    }

    JsonObject signIndex(JsonObject me) {
        String uid = Store.str(me, "uid");
        JsonObject o = new JsonObject();
        o.addProperty("count", streak(uid));
        o.addProperty("is_sign", LocalDate.now().toString().equals(Store.str(st.signs.get(uid), "last")) ? "1" : "0");
        JsonArray list = new JsonArray();
        for (String[] w : REWARDS) {
            JsonObject x = new JsonObject();
            x.addProperty("id", w[0]);
            x.addProperty("day", Integer.parseInt(w[1]));
            x.addProperty("msg", w[3]);
            x.addProperty("image", "");
            list.add(x);
        }
        o.add("data", list);
        return o;
    }

    /** Streak days left to spend; a streak not carried on yesterday or today is over. */
    int streak(String uid) {
        JsonObject sign = st.signs.get(uid);
        return sign != null && Store.str(sign, "last").compareTo(LocalDate.now().minusDays(1).toString()) >= 0 ? num(Store.str(sign, "count")) : 0;
    }

    JsonObject courier(JsonObject first, JsonObject second) {
        JsonObject o = new JsonObject(), from = st.users.get(Store.str(first, "uid")), to = st.users.get(Store.str(first, "to_uid"));
        o.addProperty("from_uid", Store.str(from, "uid"));
        o.addProperty("from_rid", rid(from));
        o.addProperty("from_name", name(from));
        o.addProperty("from_sex", res(from, "sex"));
        o.addProperty("from_logo", Store.str(from, "head_img"));
        o.addProperty("to_uid", Store.str(to, "uid"));
        o.addProperty("to_rid", rid(to));
        o.addProperty("to_name", name(to));
        o.addProperty("to_sex", res(to, "sex"));
        o.addProperty("to_log", Store.str(to, "head_img"));
        o.addProperty("time", Store.str(second, "time"));
        o.addProperty("is_blessing", "0");
        o.addProperty("small_img", "");
        return o;
    }

    /** The like or pass of a on b, or null. */
    JsonObject like(JsonObject a, JsonObject b) {
        return like(st, Store.str(a, "uid"), Store.str(b, "uid"));
    }

    static JsonObject like(Store st, String uid, String toUid) {
        for (JsonObject l : st.likes)
            if (Store.str(l, "uid").equals(uid) && Store.str(l, "to_uid").equals(toUid)) return l;
        return null;
    }

    /** The latest max matches, newest first, as {first, second}: a match is made by the second of two likes on each other. */
    static List<JsonObject[]> matches(Store st, int max) {
        List<JsonObject[]> out = new ArrayList<>();
        for (int i = st.likes.size() - 1; i >= 0 && out.size() < max; i--) {
            JsonObject second = st.likes.get(i);
            JsonObject first = like(st, Store.str(second, "to_uid"), Store.str(second, "uid"));
            if (Store.str(second, "type").equals("1") && first != null && Store.str(first, "type").equals("1")
                    && st.likes.indexOf(first) < i) out.add(new JsonObject[]{first, second});
        }
        return out;
    }

    /** Likes (type 1) given by uid, or (uid null) received by toUid, oldest first. */
    List<JsonObject> likesOf(String uid, String toUid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : st.likes)
            if (Store.str(l, "type").equals("1") && (uid == null ? Store.str(l, "to_uid").equals(toUid) : Store.str(l, "uid").equals(uid)))
                out.add(l);
        return out;
    }

    JsonObject byRid(String rid) {
        for (JsonObject u : st.users.values()) if (rid.equals(rid(u))) return u;
        throw new Fail(10006, "该用户不存在");
    }

    double metres(JsonObject a, JsonObject b) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(res(a, "lat"))), lo1 = Math.toRadians(Double.parseDouble(res(a, "lng")));
            double la2 = Math.toRadians(Double.parseDouble(res(b, "lat"))), lo2 = Math.toRadians(Double.parseDouble(res(b, "lng")));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    /** The same city: a name picked in the hot-city grid comes with "市" ("成都市" is 成都). */
    static boolean sameCity(String asked, String city) {
        return asked.replaceFirst("市$", "").equals(city.replaceFirst("市$", ""));
    }

    /** Both of one known sex (the newcomer and featured lists show the other sex). */
    static boolean sameSex(JsonObject a, JsonObject b) {
        return !res(a, "sex").isEmpty() && res(a, "sex").equals(res(b, "sex"));
    }

    /** The nickname: the account's, else the one the profile was filled in with. */
    static String name(JsonObject u) {
        String n = Store.str(u, "nack_name");
        return n.isEmpty() ? res(u, "nick_name") : n;
    }

    static String rid(JsonObject u) {
        String rid = res(u, "rid");
        return rid.isEmpty() ? Store.str(u, "uid") : rid;
    }

    static String res(JsonObject u, String k) {
        return u == null ? "" : Store.str(u.getAsJsonObject("resources"), k);
    }

    static int num(String v) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <T> List<T> page(List<T> all, Req r, int size) {
        int p = Math.max(1, num(r.s("page")));
        int from = Math.min(all.size(), (p - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static JsonObject pageInfo(Req r, int size, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("page", Math.max(1, num(r.s("page"))));
        o.addProperty("numberofpage", size);
        o.addProperty("totalcount", total);
        return o;
    }
}
