// Stand-in for the app's servers: the community paths (square, singles feed, anonymous board, posts, marriage wall,
// marriage tree, charm ranking, MBTI cards, lucky wheel, introductions). State lives in this object (one per server); community
// posts (with the uids that liked them, "likers") are kept in Store.posts so other areas can show a user's posts
// (see huati).
// Introductions (share/*): a member introduces a single friend (photo, details, WeChat); there is no reviewer here, so
// an introduction is listed at once. Its WeChat costs the asker one key, once per introduction (free for its author);
// share_back hides one from the asker's list, del removes the author's own.
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belbetro.jianduixiang.stubserver.StubServer.Fail;
import com.belbetro.jianduixiang.stubserver.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds one SheQuPaths per StubServer in register, whose lambdas read and change this object's
 * maps and lists and the Store. Lists answer newest first by walking stored lists backwards,
 * filter on the request's sex, city, label or age, and cut a page of PAGE entries with page.
 * Listing community posts or wall entries also bumps their view counts for other viewers. Likes
 * and collections add notices through notice, which pushes the recipient's count with
 * ChatPaths.push, and deleting a post or singles post drops its notices. charm adds likes to
 * collections and orders ranking, and mbti calls the registered mbti/page path, giving null when
 * that path is missing or fails.
 */
final class SheQuPaths {
    static final int PAGE = 10;
    static final long HOUR = 3600_000L;
    /** Anonymous-board topics: id, title, content, head picture, choices. */
    static final String[][] TOPICS = {
            {"1", "异地恋", "你能接受异地恋吗？", "/Public/huati/1.jpg", "能，距离不是问题", "不能，陪伴最重要", "看情况", ""},
            {"2", "第一次约会", "第一次约会谁来买单？", "/Public/huati/2.jpg", "男生买单", "AA制", "谁约谁买单", "看心情"},
            {"3", "婚后生活", "婚后愿意和父母同住吗？", "/Public/huati/3.jpg", "愿意", "不愿意", "", ""},
    };
    /** Lucky-wheel prizes in grid order; a spin answers the prize number (1-9 without 4). */
    static final String[] PRIZES = {"谢谢参与", "钥匙×1", "谢谢参与", "曝光卡×1", "谢谢参与", "钥匙×2", "谢谢参与", "置顶卡×1"};
    static final int[] PRIZE_NO = {1, 2, 3, 5, 6, 7, 8, 9};

    final StubServer server;
    final Store st;
    final Map<String, Map<String, String>> votes = new HashMap<>();    // topic id -> uid -> choice 1..4
    final List<JsonObject> grass = new ArrayList<>();                  // singles-feed posts, newest last
    final Map<String, List<String>> collects = new HashMap<>();        // gid -> collector uids, in order
    final List<JsonObject> notices = new ArrayList<>();                // {kind, to, from, ref, time}
    final Map<String, JsonObject> wall = new LinkedHashMap<>();        // uid -> marriage-wall entry
    final List<JsonObject> notes = new ArrayList<>();                  // marriage-tree notes
    final Map<String, List<String>> opened = new HashMap<>();          // uid -> ids of notes opened
    final Map<String, Long> lastDraw = new HashMap<>();                // uid -> time of last spin
    final Map<String, List<JsonObject>> draws = new HashMap<>();       // uid -> spins, newest first
    final List<JsonObject> shares = new ArrayList<>();                 // introductions, newest last
    final Map<String, Set<String>> hiddenShares = new HashMap<>();     // uid -> sids hidden from their list
    final Map<String, Set<String>> shareWx = new HashMap<>();          // uid -> sids whose WeChat they unlocked

    private SheQuPaths(StubServer s) {
        this.server = s;
        this.st = s.store;
    }

    static void register(StubServer s) {
        SheQuPaths q = new SheQuPaths(s);

        // 社区广场
        s.on("community/pageIndex", r -> q.pageIndex(r.user()));
        s.on("Resources/randomResources", r -> {
            JsonObject me = r.user();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : q.st.users.values())
                if (u != me && Store.str(u, "resources_status").equals("1") && (r.s("sex").isEmpty() || r.s("sex").equals(res(u, "sex"))))
                    found.add(u);
            if (found.isEmpty()) throw new Fail(10006, "暂时没有合适的人，稍后再来");
            JsonObject u = found.get(q.st.rnd.nextInt(found.size())), o = u.getAsJsonObject("resources").deepCopy();
            o.addProperty("rid", Store.str(u, "uid"));
            o.addProperty("nack_name", Store.str(u, "nack_name"));
            return o;
        });

        // 匿名吧：话题投票、动态列表、点赞
        s.on("Community/anonymous", r -> q.vote(topic(r.need("sid", "话题不存在")), Store.str(r.user(), "uid")));
        s.on("Community/huati_toupiao", r -> {
            String uid = Store.str(r.user(), "uid"), sid = topic(r.need("sid", "话题不存在"))[0];
            String choice = r.s("choice").replace("Choice", "");
            if (!choice.matches("[1-4]") || topic(sid)[3 + Integer.parseInt(choice)].isEmpty()) throw new Fail(10006, "请选择选项");
            Map<String, String> v = q.votes.computeIfAbsent(sid, k -> new HashMap<>());
            if (v.containsKey(uid)) throw new Fail(10006, "您已经投过票了");
            v.put(uid, choice);
            return "1";
        });
        s.on("community/community_lists", r -> {
            JsonObject me = r.user();
            String uid = Store.str(me, "uid");
            List<JsonObject> found = new ArrayList<>();
            for (int i = q.st.posts.size() - 1; i >= 0; i--) {
                JsonObject p = q.st.posts.get(i);
                JsonObject a = q.st.users.get(Store.str(p, "uid"));
                if (!r.s("huati_id").isEmpty() && !r.s("huati_id").equals(Store.str(p, "huati_id"))) continue;
                if (!r.s("sex").isEmpty() && !r.s("sex").equals(res(a, "sex"))) continue;
                if (!r.s("tongcheng").isEmpty() && !r.s("tongcheng").equals(Store.str(p, "city"))) continue;
                found.add(p);
            }
            JsonArray list = new JsonArray();
            for (JsonObject p : page(found, r)) {
                if (!uid.equals(Store.str(p, "uid"))) p.addProperty("browse", Integer.parseInt(Store.str(p, "browse")) + 1);
                list.add(q.gossip(p, uid));
            }
            JsonObject o = new JsonObject();
            o.add("user", list);
            return o;
        });
        s.on("community/add_praise", r -> {
            String uid = Store.str(r.user(), "uid");
            JsonObject p = q.post(r.need("c_id", "动态不存在"));
            if (likers(p).contains(uid)) throw new Fail(10006, "只能赞一次哟");
            p.getAsJsonArray("likers").add(uid);
            q.notice("praise", Store.str(p, "uid"), uid, Store.str(p, "id"));
            return "";
        });

        // 发布、删除动态
        s.on("Community/public_community", r -> {
            JsonObject u = r.user();
            String images = r.s("images").replaceAll("[\\[\\]\\s]", "");
            if (r.s("content").trim().isEmpty() && images.isEmpty() && r.s("voice").isEmpty()) throw new Fail(10006, "发表的内容不能为空");
            if (!r.s("huati_id").isEmpty()) topic(r.s("huati_id"));
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(q.st.next()));
            p.addProperty("uid", Store.str(u, "uid"));
            p.addProperty("huati_id", r.s("huati_id"));
            p.addProperty("content", r.s("content").trim());
            p.addProperty("images", images);
            p.addProperty("voice", r.s("voice"));
            p.addProperty("voice_time", r.s("voice_time"));
            p.addProperty("city", r.s("city"));
            p.addProperty("create_time", secs());
            p.addProperty("browse", "0");
            p.add("likers", new JsonArray());
            q.st.posts.add(p);
            return "1";
        });
        s.on("Community/deletecommunity", r -> {
            JsonObject p = q.post(r.need("c_id", "动态不存在"));
            if (!Store.str(p, "uid").equals(Store.str(r.user(), "uid"))) throw new Fail(10006, "只能删除自己的动态");
            q.st.posts.remove(p);
            q.notices.removeIf(n -> Store.str(n, "kind").equals("praise") && Store.str(n, "ref").equals(Store.str(p, "id")));
            return "";
        });

        // 捡单身（种草）
        s.on("grass/lists", r -> {
            String uid = Store.str(r.user(), "uid"), label = r.s("label");
            List<JsonObject> found = new ArrayList<>();
            boolean posted = false;
            for (int i = q.grass.size() - 1; i >= 0; i--) {
                JsonObject g = q.grass.get(i);
                posted |= uid.equals(Store.str(g, "uid"));
                if (label.isEmpty() || List.of(Store.str(g, "label").split(",")).contains(label)) found.add(g);
            }
            JsonArray list = new JsonArray();
            for (JsonObject g : page(found, r)) list.add(q.grassItem(g, uid));
            // prize "1": the user has had the reward for a first post, so the key hint is hidden
            return StubServer.envelope(0, "成功", list, "prize", posted ? "1" : "0");
        });
        s.on("grass/add", r -> {
            JsonObject u = r.user();
            String img = r.need("img", "种草图片内容不能为空"), label = r.need("label", "种草标签内容不能为空"), text = r.need("text", "种草文字内容不能为空");
            JsonObject g = new JsonObject();
            g.addProperty("gid", String.valueOf(q.st.next()));
            g.addProperty("uid", Store.str(u, "uid"));
            g.addProperty("text", text);
            g.addProperty("img", img);
            g.addProperty("label", label);
            g.addProperty("create_time", secs());
            q.grass.add(g);
            return "";
        });
        s.on("grass/collect", r -> {
            String uid = Store.str(r.user(), "uid");
            JsonObject g = q.grass(r.need("gid", "种草不存在"));
            String gid = Store.str(g, "gid");
            List<String> c = q.collects.computeIfAbsent(gid, k -> new ArrayList<>());
            if (c.remove(uid)) {
                q.notices.removeIf(n -> Store.str(n, "kind").equals("collect") && Store.str(n, "ref").equals(gid) && Store.str(n, "from").equals(uid));
            } else {
                c.add(uid);
                q.notice("collect", Store.str(g, "uid"), uid, gid);
            }
            JsonObject o = new JsonObject();
            o.addProperty("collect_count", String.valueOf(c.size()));
            o.addProperty("collect_type", c.contains(uid) ? "1" : "0");
            o.addProperty("collect_img", q.collectImg(gid));
            return o;
        });
        s.on("grass/del", r -> {
            JsonObject g = q.grass(r.need("gid", "种草不存在"));
            if (!Store.str(g, "uid").equals(Store.str(r.user(), "uid"))) throw new Fail(10006, "只能删除自己的种草");
            q.grass.remove(g);
            q.collects.remove(Store.str(g, "gid"));
            q.notices.removeIf(n -> Store.str(n, "kind").equals("collect") && Store.str(n, "ref").equals(Store.str(g, "gid")));
            return "";
        });
        s.on("grass/myGrass", r -> {
            String uid = Store.str(r.user(), "uid");
            List<JsonObject> found = new ArrayList<>();
            for (int i = q.grass.size() - 1; i >= 0; i--) if (uid.equals(Store.str(q.grass.get(i), "uid"))) found.add(q.grass.get(i));
            JsonArray list = new JsonArray();
            for (JsonObject g : page(found, r)) list.add(q.grassItem(g, uid));
            return list;
        });
        s.on("grass/grassCollect", r -> {
            String uid = Store.str(r.user(), "uid");
            List<JsonObject> found = new ArrayList<>();
            for (int i = q.grass.size() - 1; i >= 0; i--)
                if (q.collects.getOrDefault(Store.str(q.grass.get(i), "gid"), List.of()).contains(uid)) found.add(q.grass.get(i));
            JsonArray list = new JsonArray();
            for (JsonObject g : page(found, r)) list.add(q.grassItem(g, uid));
            return list;
        });

        // 通知：赞了我的话题动态、收藏了我的种草
        s.on("grass/noticeCommunity", r -> q.notices("praise", Store.str(r.user(), "uid"), r));
        s.on("grass/noticeCollect", r -> q.notices("collect", Store.str(r.user(), "uid"), r));

        // 征婚墙
        s.on("Matrimonial/get_list", r -> {
            String uid = Store.str(r.user(), "uid");
            String[] age = r.s("age").split(",");
            List<JsonObject> found = new ArrayList<>(q.wall.values());
            java.util.Collections.reverse(found);
            found.removeIf(w -> {
                JsonObject a = q.st.users.get(Store.str(w, "uid"));
                if (!r.s("sex").isEmpty() && !r.s("sex").equals(res(a, "sex"))) return true;
                if (!r.s("city").isEmpty() && !r.s("city").equals(res(a, "city"))) return true;
                int n = num(res(a, "age"));
                return age.length == 2 && (num(age[0]) > 0 && n < num(age[0]) || num(age[1]) > 0 && n > num(age[1]));
            });
            JsonArray list = new JsonArray();
            for (JsonObject w : page(found, r)) {
                if (!uid.equals(Store.str(w, "uid"))) w.addProperty("num", num(Store.str(w, "num")) + 1 + "");
                list.add(q.wallItem(w));
            }
            return StubServer.envelope(0, "成功", list, "params", q.wall.containsKey(uid) ? "1" : "0");
        });
        s.on("Matrimonial/myMatrimonial", r -> {
            JsonObject u = r.user(), w = q.wall.get(Store.str(u, "uid"));
            if (w != null) return q.wallItem(w);
            // none yet: a blank entry to fill in, with the contact from the profile
            JsonObject o = who(u);
            o.addProperty("content", "");
            o.addProperty("images", "");
            o.addProperty("contact", Store.str(u, "expand6"));
            o.addProperty("num", "0");
            o.addProperty("type", "1");
            o.add("trait_v1", new JsonArray());
            return o;
        });
        s.on("Matrimonial/addMatrimonial", r -> {
            JsonObject u = r.user();
            String uid = Store.str(u, "uid");
            if (num(Store.str(u, "vipdengji")) <= 0) throw new Fail(10006, "开通会员后才能发布征婚");
            String content = r.need("content", "介绍内容不能为空");
            JsonObject w = q.wall.remove(uid);
            boolean edit = w != null;
            if (w == null) {
                w = new JsonObject();
                w.addProperty("uid", uid);
                w.addProperty("num", "0");
                w.addProperty("contact", Store.str(u, "expand6"));
            }
            w.addProperty("content", content);
            w.addProperty("images", r.s("images"));
            if (r.p.containsKey("contact")) w.addProperty("contact", r.s("contact"));
            w.addProperty("create_time", secs());
            q.wall.put(uid, w);
            return StubServer.envelope(0, edit ? "修改成功" : "发布成功", "");
        });

        // 姻缘树：挂荷包、摘荷包、拆荷包、我的荷包
        s.on("Loves/add_loves", r -> {
            JsonObject u = r.user();
            String type = r.s("type"), content = r.need("content", "荷包内容不能为空");
            if (!type.equals("1") && !type.equals("2")) throw new Fail(10006, "荷包类型错误");
            if (num(Store.str(u, "vipdengji")) <= 0) return "0"; // the app opens the membership page
            JsonObject n = new JsonObject();
            n.addProperty("id", String.valueOf(q.st.next()));
            n.addProperty("uid", Store.str(u, "uid"));
            n.addProperty("type", type);
            n.addProperty("content", content);
            n.addProperty("time", secs());
            q.notes.add(n);
            return "1";
        });
        s.on("loves/look_loves", r -> {
            String uid = Store.str(r.user(), "uid"), city = r.s("city");
            List<String> mine = q.opened.getOrDefault(uid, List.of());
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : q.notes) {
                if (uid.equals(Store.str(n, "uid")) || mine.contains(Store.str(n, "id"))) continue;
                if (!city.isEmpty() && !city.equals(res(q.st.users.get(Store.str(n, "uid")), "city"))) continue;
                found.add(n);
            }
            if (found.isEmpty()) throw new Fail(10006, "树上暂时没有荷包，稍后再来");
            return q.note(found.get(q.st.rnd.nextInt(found.size())));
        });
        s.on("loves/save_loves", r -> {
            JsonObject u = r.user();
            JsonObject n = null;
            for (JsonObject x : q.notes) if (Store.str(x, "id").equals(r.s("sid"))) n = x;
            if (n == null) throw new Fail(10005, "荷包不存在");
            if (num(Store.str(u, "vipdengji")) <= 0) throw new Fail(10006, "开通会员即可拆开荷包");
            List<String> mine = q.opened.computeIfAbsent(Store.str(u, "uid"), k -> new ArrayList<>());
            if (!mine.contains(Store.str(n, "id"))) mine.add(0, Store.str(n, "id"));
            return "";
        });
        s.on("Loves/get_list", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (String id : q.opened.getOrDefault(Store.str(r.user(), "uid"), List.of()))
                for (JsonObject n : q.notes) if (Store.str(n, "id").equals(id)) found.add(n);
            JsonArray list = new JsonArray();
            for (JsonObject n : page(found, r)) list.add(q.note(n));
            return list;
        });

        // 人气榜、寻缘卡
        s.on("Resources/meili", r -> {
            JsonObject me = r.user();
            String sex = r.s("sex");
            List<JsonObject> ranked = q.ranking(sex);
            JsonArray list = new JsonArray();
            int zhizun = 0;
            for (JsonObject u : ranked) {
                JsonObject o = new JsonObject();
                o.addProperty("rid", Store.str(u, "uid"));
                o.addProperty("default_img", Store.str(u, "head_img"));
                o.addProperty("nack_name", Store.str(u, "nack_name"));
                o.addProperty("age", res(u, "age"));
                o.addProperty("count", String.valueOf(q.charm(Store.str(u, "uid"))));
                o.addProperty("zhizun", num(Store.str(u, "vipdengji")) >= 2 ? "1" : "0");
                zhizun += num(Store.str(u, "vipdengji")) >= 2 ? 1 : 0;
                list.add(o);
            }
            JsonObject info = new JsonObject(), o = new JsonObject();
            info.addProperty("count", String.valueOf(q.charm(Store.str(me, "uid"))));
            info.addProperty("rank", String.valueOf(ranked.indexOf(me) + 1));
            info.addProperty("zhizun_count", zhizun);
            o.add("info", info);
            o.add("list", list);
            return o;
        });
        s.on("mbti/mbtiUserList", r -> {
            JsonObject me = r.user(), mine = q.mbti(r.s("ucode"), Store.str(me, "uid"));
            String type = r.s("type");
            if (!type.equals("1") && mine == null) throw new Fail(10006, "请先完成性格测试");
            // 合拍的人: the type the test calls ideal for me; 互补吸引: the one it calls complementary
            String want = type.equals("2") ? Store.str(mine, "ideal") : type.equals("3") ? Store.str(mine, "hubu") : "";
            int lo = num(r.s("age_egt")), hi = num(r.s("age_elt"));
            List<JsonObject> found = new ArrayList<>();
            Map<JsonObject, String> letters = new HashMap<>();
            for (JsonObject u : q.st.users.values()) {
                JsonObject m = u == me ? null : q.mbti(r.s("ucode"), Store.str(u, "uid"));
                if (m == null || res(u, "sex").equals(res(me, "sex"))) continue;
                if (!r.s("city").isEmpty() && !HomePaths.sameCity(r.s("city"), res(u, "city"))) continue;
                int age = num(res(u, "age"));
                if (lo > 0 && age < lo || hi > 0 && age > hi) continue;
                if (!want.isEmpty() && !want.equals(Store.str(m, "letter"))) continue;
                letters.put(u, Store.str(m, "letter"));
                found.add(u);
            }
            JsonArray list = new JsonArray();
            for (JsonObject u : page(found, r)) {
                JsonObject o = who(u);
                for (String k : new String[]{"height", "recommendation"}) o.addProperty(k, res(u, k));
                o.addProperty("expand6", Store.str(u, "expand6"));
                o.addProperty("mbti", letters.get(u));
                list.add(o);
            }
            return list;
        });

        // 抽奖：一小时一次
        s.on("Luckydraw/get_Prizes_ps", r -> {
            String uid = Store.str(r.user(), "uid");
            JsonArray prizes = new JsonArray();
            for (int i = 0; i < PRIZES.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("text", PRIZES[i]);
                o.addProperty("img", "/Public/prize/" + PRIZE_NO[i] + ".png");
                o.addProperty("desc", PRIZES[i]);
                o.addProperty("prizes", String.valueOf(PRIZE_NO[i]));
                prizes.add(o);
            }
            JsonArray records = new JsonArray();
            for (JsonObject d : q.draws.getOrDefault(uid, List.of())) records.add(d);
            // msg "0": spun within the hour, no free spin now
            return StubServer.envelope(0, q.canDraw(uid) ? "1" : "0", prizes, "params", records);
        });
        s.on("Luckydraw/get_Item_p", r -> {
            String uid = Store.str(r.user(), "uid");
            if (!q.canDraw(uid)) throw new Fail(10006, "两次抽奖需间隔1小时噢");
            int i = q.st.rnd.nextInt(PRIZES.length);
            q.lastDraw.put(uid, System.currentTimeMillis());
            JsonObject d = new JsonObject();
            d.addProperty("text", PRIZES[i]);
            d.addProperty("img", "/Public/prize/" + PRIZE_NO[i] + ".png");
            d.addProperty("desc", PRIZES[i]);
            d.addProperty("prizes", String.valueOf(PRIZE_NO[i]));
            d.addProperty("create_time", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
            q.draws.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, d);
            if (PRIZES[i].startsWith("钥匙×")) q.st.addKeys(r.user(), Integer.parseInt(PRIZES[i].substring(3)), "幸运抽奖");
            return String.valueOf(PRIZE_NO[i]);
        });

        // 介绍对象
        s.on("share/save", r -> {
            JsonObject u = r.user();
            if (num(Store.str(u, "vipdengji")) <= 0) throw new Fail(10006, "开通会员后才能介绍对象");
            JsonObject sh = new JsonObject();
            sh.addProperty("sid", String.valueOf(q.st.next()));
            sh.addProperty("uid", Store.str(u, "uid"));
            for (String k : new String[]{"img", "sex", "age", "nexus", "city", "occupation", "content", "weixin"})
                sh.addProperty(k, r.need(k, "请填写完整的介绍信息"));
            sh.addProperty("ctime", Store.now().substring(0, 16));
            q.shares.add(sh);
            return sh.get("sid").getAsString();
        });
        s.on("share/share_list", r -> {
            JsonObject me = r.user();
            String uid = Store.str(me, "uid");
            boolean mine = r.s("status").equals("1");
            Set<String> hidden = q.hiddenShares.getOrDefault(uid, Set.of());
            List<JsonObject> found = new ArrayList<>();
            for (int i = q.shares.size() - 1; i >= 0; i--) {
                JsonObject sh = q.shares.get(i);
                if (mine == uid.equals(Store.str(sh, "uid")) && !hidden.contains(Store.str(sh, "sid"))) found.add(sh);
            }
            if (r.s("distance").equals("1"))
                found.sort(Comparator.comparingDouble(sh -> metres(MinePaths.distance(me, q.st.users.get(Store.str(sh, "uid"))))));
            JsonArray list = new JsonArray();
            for (JsonObject sh : page(found, r)) {
                JsonObject o = sh.deepCopy(), a = q.st.users.get(Store.str(sh, "uid"));
                if (!mine) o.addProperty("weixin", "");
                o.addProperty("head_img", Store.str(a, "head_img"));
                o.addProperty("nack_name", Store.str(a, "nack_name"));
                double m = metres(MinePaths.distance(me, a));
                o.addProperty("distance", mine || m == Double.MAX_VALUE ? "" : String.format("%.1fkm", m / 1000));
                list.add(o);
            }
            return list;
        });
        s.on("share/auth", r -> {
            JsonObject u = r.user();
            String uid = Store.str(u, "uid");
            JsonObject sh = q.share(r.need("sid", "介绍不存在"));
            Set<String> unlocked = q.shareWx.computeIfAbsent(uid, k -> new HashSet<>());
            if (!uid.equals(Store.str(sh, "uid")) && !unlocked.contains(Store.str(sh, "sid"))) {
                int keys = num(Store.str(u, "key"));
                if (keys <= 0) throw new Fail(10006, "您的钥匙数量不足,无法查看微信");
                u.addProperty("key", String.valueOf(keys - 1));
                unlocked.add(Store.str(sh, "sid"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("weixin", Store.str(sh, "weixin"));
            return o;
        });
        s.on("share/share_back", r -> {
            JsonObject sh = q.share(r.need("sid", "介绍不存在"));
            q.hiddenShares.computeIfAbsent(Store.str(r.user(), "uid"), k -> new HashSet<>()).add(Store.str(sh, "sid"));
            return "";
        });
        s.on("share/del", r -> {
            JsonObject sh = q.share(r.need("sid", "介绍不存在"));
            if (!Store.str(sh, "uid").equals(Store.str(r.user(), "uid"))) throw new Fail(10006, "只能删除自己的介绍");
            q.shares.remove(sh);
            return "";
        });
    }

    JsonObject share(String sid) {
        for (JsonObject sh : shares) if (Store.str(sh, "sid").equals(sid)) return sh;
        throw new Fail(10006, "介绍不存在或已删除");
    }

    /** Metres from MinePaths.distance, "未知距离" as farthest. */
    static double metres(String d) {
        return d.matches("\\d+") ? Double.parseDouble(d) : Double.MAX_VALUE;
    }

    /** A user's community posts as entity/HuaTi (for the profile screen's topic list), newest first; me: the viewer's uid. */
    static JsonArray huati(Store st, String uid, String me) {
        JsonArray list = new JsonArray();
        for (int i = st.posts.size() - 1; i >= 0; i--) {
            JsonObject p = st.posts.get(i), o = new JsonObject();
            if (!uid.equals(Store.str(p, "uid"))) continue;
            o.addProperty("c_id", Store.str(p, "id"));
            o.addProperty("id", Store.str(p, "id"));
            o.addProperty("sid", Store.str(p, "huati_id"));
            String[] t = Store.str(p, "huati_id").isEmpty() ? null : topicOrNull(Store.str(p, "huati_id"));
            o.addProperty("title", t == null ? "" : t[1]);
            o.addProperty("content", Store.str(p, "content"));
            JsonArray img = new JsonArray();
            for (String s : Store.str(p, "images").split(",")) if (!s.isEmpty()) img.add(s);
            o.add("img", img);
            o.addProperty("city", Store.str(p, "city"));
            o.addProperty("create_time", Store.str(p, "create_time"));
            o.addProperty("voice", Store.str(p, "voice"));
            o.addProperty("voice_time", Store.str(p, "voice_time"));
            o.addProperty("praise", String.valueOf(likers(p).size()));
            o.addProperty("praised", likers(p).contains(me) ? "1" : "0");
            list.add(o);
        }
        return list;
    }

    JsonObject pageIndex(JsonObject me) {
        String uid = Store.str(me, "uid");
        JsonObject o = new JsonObject();
        o.addProperty("zhq_fb", wall.containsKey(uid) ? "1" : "0");
        o.addProperty("zhq_switch", Store.str(me, "zhq_switch"));
        o.addProperty("zhq", wall.size() + "位单身正在征婚");
        int tested = 0;
        for (JsonObject u : st.users.values()) if (Store.str(u, "mbti_status").equals("1")) tested++;
        o.addProperty("jieshao", tested + "人完成了性格测试");
        List<String> heads = new ArrayList<>();
        for (JsonObject u : ranking("")) if (heads.size() < 3 && !Store.str(u, "head_img").isEmpty()) heads.add(Store.str(u, "head_img"));
        o.addProperty("rqq", String.join(",", heads));
        // 牵手墙 (the matches): the two pictures of the latest match
        String qsq = "";
        for (JsonObject[] m : HomePaths.matches(st, 1))
            qsq = MinePaths.head(st.users.get(Store.str(m[0], "uid"))) + "," + MinePaths.head(st.users.get(Store.str(m[1], "uid")));
        o.addProperty("qsq", qsq);
        JsonArray topics = new JsonArray();
        for (String[] t : TOPICS) {
            Set<String> people = new LinkedHashSet<>(votes.getOrDefault(t[0], Map.of()).keySet());
            for (JsonObject p : st.posts) if (t[0].equals(Store.str(p, "huati_id"))) people.add(Store.str(p, "uid"));
            JsonObject a = new JsonObject();
            a.addProperty("id", t[0]);
            a.addProperty("title", t[1]);
            a.addProperty("content", t[2]);
            a.addProperty("head", t[3]);
            a.addProperty("sum", String.valueOf(people.size()));
            topics.add(a);
        }
        o.add("anonymous", topics);
        JsonArray lunbo = new JsonArray();
        lunbo.add(banner("1", "SheQu_MSR_Activity", "", "/Public/lunbo/1.png", "美食日记", "记录每一顿好吃的，和同城的人分享"));
        lunbo.add(banner("1", "SheQu_XZA_Activity", "", "/Public/lunbo/2.png", "星座小屋", "看看今天和你最配的星座"));
        lunbo.add(banner("2", "防骗指南", "", "/Public/lunbo/3.png", "", ""));
        lunbo.add(banner("3", "社区规范", "https://app.example/api.php/Global/article/id/17", "/Public/lunbo/4.png", "", ""));
        o.add("lunbo", lunbo);
        return o;
    }

    static JsonObject banner(String type, String title, String url, String img, String app, String desc) {
        JsonObject b = new JsonObject();
        b.addProperty("type", type);
        b.addProperty("title", title);
        b.addProperty("url", url);
        b.addProperty("img", img);
        b.addProperty("app_name", app);
        b.addProperty("app_icon", app.isEmpty() ? "" : img.replace(".png", "_icon.png"));
        b.addProperty("app_large_img", app.isEmpty() ? "" : img.replace(".png", "_large.png"));
        b.addProperty("app_desc", desc);
        return b;
    }

    JsonObject vote(String[] t, String uid) {
        Map<String, String> v = votes.getOrDefault(t[0], Map.of());
        int[] male = new int[5], female = new int[5];
        int males = 0, females = 0;
        for (Map.Entry<String, String> e : v.entrySet()) {
            int c = Integer.parseInt(e.getValue());
            if (res(st.users.get(e.getKey()), "sex").equals("男")) { male[c]++; males++; } else { female[c]++; females++; }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", t[0]);
        o.addProperty("title", t[1]);
        o.addProperty("content", t[2]);
        o.addProperty("huati_img", t[3]);
        for (int i = 1; i <= 4; i++) {
            o.addProperty("choice" + i, t[3 + i]);
            o.addProperty("male" + i, String.valueOf(males == 0 ? 0 : Math.round(male[i] * 100f / males)));
            o.addProperty("female" + i, String.valueOf(females == 0 ? 0 : Math.round(female[i] * 100f / females)));
        }
        o.addProperty("is_tou", v.getOrDefault(uid, ""));
        o.addProperty("sum", String.valueOf(v.size()));
        o.addProperty("sum_male", String.valueOf(males));
        o.addProperty("sum_female", String.valueOf(females));
        return o;
    }

    JsonObject gossip(JsonObject p, String me) {
        JsonObject o = who(st.users.get(Store.str(p, "uid")));
        Set<String> liked = likers(p);
        o.addProperty("id", Store.str(p, "id"));
        o.addProperty("city", Store.str(p, "city"));
        o.addProperty("create_time", Store.str(p, "create_time"));
        o.addProperty("type", Store.str(p, "voice").isEmpty() ? "1" : "2");
        o.addProperty("praise", String.valueOf(liked.size()));
        o.addProperty("praised", liked.contains(me) ? "1" : "0");
        o.addProperty("browse", Store.str(p, "browse"));
        o.addProperty("comment", "0");
        o.addProperty("reply", "");
        o.add("comment_lists", new JsonArray());
        JsonObject c = new JsonObject();
        for (String k : new String[]{"content", "images", "voice", "voice_time"}) c.addProperty(k, Store.str(p, k));
        o.add("content", c);
        return o;
    }

    JsonObject grassItem(JsonObject g, String me) {
        JsonObject o = who(st.users.get(Store.str(g, "uid")));
        String gid = Store.str(g, "gid");
        List<String> c = collects.getOrDefault(gid, List.of());
        for (String k : new String[]{"gid", "text", "img", "label", "create_time"}) o.addProperty(k, Store.str(g, k));
        o.addProperty("is_collect", c.contains(me) ? "1" : "0");
        o.addProperty("collect_count", String.valueOf(c.size()));
        o.addProperty("collect_img", collectImg(gid));
        return o;
    }

    String collectImg(String gid) {
        List<String> heads = new ArrayList<>();
        for (String uid : collects.getOrDefault(gid, List.of()))
            if (heads.size() < 3 && !Store.str(st.users.get(uid), "head_img").isEmpty()) heads.add(Store.str(st.users.get(uid), "head_img"));
        return String.join(",", heads);
    }

    JsonObject wallItem(JsonObject w) {
        JsonObject u = st.users.get(Store.str(w, "uid")), o = who(u);
        for (String k : new String[]{"content", "images", "contact", "num", "create_time"}) o.addProperty(k, Store.str(w, k));
        o.addProperty("type", "1");
        o.add("trait_v1", new JsonArray());
        return o;
    }

    JsonObject note(JsonObject n) {
        JsonObject o = who(st.users.get(Store.str(n, "uid")));
        for (String k : new String[]{"id", "type", "content", "time"}) o.addProperty(k, Store.str(n, k));
        return o;
    }

    void notice(String kind, String to, String from, String ref) {
        if (to.equals(from)) return;
        JsonObject n = new JsonObject();
        n.addProperty("kind", kind);
        n.addProperty("to", to);
        n.addProperty("from", from);
        n.addProperty("ref", ref);
        n.addProperty("time", secs());
        notices.add(n);
        // the community tab's red dot: socket type 67 with the user's notices
        int count = 0;
        for (JsonObject x : notices) if (Store.str(x, "to").equals(to)) count++;
        JsonObject o = new JsonObject();
        o.addProperty("type", "67");
        o.addProperty("count", String.valueOf(count));
        ChatPaths.push(server, to, ChatSocket.data("grass/notice", o));
    }

    /** Notices for a user as TC_Item3_TZSC: the other user, what they acted on, and when. */
    Object notices(String kind, String uid, Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--)
            if (Store.str(notices.get(i), "kind").equals(kind) && Store.str(notices.get(i), "to").equals(uid)) found.add(notices.get(i));
        JsonArray list = new JsonArray();
        for (JsonObject n : page(found, r)) {
            JsonObject o = who(st.users.get(Store.str(n, "from")));
            o.addProperty("create_time", Store.str(n, "time"));
            if (kind.equals("praise")) {
                JsonObject p = postOrNull(Store.str(n, "ref"));
                o.addProperty("text", Store.str(p, "content"));
                o.addProperty("images", Store.str(p, "images"));
                o.addProperty("voice", Store.str(p, "voice"));
                o.addProperty("voice_time", Store.str(p, "voice_time"));
            } else {
                JsonObject g = grassItem(grass(Store.str(n, "ref")), Store.str(n, "from"));
                for (String k : new String[]{"gid", "text", "img", "label", "is_collect", "collect_count", "collect_img"}) o.addProperty(k, Store.str(g, k));
            }
            list.add(o);
        }
        return list;
    }

    /** Charm: likes on the user's community posts plus collections of the user's singles posts. */
    int charm(String uid) {
        int n = 0;
        for (JsonObject p : st.posts) if (uid.equals(Store.str(p, "uid"))) n += likers(p).size();
        for (JsonObject g : grass) if (uid.equals(Store.str(g, "uid"))) n += collects.getOrDefault(Store.str(g, "gid"), List.of()).size();
        return n;
    }

    /** Users with a profile (of one sex, or all for ""), most charm first. */
    List<JsonObject> ranking(String sex) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : st.users.values())
            if (Store.str(u, "resources_status").equals("1") && (sex.isEmpty() || sex.equals(res(u, "sex")))) list.add(u);
        list.sort(Comparator.comparingInt((JsonObject u) -> -charm(Store.str(u, "uid"))));
        return list;
    }

    boolean canDraw(String uid) {
        Long last = lastDraw.get(uid);
        return last == null || System.currentTimeMillis() - last >= HOUR;
    }

    JsonObject post(String id) {
        JsonObject p = postOrNull(id);
        if (p == null) throw new Fail(10006, "动态不存在或已删除");
        return p;
    }

    JsonObject postOrNull(String id) {
        for (JsonObject p : st.posts) if (Store.str(p, "id").equals(id)) return p;
        return null;
    }

    JsonObject grass(String gid) {
        for (JsonObject g : grass) if (Store.str(g, "gid").equals(gid)) return g;
        throw new Fail(10006, "种草不存在或已删除");
    }

    static String[] topic(String id) {
        String[] t = topicOrNull(id);
        if (t == null) throw new Fail(10006, "话题不存在");
        return t;
    }

    static String[] topicOrNull(String id) {
        for (String[] t : TOPICS) if (t[0].equals(id)) return t;
        return null;
    }

    /** The public face of a user: uid, rid, name, head picture, sex, age, city, degree, address. */
    static JsonObject who(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", Store.str(u, "uid"));
        o.addProperty("rid", Store.str(u, "uid"));
        o.addProperty("nack_name", Store.str(u, "nack_name"));
        o.addProperty("head_img", Store.str(u, "head_img"));
        for (String k : new String[]{"sex", "age", "city", "degree"}) o.addProperty(k, res(u, k));
        String addr = Store.str(u, "location_address");
        o.addProperty("location_address", addr.isEmpty() ? res(u, "city") : addr);
        return o;
    }

    /** uids of the users who liked a community post. */
    static Set<String> likers(JsonObject p) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonElement e : p.getAsJsonArray("likers")) out.add(e.getAsString());
        return out;
    }

    static String res(JsonObject u, String k) {
        JsonElement r = u == null ? null : u.get("resources");
        return r != null && r.isJsonObject() ? Store.str(r.getAsJsonObject(), k) : "";
    }

    /** A user's MBTI result (letter, ideal, hubu) as the test's own path mbti/page answers it; null before the test. */
    JsonObject mbti(String ucode, String uid) {
        StubServer.Api api = server.paths.get("mbti/page");
        if (api == null) return null;
        Req q = new Req("POST", "/api.php/mbti/page", st);
        q.p.put("ucode", ucode);
        q.p.put("uid", uid);
        try {
            return (JsonObject) api.call(q);
        } catch (Exception e) {
            return null;
        }
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String secs() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static <T> List<T> page(List<T> all, Req r) {
        int p = Math.max(1, num(r.s("page")));
        int from = Math.min(all.size(), (p - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }
}
