// Stand-in for the app's servers: the "mine", settings and safety paths (activity/mine, activity/setting, UserApi,
// GiftHelper). A profile page (Resources/resources_view) is the owner's "resources" with the owner as "userinfo",
// whether the asker likes the owner and the owner the asker (Store.likes), and the album ("imgs"). Looking at
// someone else's page is a visit (Visit/visitList; the owner's visitCount/visitHeadImg); a member who is not VIP may
// look at SEE_NUM other profiles a day, after that see_ok is "1". Whom the owner has blocked cannot see the page.
// Blocks (userblack/*) are Store.blacks, reports (user/report) Store.reports; a user reported by 3 different users
// gets a warning (AntiFraud/accountViolation, the safety centre's counts).
// A new monologue (Resources/editWord, at least 10 characters) waits for review in "audit_text".
// Buying (VIP, privileges, keys, contact cards, real-name check) makes an order that stays unpaid: the Alipay
// stand-in never pays, and nothing here marks an order paid (a gift bought in a chat, svip/svip_pay with the gift's
// id, too). Keys come from the invite share (once a day), the profile reward (once), sign-in rewards (HomePaths)
// and the lucky wheel (SheQuPaths); all are in the key statement (Turnover/keyList), as are the
// wallet's recharges (unpaid orders: "money" does not grow) and withdrawals (from "freeze_money", at most
// freeze_money × service_charge_proportion). Super-likes are paid from "money".
// A contact that Offline/look_Offline (ChatPaths) shows is kept as a contact record (Offline/contact_list), and is
// shown again without asking; contact cards ("contact_num") come only from a paid order, so they stay at 0.
// The profile option lists (Resources/resourcesfield) are "fields": the server's setting, changeable while it runs.
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbetro.jianduixiang.stubserver.StubServer.Fail;
import com.belbetro.jianduixiang.stubserver.StubServer.Raw;
import com.belbetro.jianduixiang.stubserver.StubServer.Req;
import com.belbetro.jianduixiang.stubserver.StubServer.Upload;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.belbetro.jianduixiang.stubserver.HomePaths.num;
import static com.belbetro.jianduixiang.stubserver.HomePaths.page;
import static com.belbetro.jianduixiang.stubserver.HomePaths.res;
import static com.belbetro.jianduixiang.stubserver.HomePaths.rid;

final class MinePaths {
    static final int PAGE = 10, SEE_NUM = 10, WARN_REPORTS = 3;
    /** Profile fields a page always carries ("" when never set), as the app reads them without null checks. */
    static final String[] FIELDS = {"rid", "uid", "recommendation", "default_img", "sex", "age", "city", "nexus", "degree",
            "occupation", "expand6", "open_phone", "house", "car", "marital_status", "height", "stature", "career", "industry",
            "monthly_profit", "life_situation", "furlough", "business_travel", "zodiac", "constellation", "cooperation",
            "f_age", "f_sex", "f_stature", "f_height", "f_marital_status", "f_hopeta", "f_car", "f_house", "f_industry",
            "f_career", "f_city", "f_degree", "f_monthly_profit", "f_other", "edit_time", "claim_key", "super_like"};
    /** Profile fields that count towards its completeness (rate), with an own picture and the nickname. */
    static final String[] RATED = {"sex", "age", "city", "height", "degree", "marital_status", "occupation", "monthly_profit",
            "house", "car", "recommendation", "imgs"};
    /** Commodities: id, type (the app's product type), explain, price, unit (cards: how many); grouped by SERVICES. */
    static final String[][] GOODS = {{"61", "6", "1个月", "30.00", "月"}, {"62", "6", "3个月", "68.00", "季"},
            {"63", "6", "12个月", "198.00", "年"}, {"1271", "127", "1个月", "68.00", "月"}, {"1272", "127", "12个月", "398.00", "年"},
            {"31", "3", "置顶1天", "6.00", "天"}, {"32", "3", "置顶7天", "30.00", "周"}, {"11", "1", "钥匙×5", "10.00", "份"},
            {"12", "1", "钥匙×20", "30.00", "份"}, {"91", "9", "联系特权1个月", "30.00", "月"}, {"101", "10", "隐私特权1个月", "18.00", "月"},
            {"1291", "129", "牵线卡×1", "19.00", "1"}, {"1293", "129", "牵线卡×3", "49.00", "3"}};
    /** Services of the VIP page: title, type, perks. */
    static final String[][] SERVICES = {{"会员", "6", "无限查看资料", "主动发起聊天", "专属会员标识"},
            {"超级会员", "127", "查看联系方式", "每日超级曝光", "专属超级会员标识"}, {"置顶", "3", "首页置顶展示", "曝光提升10倍"},
            {"钥匙", "1", "解锁视频与语音"}, {"联系特权", "9", "查看联系方式"}, {"隐私特权", "10", "隐藏在线与距离"}};
    static final String[][] GIFTS = {{"201", "告白气球", "超级喜欢，置顶在TA的喜欢列表", "10.00", "1"},
            {"202", "永恒之心", "超级喜欢，置顶在TA的喜欢列表", "52.00", "3"}, {"203", "浪漫城堡", "超级喜欢，置顶在TA的喜欢列表", "99.00", "7"}};
    static final String[][] GUIDES = {{"1", "警惕以投资理财为名的交友诈骗", "对方引导你下载陌生理财软件或转账“充值”，都是诈骗。"},
            {"2", "网恋对象借钱，一律不借", "以生病、急用、车祸为由借钱，多半是骗局，请当面核实身份。"},
            {"3", "不要轻易共享屏幕或透露验证码", "任何要求共享屏幕、索要验证码的行为都可能导致账户被盗。"}};
    static final String[][] CASES = {{"杀猪盘案例", "/Public/anquan/case1.png?width=750&height=1334"},
            {"刷单返利案例", "/Public/anquan/case2.png?width=750&height=1334"}};
    static final String[][] HELP = {{"如何成为会员？", "在“我的-会员服务”选择套餐并完成支付即可开通。"},
            {"钥匙有什么用？", "钥匙可以解锁视频与语音内容，可通过邀请好友、完善资料领取。"},
            {"如何举报不良用户？", "在对方主页右上角选择“举报”，填写理由提交，我们会尽快处理。"},
            {"如何注销账号？", "在“设置-账号与权限”中申请注销，15天内无操作记录将永久清空。"}};
    static final String[][] LABELS = {{"性格", "1:温柔", "2:开朗", "3:靠谱", "4:幽默", "5:安静"},
            {"爱好", "11:旅行", "12:美食", "13:电影", "14:健身", "15:阅读"}, {"生活", "21:早睡早起", "22:养猫", "23:不抽烟", "24:爱做饭"}};
    /**
     * Profile option lists (Resources/resourcesfield): id, name, type, unit, then the options: "k:v" (or v, its own
     * key) for a select, begin/end/interval for a number. Only degree, car and house are shown through their keys.
     */
    static final String[][] OPTIONS = {{"1", "sex", "select", "", "男", "女"}, {"2", "age", "number", "岁", "18", "70", "1"},
            {"3", "height", "number", "cm", "140", "210", "1"}, {"4", "stature", "number", "kg", "35", "120", "1"},
            {"5", "degree", "select", "", "1:高中及以下", "2:大专", "3:本科", "4:硕士", "5:博士"},
            {"6", "marital_status", "select", "", "未婚", "离异", "丧偶"}, {"7", "car", "select", "", "1:已购车", "2:未购车"},
            {"8", "house", "select", "", "1:已购房", "2:租房", "3:与父母同住"},
            {"9", "occupation", "select", "", "学生", "上班族", "公务员", "教师", "医护", "自由职业", "个体经营"},
            {"10", "industry", "select", "", "互联网", "金融", "教育", "医疗", "制造业", "服务业", "其他"},
            {"11", "career", "select", "", "技术", "管理", "销售", "行政", "设计", "其他"},
            {"12", "nexus", "select", "", "朋友", "同事", "同学", "亲戚"},
            {"13", "interest", "select", "", "旅行", "美食", "电影", "健身", "阅读", "音乐"},
            {"14", "constellation", "select", "", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
                    "射手座", "摩羯座", "水瓶座", "双鱼座"},
            {"15", "zodiac", "select", "", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"},
            {"16", "monthly_profit", "number", "千", "2", "5", "1"},
            {"17", "life_situation", "select", "", "独居", "与父母同住", "与朋友合租"},
            {"18", "furlough", "select", "", "双休", "单休", "轮休"}, {"19", "business_travel", "select", "", "经常出差", "偶尔出差", "从不出差"},
            {"20", "f_hopeta", "select", "", "温柔体贴", "成熟稳重", "幽默风趣", "上进顾家"}, {"21", "f_sex", "select", "", "男", "女"},
            {"22", "f_age", "number", "岁", "18", "70", "1"}, {"23", "f_height", "number", "cm", "140", "210", "1"},
            {"24", "f_stature", "number", "kg", "35", "120", "1"},
            {"25", "f_degree", "select", "", "1:高中及以下", "2:大专", "3:本科", "4:硕士", "5:博士"},
            {"26", "f_marital_status", "select", "", "未婚", "离异", "丧偶"}, {"27", "f_car", "select", "", "1:已购车", "2:未购车"},
            {"28", "f_house", "select", "", "1:已购房", "2:租房", "3:与父母同住"},
            {"33", "f_monthly_profit", "number", "千", "2", "5", "1"},
            {"40", "grass_label", "select", "", "约会穿搭", "约会圣地", "美食探店", "旅行日记"}};
    static final String[][] BIAS = {{"31", "有上进心"}, {"32", "顾家"}, {"33", "有责任心"}, {"34", "情绪稳定"}, {"35", "爱运动"}};
    /** MBTI: questions by dimension (two each); answer "a" leans to the first letter of the pair. */
    static final String[][] DIMENSIONS = {{"E", "I", "外向", "内向"}, {"S", "N", "实感", "直觉"}, {"T", "F", "理性", "感性"}, {"J", "P", "计划", "随性"}};
    static final String[][] QUESTIONS = {{"聚会结束后你通常", "还想再约下一场", "想一个人安静待会"},
            {"和喜欢的人相处你更喜欢", "一起热热闹闹", "两个人安安静静"}, {"你更相信", "亲眼所见", "直觉感受"},
            {"约会时你更在意", "具体的安排", "浪漫的氛围"}, {"吵架时你更看重", "谁对谁错", "对方的感受"},
            {"做决定时你依靠", "逻辑分析", "内心感觉"}, {"旅行前你会", "做好详细攻略", "说走就走"}, {"你的周末通常", "早有计划", "随心安排"}};

    final Store st;
    final Map<String, Map<String, JsonObject>> visits = new HashMap<>(); // owner uid -> visitor uid -> {time, visit_count}, latest last
    final Map<String, Map<String, String>> seen = new HashMap<>();       // viewer uid -> day + other uids seen that day
    final Map<String, List<JsonObject>> violations = new HashMap<>();    // uid -> {title, type, create_time}
    final Map<String, String> invited = new HashMap<>();                 // uid -> day of the last invite-share key
    final Set<String> claimed = new HashSet<>();                         // uids that took the profile reward
    final Map<String, Map<String, String>> answers = new HashMap<>();    // uid -> MBTI question id -> "a"/"b"
    final Map<String, Map<String, String>> contacts = new HashMap<>();   // uid -> uids whose contact was shown -> time
    final List<JsonObject> fields = new ArrayList<>();                   // profile option lists (OPTIONS), in order

    private MinePaths(Store st) {
        this.st = st;
        for (String[] f : OPTIONS) {
            JsonObject o = obj("id", f[0], "name", f[1], "type", f[2], "unit", f[3]);
            if (f[2].equals("number")) {
                // a number's range is one object followed by "default" (UserApi.loadResourceFields reads it so)
                JsonObject range = new JsonObject();
                range.addProperty("begin", Integer.parseInt(f[4]));
                range.addProperty("end", Integer.parseInt(f[5]));
                range.addProperty("interval", Integer.parseInt(f[6]));
                o.add("option", range);
            } else {
                JsonArray options = new JsonArray();
                for (int i = 4; i < f.length; i++) {
                    String[] kv = f[i].split(":");
                    options.add(obj("k", kv[0], "v", kv[kv.length - 1]));
                }
                o.add("option", options);
            }
            o.addProperty("default", "");
            fields.add(o);
        }
    }

    static void register(StubServer s) {
        MinePaths m = new MinePaths(s.store);
        Store st = s.store;

        s.on("Resources/resourcesfield", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject f : m.fields) a.add(f.deepCopy());
            return a;
        });
        // the own profile (login, userinfo/my, edit_info) with what the server works out for it
        for (String path : new String[]{"login/login", "Login/wx_Login", "userinfo/my", "userinfo/edit_info"}) {
            StubServer.Api own = s.paths.get(path.toLowerCase());
            s.on(path, r -> {
                Object out = own.call(r);
                return out instanceof JsonObject ? m.own((JsonObject) out) : out;
            });
        }

        // 资料页、分享页
        s.on("Resources/resources_view", r -> m.view(r.user(), m.byRid(r.need("rid", "缺少参数"))));
        s.on("Resources/to_benren", r -> m.view(r.user(), m.byUid(r.need("uid", "缺少参数"))));
        s.on("Global/resourcesShare", r -> {
            JsonObject u = m.byRid(r.s("rid"));
            String text = Store.str(u, "nack_name") + " · " + res(u, "age") + "岁 · " + res(u, "city");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.str(u, "nack_name")
                    + "</title></head><body><h3>" + text + "</h3><p>" + res(u, "recommendation") + "</p></body></html>";
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        // 喜欢我的、我喜欢的、访客
        s.on("Resources/collection_lists", r -> {
            JsonObject me = r.user();
            boolean toMe = r.s("type").equals("to");
            String uid = Store.str(me, "uid");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject l : st.likes)
                if (Store.str(l, "type").equals("1") && Store.str(l, toMe ? "to_uid" : "uid").equals(uid)) found.add(0, l);
            found.sort((a, b) -> Store.str(b, "super_like").compareTo(Store.str(a, "super_like")));
            JsonArray list = new JsonArray();
            for (JsonObject l : page(found, r, PAGE))
                list.add(m.love(me, st.users.get(Store.str(l, toMe ? "uid" : "to_uid")), Store.str(l, "time"), l));
            return StubServer.envelope(0, "成功", list, "params", String.valueOf(found.size()));
        });
        s.on("Visit/visitList", r -> {
            JsonObject me = r.user();
            List<Map.Entry<String, JsonObject>> found = new ArrayList<>(m.visits.getOrDefault(Store.str(me, "uid"), Map.of()).entrySet());
            java.util.Collections.reverse(found);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> e : page(found, r, Math.max(1, num(r.s("num"))))) {
                JsonObject o = m.love(me, st.users.get(e.getKey()), Store.str(e.getValue(), "time"), null);
                o.addProperty("visit_count", num(Store.str(e.getValue(), "visit_count")));
                list.add(o);
            }
            return StubServer.envelope(0, "成功", list, "params", String.valueOf(found.size()));
        });

        // 超级喜欢
        s.on("Commodity/superliwu", r -> {
            r.user();
            JsonArray a = new JsonArray();
            for (String[] g : GIFTS) a.add(obj("id", g[0], "name", g[1], "explain", g[2], "unit_price", g[3], "day", g[4]));
            return a;
        });
        s.on("Userinfo/super_like", r -> {
            JsonObject me = r.user(), to = m.byRid(r.need("rid", "缺少参数"));
            if (to == me) throw new Fail(10006, "不能送给自己");
            String[] gift = null;
            for (String[] g : GIFTS) if (g[0].equals(r.s("sid"))) gift = g;
            if (gift == null) throw new Fail(10006, "请选择想要赠送的礼物");
            double money = ChatPaths.number(Store.str(me, "money")), price = Double.parseDouble(gift[3]);
            if (money < price) throw new Fail(10006, "余额不足，请先充值");
            me.addProperty("money", String.format("%.2f", money - price));
            JsonObject like = null;
            for (JsonObject l : st.likes)
                if (Store.str(l, "uid").equals(Store.str(me, "uid")) && Store.str(l, "to_uid").equals(Store.str(to, "uid"))) like = l;
            st.likes.remove(like);
            like = obj("uid", Store.str(me, "uid"), "to_uid", Store.str(to, "uid"), "rid", rid(to), "type", "1", "time", Store.now());
            like.addProperty("super_like", "1");
            st.likes.add(like);
            to.addProperty("collection_count", m.likers(to).size());
            return "1";
        });

        // 黑名单
        s.on("userblack/Pull_the_black", r -> {
            JsonObject me = r.user(), to = m.byUid(r.need("to_uid", "缺少参数"));
            if (to == me) throw new Fail(10006, "不能拉黑自己");
            if (m.black(me, to) == null)
                st.blacks.add(obj("uid", Store.str(me, "uid"), "to_uid", Store.str(to, "uid"), "time", String.valueOf(System.currentTimeMillis() / 1000)));
            return "1";
        });
        s.on("userblack/getblack_lists", r -> {
            JsonObject me = r.user();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject b : st.blacks) if (Store.str(b, "uid").equals(Store.str(me, "uid"))) found.add(0, b);
            JsonArray list = new JsonArray();
            for (JsonObject b : page(found, r, PAGE)) {
                JsonObject u = st.users.get(Store.str(b, "to_uid"));
                JsonObject o = obj("uid", Store.str(u, "uid"), "nack_name", Store.str(u, "nack_name"), "head_img", head(u), "address", res(u, "city"));
                o.addProperty("black_time", Long.parseLong(Store.str(b, "time")));
                list.add(o);
            }
            return list;
        });
        s.on("userblack/no_black", r -> {
            JsonObject me = r.user(), to = m.byUid(r.need("to_uid", "缺少参数")), b = m.black(me, to);
            st.blacks.remove(b);
            return obj("rid", b == null ? "0" : rid(to));
        });

        // 举报、安全中心
        s.on("user/report", r -> {
            JsonObject me = r.user(), to = m.byUid(r.need("uid", "缺少参数"));
            String type = r.need("report_type", "请选择举报理由");
            if (to == me) throw new Fail(10006, "不能举报自己");
            JsonObject o = obj("uid", Store.str(me, "uid"), "to_uid", Store.str(to, "uid"), "report_type", type, "content", r.s("content"),
                    "image", r.s("image"), "status", "处理中", "create_time", Store.now());
            st.reports.add(o);
            Set<String> by = new HashSet<>();
            for (JsonObject x : st.reports) if (Store.str(x, "to_uid").equals(Store.str(to, "uid"))) by.add(Store.str(x, "uid"));
            if (by.size() == WARN_REPORTS) {
                m.violations.computeIfAbsent(Store.str(to, "uid"), k -> new ArrayList<>())
                        .add(0, obj("title", "被多名用户举报：" + type, "type", "警告", "create_time", Store.now()));
                for (JsonObject x : st.reports) if (Store.str(x, "to_uid").equals(Store.str(to, "uid"))) x.addProperty("status", "已处理");
            }
            return "";
        });
        s.on("AntiFraud/lists", r -> {
            JsonObject me = r.user();
            String uid = Store.str(me, "uid");
            int mine = 0, warn = 0;
            for (JsonObject x : st.reports) if (Store.str(x, "uid").equals(uid)) mine++;
            JsonArray penalties = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> e : m.violations.entrySet())
                for (JsonObject v : e.getValue()) {
                    warn++;
                    penalties.add(obj("nack_name", Store.str(st.users.get(e.getKey()), "nack_name"), "text", Store.str(v, "title"), "penalty", Store.str(v, "type")));
                }
            JsonArray guides = new JsonArray(), cases = new JsonArray();
            for (String[] g : GUIDES) guides.add(obj("id", g[0], "title", g[1], "count", "0", "create_time", Store.now(), "img", ""));
            for (String[] c : CASES) cases.add(obj("title", c[0], "img", c[1]));
            List<JsonObject> own = m.violations.getOrDefault(uid, List.of());
            return StubServer.envelope(0, "成功", guides, "report_count", String.valueOf(mine), "violation_count", String.valueOf(own.size()),
                    "account_status", own.isEmpty() ? "1" : "2", "gs_limit", "0", "gs_warn", String.valueOf(warn), "gs_prohibit", "0",
                    "user_list", penalties, "label", cases);
        });
        s.on("AntiFraud/guide_details", r -> {
            for (String[] g : GUIDES)
                if (g[0].equals(r.s("id")))
                    return new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + g[1]
                            + "</title></head><body><h3>" + g[1] + "</h3><p>" + g[2] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return new Raw(404, "text/html; charset=utf-8", "文章不存在".getBytes(StandardCharsets.UTF_8));
        });
        s.on("AntiFraud/myReport", r -> {
            String uid = Store.str(r.user(), "uid");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject x : st.reports) if (Store.str(x, "uid").equals(uid)) found.add(0, x);
            JsonArray list = new JsonArray();
            for (JsonObject x : page(found, r, Math.max(1, num(r.s("num"))))) {
                JsonObject u = st.users.get(Store.str(x, "to_uid"));
                list.add(obj("rid", rid(u), "head_img", head(u), "nack_name", Store.str(u, "nack_name"), "report_type", Store.str(x, "report_type"),
                        "status", Store.str(x, "status"), "title", Store.str(x, "content"), "type", "举报", "create_time", Store.str(x, "create_time")));
            }
            return list;
        });
        s.on("AntiFraud/accountViolation", r -> {
            List<JsonObject> own = m.violations.getOrDefault(Store.str(r.user(), "uid"), List.of());
            JsonArray list = new JsonArray();
            for (JsonObject v : page(own, r, Math.max(1, num(r.s("num"))))) list.add(v);
            return list;
        });

        // 独白、资料、标签、相册、头像
        s.on("Resources/editWord", r -> {
            JsonObject me = r.user();
            String text = r.s("recommendation").trim();
            if (text.length() < 10) throw new Fail(10006, "独白字数不能少于10字");
            me.addProperty("audit_text", text);
            return "";
        });
        s.on("Resources/edit_resources", r -> {
            JsonObject me = r.user(), res = me.getAsJsonObject("resources");
            Map<String, String> plain = new HashMap<>(), quoted = new HashMap<>();
            for (JsonElement e : JsonParser.parseString(r.need("jsontext", "资料为空")).getAsJsonArray()) {
                String name = Store.str(e.getAsJsonObject(), "name"), value = Store.str(e.getAsJsonObject(), "value");
                // the edit screen sends its profile flattened from JSON text: names and values may keep their quotes
                (name.contains("\"") ? quoted : plain).put(clean(name), clean(value));
            }
            quoted.putAll(plain);
            for (Map.Entry<String, String> e : quoted.entrySet()) {
                String k = e.getKey();
                if (Paths.FIXED.contains(k) || !res.has(k) && !List.of(FIELDS).contains(k) || k.equals("rid") || k.equals("uid")) continue;
                if (res.has(k) && !res.get(k).isJsonPrimitive()) continue; // lists (label_v1 ...) do not survive the flattening
                res.addProperty(k, e.getValue());
                if (me.has(k)) me.addProperty(k, e.getValue());
            }
            res.addProperty("edit_time", Store.now());
            return "";
        });
        s.on("userinfo/label", r -> {
            r.user();
            JsonArray a = new JsonArray();
            for (String[] group : LABELS) {
                JsonArray list = new JsonArray();
                for (int i = 1; i < group.length; i++) {
                    String[] kv = group[i].split(":");
                    list.add(obj("id", kv[0], "img", "", "label", kv[1]));
                }
                JsonObject o = obj("title", group[0]);
                o.add("list", list);
                a.add(o);
            }
            return a;
        });
        s.on("userinfo/bias", r -> {
            r.user();
            JsonArray a = new JsonArray();
            for (String[] b : BIAS) a.add(obj("id", b[0], "img", "", "label", b[1]));
            return a;
        });
        // 选中的标签（lid）、偏爱（bid），逗号分隔的 id，整组替换 label_v1 / bias_v1
        for (String[] kind : new String[][]{{"userinfo/addLabel", "lid", "label_v1"}, {"userinfo/addbias", "bid", "bias_v1"}})
            s.on(kind[0], r -> {
                JsonObject me = r.user();
                Map<String, String> names = new HashMap<>();
                if (kind[1].equals("lid")) for (String[] group : LABELS) for (int i = 1; i < group.length; i++) names.put(group[i].split(":")[0], group[i].split(":")[1]);
                else for (String[] b : BIAS) names.put(b[0], b[1]);
                JsonArray picked = new JsonArray();
                for (String id : r.s(kind[1]).split(",")) {
                    if (id.isBlank()) continue;
                    if (!names.containsKey(id.trim())) throw new Fail(10006, "标签不存在");
                    picked.add(obj("id", id.trim(), "img", "", "label", names.get(id.trim())));
                }
                me.add(kind[2], picked);
                me.getAsJsonObject("resources").add(kind[2], picked.deepCopy());
                return "";
            });
        s.on("resources/imgsAdd", r -> {
            JsonObject me = r.user(), res = me.getAsJsonObject("resources");
            List<String> imgs = new ArrayList<>();
            for (String i : r.s("imgs").split(",")) if (!i.isBlank() && !i.equals("0")) imgs.add(i.trim());
            if (imgs.size() > 9) throw new Fail(10006, "最多上传9张照片");
            res.addProperty("imgs", String.join(",", imgs));
            if (!imgs.isEmpty()) {
                me.addProperty("head_img", imgs.get(0));
                res.addProperty("default_img", imgs.get(0));
            }
            return "";
        });
        s.on("resources/editHeadImg", r -> {
            JsonObject me = r.user();
            String img = r.need("head_img", "请上传头像");
            me.addProperty("head_img", img);
            me.getAsJsonObject("resources").addProperty("default_img", img);
            return "";
        });
        s.on("Resources/edit_open_phone", r -> {
            JsonObject me = r.user();
            String v = r.s("open_phone").equals("1") ? "1" : "0";
            if (v.equals("1") && Store.str(me, "expand6").isEmpty()) throw new Fail(10006, "请先填写联系方式");
            me.getAsJsonObject("resources").addProperty("open_phone", v);
            return v;
        });

        // 认证
        s.on("community/renzheng", r -> {
            r.user();
            JsonArray a = new JsonArray();
            for (JsonObject u : st.users.values())
                if (res(u, "examine").equals("2")) a.add(obj("head_img", head(u), "text", Store.str(u, "nack_name") + "已完成实名认证"));
            return a;
        });
        s.on("Emotion/card", r -> res(r.user(), "card_car"));
        s.on("userinfo/cancelExplain", r -> {
            JsonObject res = r.user().getAsJsonObject("resources");
            if (!Store.str(res, "examine").equals("2")) throw new Fail(10006, "尚未实名认证");
            res.addProperty("examine", "0");
            return "";
        });
        s.on("Regist/identity", r -> {
            JsonObject me = r.user();
            String name = r.need("username", "请输入姓名"), id = r.need("userid", "请输入身份证号");
            if (!id.matches("\\d{17}[\\dXx]")) throw new Fail(10006, "请输入正确的身份证号");
            JsonObject o = m.order(me, "identity", "实名认证", "1.00");
            o.addProperty("username", name);
            return obj("order_num", Store.str(o, "order_num"), "money", "1.00");
        });

        // 会员、特权、钥匙、牵线卡：下单后待支付
        s.on("Commodity/commodityList", r -> {
            r.user();
            JsonArray a = new JsonArray();
            for (String[] sv : SERVICES) {
                JsonArray goods = new JsonArray(), perks = new JsonArray();
                for (String[] g : GOODS)
                    if (g[1].equals(sv[1])) goods.add(obj("id", g[0], "type", g[1], "explain", g[2], "unit_price", g[3], "company", g[4], "red", ""));
                for (int i = 2; i < sv.length; i++) perks.add(obj("img2", "", "text", sv[i]));
                JsonObject o = obj("title", sv[0], "time", "", "img", "", "shijian", "");
                o.add("commodity", goods);
                o.add("text", perks);
                a.add(o);
            }
            return a;
        });
        // a contact shown by Offline/look_Offline (ChatPaths) goes into my contact record (牵线记录)
        StubServer.Api look = s.paths.get("offline/look_offline");
        s.on("Offline/look_Offline", r -> {
            JsonObject me = r.user();
            String to = r.s("to_uid");
            if (m.contacts.getOrDefault(Store.str(me, "uid"), Map.of()).containsKey(to)) return "1"; // shown before
            Object out = look.call(r);
            if ("1".equals(out)) m.contacts.computeIfAbsent(Store.str(me, "uid"), k -> new LinkedHashMap<>()).put(to, Store.now());
            return out;
        });
        s.on("Offline/contact_list", r -> {
            JsonObject me = r.user();
            List<Map.Entry<String, String>> found = new ArrayList<>(m.contacts.getOrDefault(Store.str(me, "uid"), Map.of()).entrySet());
            java.util.Collections.reverse(found);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> e : page(found, r, PAGE)) list.add(m.love(me, st.users.get(e.getKey()), e.getValue(), null));
            return list;
        });
        s.on("commodity/contactBuy", r -> {
            JsonObject me = r.user();
            JsonArray goods = new JsonArray();
            for (String[] g : GOODS)
                if (g[1].equals("129")) goods.add(obj("id", g[0], "type", g[1], "explain", g[2], "unit_price", g[3], "company", g[4], "red", ""));
            return StubServer.envelope(0, "成功", goods, "num", String.valueOf(num(Store.str(me, "contact_num"))));
        });
        for (String path : new String[]{"svip/svip_pay", "key/buykey", "Resources/pay_zhiding", "Resources/pay_liaotian",
                "Resources/pay_offline", "Resources/pay_privacy"})
            s.on(path, r -> {
                JsonObject me = r.user();
                String[] good = null;
                for (String[] g : GOODS) if (g[0].equals(r.s("sid"))) good = g;
                // a gift bought in the chat (GiftSendCallback): its id as sid
                if (good == null && path.equals("svip/svip_pay"))
                    for (String[] g : ChatPaths.GIFTS) if (g[0].equals(r.s("sid"))) good = new String[]{g[0], "gift", "礼物·" + g[2], g[3]};
                if (good == null) throw new Fail(10006, "请选择套餐");
                JsonObject o = m.order(me, good[1], good[2], good[3]);
                o.addProperty("sid", good[0]);
                if (good[1].equals("1")) st.logKeys(me, "2", "0", "购买" + good[2], good[2].substring(good[2].indexOf('×') + 1));
                return obj("order_num", Store.str(o, "order_num"), "money", good[3]);
            });
        s.on("Turnover/pay_ordernum", r -> {
            JsonObject me = r.user(), o = st.orders.get(r.need("order_num", "订单不存在"));
            if (o == null || !Store.str(o, "uid").equals(Store.str(me, "uid"))) throw new Fail(10006, "订单不存在");
            if (Store.str(o, "status").equals("1")) throw new Fail(10006, "订单已支付");
            // Unlike a real Alipay app-pay order string, which the server signs and sends with
            // sign, sign_type, timestamp and version fields, this one carries app_id=stub and no
            // signature.
            String info = "app_id=stub&biz_content={\"out_trade_no\":\"" + Store.str(o, "order_num") + "\",\"total_amount\":\""
                    + Store.str(o, "money") + "\",\"subject\":\"" + Store.str(o, "title") + "\"}&method=alipay.trade.app.pay";
            o.addProperty("pay_type", r.s("pay_type"));
            return r.s("pay_type").equals("1") ? obj("sign", info) : info;
        });
        // 钱包：充值是一张待支付的订单（同上，不会到账）；提现不超过 冻结收益 × 手续费比例，至少100元，按比例扣冻结收益
        s.on("Turnover/recharge", r -> {
            JsonObject me = r.user();
            double money = ChatPaths.number(r.need("money", "请输入充值金额"));
            if (money < 0.01) throw new Fail(10006, "充值金额不能少于0.01元");
            JsonObject o = m.order(me, "recharge", "账户充值", String.format("%.2f", money));
            st.logKeys(me, "2", "0", "充值", Store.str(o, "money"));
            return obj("order_num", Store.str(o, "order_num"), "money", Store.str(o, "money"));
        });
        s.on("Turnover/withdraw", r -> {
            JsonObject me = r.user();
            double money = ChatPaths.number(r.need("money", "请输入提现金额")), rate = me.get("service_charge_proportion").getAsDouble();
            double frozen = ChatPaths.number(Store.str(me, "freeze_money"));
            if (money < 100) throw new Fail(10006, "提现金额不能少于100元");
            if (money > frozen * rate) throw new Fail(10006, "提现金额不能超过可提现余额");
            r.need("pay_num", "请输入支付宝账号");
            me.addProperty("freeze_money", String.format("%.2f", Math.max(0, frozen - money / rate)));
            st.logKeys(me, "1", "0", "提现", String.format("%.2f", money));
            JsonObject row = st.keyLog.get(Store.str(me, "uid")).get(0); // the payee the withdrawal goes to
            row.addProperty("pay_num", r.s("pay_num"));
            row.addProperty("pay_name", r.s("pay_name"));
            return Store.str(me, "freeze_money");
        });
        s.on("Turnover/keyList", r -> {
            List<JsonObject> all = st.keyLog.getOrDefault(Store.str(r.user(), "uid"), List.of());
            JsonArray list = new JsonArray();
            int size = r.s("pagesize").isEmpty() ? PAGE : Math.max(1, num(r.s("pagesize")));
            for (JsonObject o : page(all, r, size)) list.add(o);
            return StubServer.envelope(0, "成功", list, "page", HomePaths.pageInfo(r, size, all.size()));
        });
        s.on("commodity/receiveKey", r -> {
            JsonObject me = r.user();
            String uid = Store.str(me, "uid"), today = LocalDate.now().toString();
            if (today.equals(m.invited.get(uid))) throw new Fail(10006, "今天已经领取过了");
            m.invited.put(uid, today);
            st.addKeys(me, 1, "邀请好友");
            return "";
        });
        s.on("resources/claimKey", r -> {
            JsonObject me = r.user();
            if (!m.claimed.add(Store.str(me, "uid"))) throw new Fail(10006, "已经领取过了");
            st.addKeys(me, 2, "完善资料奖励");
            me.getAsJsonObject("resources").addProperty("claim_key", "1");
            return "";
        });
        s.on("Praise/praiseuploadimg", r -> {
            JsonObject me = r.user();
            Upload f = r.files.get("image");
            if (f == null) throw new Fail(10006, "请上传好评截图");
            return st.saveFile("praise", Store.str(me, "uid"), "praise", f);
        });

        // 恋爱人格测试
        s.on("mbti/mbtiList", r -> {
            r.user();
            JsonArray a = new JsonArray();
            for (int i = 0; i < QUESTIONS.length; i++)
                a.add(obj("mid", String.valueOf(i + 1), "title", QUESTIONS[i][0], "a", QUESTIONS[i][1], "b", QUESTIONS[i][2]));
            return a;
        });
        s.on("mbti/selected", r -> {
            JsonObject me = r.user();
            int mid = num(r.s("mid"));
            String sel = r.s("selected");
            if (mid < 1 || mid > QUESTIONS.length || !sel.equals("a") && !sel.equals("b")) throw new Fail(10006, "答案无效");
            m.answers.computeIfAbsent(Store.str(me, "uid"), k -> new HashMap<>()).put(String.valueOf(mid), sel);
            if (m.answers.get(Store.str(me, "uid")).size() == QUESTIONS.length) me.addProperty("mbti_status", "1");
            return "";
        });
        s.on("mbti/page", r -> {
            JsonObject me = r.user(), u = r.s("uid").isEmpty() ? me : m.byUid(r.s("uid"));
            JsonObject jg = m.mbti(u);
            if (jg == null) throw new Fail(10006, "还没有完成测试");
            return jg;
        });

        // 设置
        s.on("appversion/app_new", r -> {
            boolean newer = compare(st.latestVersion, r.s("number")) > 0;
            return obj("number", st.latestVersion, "url", newer ? "market://details?id=com.belbetro.jianduixiang" : "");
        });
        s.on("global/delUser", r -> {
            JsonObject me = r.user();
            me.addProperty("del_time", Store.now());
            st.sessions.remove(Store.str(me, "ucode"));
            return "";
        });
        s.on("global/HelpCenter", r -> {
            JsonArray a = new JsonArray();
            for (String[] h : HELP) a.add(obj("title", h[0], "text", h[1]));
            return a;
        });
    }

    /**
     * The own profile with occupation_list (the occupation options, k/v), rate (how complete the profile is, in %:
     * an own picture, the nickname and RATED fields), age_min/age_max (the range lists start with: 20 years around
     * the user's own age, inside the "age" option list), occupation ("" until set) and receive_key (keys the invite
     * share still gives today, "" once taken).
     */
    JsonObject own(JsonObject u) {
        JsonObject o = u.deepCopy();
        JsonArray jobs = new JsonArray();
        for (JsonObject f : fields) {
            if (Store.str(f, "name").equals("occupation")) jobs = f.getAsJsonArray("option").deepCopy();
            if (Store.str(f, "name").equals("age")) {
                int begin = f.getAsJsonObject("option").get("begin").getAsInt(), end = f.getAsJsonObject("option").get("end").getAsInt();
                int min = Math.max(begin, Math.min(num(res(u, "age")) - 10, end - 20));
                o.addProperty("age_min", min);
                o.addProperty("age_max", Math.min(end, min + 20));
            }
        }
        o.add("occupation_list", jobs);
        if (!o.has("occupation")) o.addProperty("occupation", "");
        int done = head(u).contains("default_") ? 0 : 1;
        done += Store.str(u, "nack_name").isEmpty() ? 0 : 1;
        for (String k : RATED) done += res(u, k).isEmpty() && Store.str(u, k).isEmpty() ? 0 : 1;
        o.addProperty("rate", done * 100 / (RATED.length + 2));
        o.addProperty("receive_key", LocalDate.now().toString().equals(invited.get(Store.str(u, "uid"))) ? "" : "1");
        return o;
    }

    /** A profile page as the viewer sees it; a visit when the viewer is someone else. */
    JsonObject view(JsonObject me, JsonObject u) {
        String myUid = Store.str(me, "uid"), uid = Store.str(u, "uid");
        boolean self = me == u;
        if (black(u, me) != null) throw new Fail(10006, "对方已将你拉黑");
        String seeOk = "0";
        if (!self) {
            Map<String, JsonObject> mine = visits.computeIfAbsent(uid, k -> new LinkedHashMap<>());
            JsonObject v = mine.containsKey(myUid) ? mine.remove(myUid) : new JsonObject(); // the latest visit goes last
            mine.put(myUid, v);
            v.addProperty("time", Store.now());
            v.addProperty("visit_count", num(Store.str(v, "visit_count")) + 1);
            u.addProperty("visitCount", visits.get(uid).size());
            u.addProperty("visitHeadImg", head(me));
            Map<String, String> day = seen.computeIfAbsent(myUid, k -> new HashMap<>());
            if (!LocalDate.now().toString().equals(day.get(""))) {
                day.clear();
                day.put("", LocalDate.now().toString());
            }
            if (!ChatPaths.vip(me) && !day.containsKey(uid)) {
                if (day.size() - 1 >= SEE_NUM) seeOk = "1";
                else day.put(uid, "1");
            }
        }
        JsonObject d = u.getAsJsonObject("resources").deepCopy(), info = u.deepCopy();
        for (String k : FIELDS) if (!d.has(k)) d.addProperty(k, "");
        if (Store.str(d, "examine").isEmpty()) d.addProperty("examine", "0");
        if (Store.str(d, "card_car").isEmpty()) d.addProperty("card_car", "0");
        d.addProperty("rid", rid(u));
        d.addProperty("uid", uid);
        d.addProperty("nack_name", Store.str(u, "nack_name"));
        d.addProperty("default_img", head(u));
        info.remove("resources");
        if (!self) for (String k : new String[]{"ucode", "phone", "money", "freeze_money", "key"}) info.remove(k);
        if (!info.has("occupation")) info.addProperty("occupation", "");
        d.add("userinfo", info);
        if (Store.str(d, "imgs").isEmpty()) d.addProperty("imgs", "/Public/default_img.png"); // no photos: the placeholder
        JsonObject mine = like(me, u), theirs = like(u, me);
        d.addProperty("collection", mine == null ? "0" : "1");
        d.addProperty("is_like", mine == null ? "0" : "1");
        d.addProperty("likeMe", theirs == null ? "0" : "1");
        d.addProperty("super_like", theirs != null && Store.str(theirs, "super_like").equals("1") ? "1" : "0");
        d.addProperty("isMyRes", self ? "1" : "0");
        d.addProperty("see_ok", seeOk);
        d.addProperty("see_num", String.valueOf(SEE_NUM));
        d.addProperty("distance", distance(me, u));
        d.addProperty("voice", Store.str(u, "voice"));
        d.addProperty("voice_time", Store.str(u, "voice_time"));
        d.addProperty("contact_switch", Store.str(u, "contact_switch").isEmpty() ? "0" : Store.str(u, "contact_switch"));
        JsonObject jg = mbti(u);
        d.addProperty("mbti_status", jg == null ? "0" : "1");
        if (jg != null) d.add("mbti", jg);
        if (!d.has("huati")) d.add("huati", SheQuPaths.huati(st, uid, myUid));
        if (!d.has("video_list")) d.add("video_list", new JsonArray());
        return d;
    }

    /** A row of the like and visitor lists (entity MyLove); rel is the like the row stands for, if any. */
    JsonObject love(JsonObject me, JsonObject u, String time, JsonObject rel) {
        JsonObject mine = like(me, u), theirs = like(u, me);
        JsonObject o = obj("uid", Store.str(u, "uid"), "rid", rid(u), "nack_name", Store.str(u, "nack_name"), "head_img", head(u),
                "default_img", head(u), "sex", res(u, "sex"), "age", res(u, "age"), "city", res(u, "city"),
                "location_address", Store.str(u, "location_address"), "degree", res(u, "degree"), "expand6", Store.str(u, "expand6"),
                "lixian", Store.str(u, "expand6"), "phone", "", "create_time", time, "shouchangtime", seconds(time),
                "login_time", seconds(Store.str(u, "create_time")), "huoyue", "", "status", "1", "super_zhiding", "0");
        o.addProperty("collection", mine == null ? "0" : "1");
        o.addProperty("is_like", theirs == null ? "0" : "1");
        o.addProperty("mutual", mine != null && theirs != null ? "1" : "0");
        o.addProperty("super_like", rel != null && Store.str(rel, "super_like").equals("1") ? "1" : "0");
        return o;
    }

    /** a's like of b (type 1), or null. */
    JsonObject like(JsonObject a, JsonObject b) {
        for (JsonObject l : st.likes)
            if (Store.str(l, "type").equals("1") && Store.str(l, "uid").equals(Store.str(a, "uid")) && Store.str(l, "to_uid").equals(Store.str(b, "uid")))
                return l;
        return null;
    }

    List<JsonObject> likers(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : st.likes) if (Store.str(l, "type").equals("1") && Store.str(l, "to_uid").equals(Store.str(u, "uid"))) out.add(l);
        return out;
    }

    JsonObject black(JsonObject a, JsonObject b) {
        for (JsonObject x : st.blacks)
            if (Store.str(x, "uid").equals(Store.str(a, "uid")) && Store.str(x, "to_uid").equals(Store.str(b, "uid"))) return x;
        return null;
    }

    JsonObject byRid(String rid) {
        for (JsonObject u : st.users.values()) if (rid.equals(rid(u))) return u;
        throw new Fail(10006, "该用户不存在");
    }

    JsonObject byUid(String uid) {
        JsonObject u = st.users.get(uid);
        if (u == null) throw new Fail(10006, "该用户不存在");
        return u;
    }

    /** An unpaid order. */
    JsonObject order(JsonObject me, String type, String title, String money) {
        String num = "JDX" + System.currentTimeMillis() + st.next();
        JsonObject o = obj("order_num", num, "uid", Store.str(me, "uid"), "type", type, "title", title, "money", money, "status", "0",
                "create_time", Store.now());
        st.orders.put(num, o);
        return o;
    }

    /** The MBTI result from all answers, or null before the test is done. */
    JsonObject mbti(JsonObject u) {
        Map<String, String> a = answers.get(Store.str(u, "uid"));
        if (a == null || a.size() < QUESTIONS.length) return null;
        StringBuilder letter = new StringBuilder(), title = new StringBuilder();
        JsonObject parts = new JsonObject();
        String[] keys = {"m", "b", "t", "i"};
        for (int d = 0; d < DIMENSIONS.length; d++) {
            int first = 0;
            for (int q = d * 2 + 1; q <= d * 2 + 2; q++) if ("a".equals(a.get(String.valueOf(q)))) first++;
            int pct = first * 50;
            boolean lead = first >= 1; // a tie goes to the first letter
            letter.append(DIMENSIONS[d][lead ? 0 : 1]);
            title.append(DIMENSIONS[d][lead ? 2 : 3].charAt(0));
            JsonArray pair = new JsonArray();
            pair.add(obj("text", DIMENSIONS[d][2] + DIMENSIONS[d][0]));
            pair.get(0).getAsJsonObject().addProperty("num", pct);
            pair.add(obj("text", DIMENSIONS[d][3] + DIMENSIONS[d][1]));
            pair.get(1).getAsJsonObject().addProperty("num", 100 - pct);
            parts.add(keys[d], pair);
        }
        String l = letter.toString();
        String opposite = "" + (l.charAt(0) == 'E' ? 'I' : 'E') + l.charAt(1) + l.charAt(2) + (l.charAt(3) == 'J' ? 'P' : 'J');
        JsonObject o = obj("letter", l, "title", title + "型恋人", "desc", "你是" + l + "型的恋人：" + title + "。",
                "text", "在感情里，你" + (l.charAt(2) == 'T' ? "习惯讲道理" : "更在意感受") + "，" + (l.charAt(3) == 'J' ? "喜欢有计划的相处" : "享受随性的相处") + "。",
                "ideal", opposite.charAt(0) + l.substring(1), "hubu", opposite);
        o.add("mbti", parts);
        return o;
    }

    /** The text of option key k of the option list name ("degree" "4" is 硕士); k itself when it is no key there. */
    static String label(String name, String k) {
        for (String[] f : OPTIONS)
            if (f[1].equals(name))
                for (int i = 4; i < f.length; i++) if (f[i].startsWith(k + ":")) return f[i].substring(k.length() + 1);
        return k;
    }

    static String head(JsonObject u) {
        String h = Store.str(u, "head_img");
        return h.isEmpty() ? res(u, "default_img") : h;
    }

    /** Metres between the two profiles' lat/lng, or "未知距离". */
    static String distance(JsonObject a, JsonObject b) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(res(a, "lat"))), lo1 = Math.toRadians(Double.parseDouble(res(a, "lng")));
            double la2 = Math.toRadians(Double.parseDouble(res(b, "lat"))), lo2 = Math.toRadians(Double.parseDouble(res(b, "lng")));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
        } catch (NumberFormatException e) {
            return "未知距离";
        }
    }

    /** A Store.now() time as Unix seconds (the lists' times), "" when there is none. */
    static String seconds(String time) {
        try {
            return String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000);
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    static String clean(String s) {
        return s.replaceAll("[{}\"]", "").trim();
    }

    /** Compares dotted version numbers: above 0 when a is newer. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p - q;
        }
        return 0;
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}
