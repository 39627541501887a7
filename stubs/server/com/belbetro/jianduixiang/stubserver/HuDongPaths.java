// Stand-in for the app's servers: the interactive tab (互动). Random video/voice matching (room/*, Matching/*) pairs two
// queued users of opposite sex and pushes the match over the chat WebSocket as MessageService parses it ("110" video
// pair, "90" voice partner; the answer of both sides as "112" video / "91" voice, "1" both agreed, "0" refused).
// Only users logged in on the chat socket count as waiting; one who went offline leaves the queue.
// Each user has FREE_CHANCES free video and voice matches a day; past them a started call uses a key, and joining
// with neither is refused (10006). In a voice chat: game/guess sends the game move as a chat message to both sides.
// Video/voice cards: videoup/create_upload_video hands out the upload address the VOD stand-in posts the file to
// (/api.php/vod/upload/vid/<VideoId>); get_video_list / voiceList list the cards; watching other people's cards is
// free for FREE_VIEWS people a day, unlimited for VIP members. A new voice card waits for review (voice_status "2";
// "1" once approved): others see approved cards only.
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belbetro.jianduixiang.stubserver.StubServer.Fail;
import com.belbetro.jianduixiang.stubserver.StubServer.Raw;
import com.belbetro.jianduixiang.stubserver.StubServer.Req;
import com.belbetro.jianduixiang.stubserver.StubServer.Upload;

import org.java_websocket.WebSocket;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HuDongPaths {
    static final int FREE_CHANCES = 3; // free matches a day, video and voice each
    static final int FREE_VIEWS = 3;   // people whose video (voice) card a non-VIP user may open a day
    static final int PAGE = 10;
    static final String[] WAIT_TEXTS = {"今天最开心的一件事是什么？", "如果明天放假，你最想去哪里？", "最近在追的剧或在听的歌是什么？",
            "你更喜欢猫还是狗？", "说一个你最拿手的菜吧。"};
    static final Map<String, String[]> QUESTIONS = Map.of(
            "1", new String[]{"真心话：你最近一次心动是什么时候？", "真心话：你理想中的另一半是什么样的？", "真心话：你做过最勇敢的事是什么？"},
            "2", new String[]{"猜谜语：有头无颈，有眼无眉，无脚能走，有翅难飞。（打一动物）", "猜谜语：千条线，万条线，掉到水里看不见。（打一自然现象）"},
            "3", new String[]{"脑筋急转弯：什么东西越洗越脏？", "脑筋急转弯：什么门永远关不上？"});

    /** Two matched users; started once both agreed (then it is their call or voice chat). */
    static final class Pair {
        final String id, a, b;
        final boolean video;
        final Set<String> agreed = new HashSet<>();
        boolean started;

        Pair(String id, String a, String b, boolean video) {
            this.id = id;
            this.a = a;
            this.b = b;
            this.video = video;
        }

        String other(String uid) {
            return uid.equals(a) ? b : a;
        }
    }

    static void register(StubServer s) {
        Store st = s.store;
        Map<String, List<String>> queues = Map.of("video", new ArrayList<>(), "voice", new ArrayList<>());
        Map<String, Pair> pairs = new HashMap<>();          // uid -> its pair
        Map<String, Integer> used = new HashMap<>();        // "video|uid|date" -> free matches used
        Map<String, Set<String>> viewed = new HashMap<>();  // "video|uid|date" -> owners whose card was opened
        Map<String, String> pendingUploads = new HashMap<>(); // VideoId -> uid
        List<JsonObject> videos = new ArrayList<>();        // {uid,url,time (unix seconds)}
        Map<String, Integer> waitIndex = new HashMap<>();   // uid -> next wait text
        Map<String, Integer> callSeconds = new HashMap<>(); // uid -> seconds of video calls reported

        class H {
            String day(String kind, String uid) {
                return kind + "|" + uid + "|" + LocalDate.now();
            }

            int freeLeft(String kind, String uid) {
                return Math.max(0, FREE_CHANCES - used.getOrDefault(day(kind, uid), 0));
            }

            int keys(JsonObject u) {
                String k = Store.str(u, "key");
                return k.matches("\\d+") ? Integer.parseInt(k) : 0;
            }

            /** A started match uses a free chance, or a key when none is left. */
            void charge(String kind, String uid) {
                if (freeLeft(kind, uid) > 0) used.merge(day(kind, uid), 1, Integer::sum);
                else {
                    JsonObject u = st.users.get(uid);
                    u.addProperty("key", String.valueOf(Math.max(0, keys(u) - 1)));
                }
            }

            String field(JsonObject u, String k) {
                String v = Store.str(u, k);
                return v.isEmpty() ? Store.str(u.getAsJsonObject("resources"), k) : v;
            }

            boolean online(String uid) {
                for (Map.Entry<WebSocket, String> e : s.socket().uids.entrySet())
                    if (e.getValue().equals(uid) && e.getKey().isOpen()) return true;
                return false;
            }

            /** The queue of kind without the users who went offline. */
            List<String> queue(String kind) {
                List<String> q = queues.get(kind);
                q.removeIf(uid -> !online(uid));
                return q;
            }

            void push(String uid, String url, Object data) {
                String text = ChatSocket.data(url, StubServer.G.toJsonTree(data));
                for (Map.Entry<WebSocket, String> e : s.socket().uids.entrySet())
                    if (e.getValue().equals(uid) && e.getKey().isOpen()) e.getKey().send(text);
            }

            /** The user leaves the queues and any pair; an unanswered partner hears a refusal. */
            void leave(String uid) {
                queues.values().forEach(q -> q.remove(uid));
                Pair p = pairs.remove(uid);
                if (p == null) return;
                String other = p.other(uid);
                pairs.remove(other);
                if (!p.started) answer(p, other, "0");
            }

            void answer(Pair p, String uid, String code) {
                JsonObject o = new JsonObject();
                o.addProperty("type", p.video ? "112" : "91");
                o.addProperty("lists", code);
                push(uid, p.video ? "room/noticeMsg" : "Matching/noticeMsg", o);
            }

            JsonObject card(String uid, Pair p) {
                JsonObject u = st.users.get(uid), c = new JsonObject();
                for (String k : new String[]{"uid", "nack_name", "head_img", "age", "sex", "degree", "location_address", "height",
                        "marital_status", "card_car"})
                    c.addProperty(k, field(u, k));
                c.addProperty("degree", MinePaths.label("degree", field(u, "degree"))); // as the lists show it
                c.addProperty("rid", uid);
                c.addProperty("room_id", p.id);
                return c;
            }

            /** room/join_room and Matching/ordinary: queue the user, or pair with the first free user of the other sex. */
            Object join(Req r, String kind) {
                JsonObject u = r.user();
                String uid = Store.str(u, "uid"), sex = field(u, "sex");
                leave(uid);
                if (freeLeft(kind, uid) == 0 && keys(u) == 0)
                    throw new Fail(10006, "今日免费次数已用完，购买钥匙后可继续匹配");
                List<String> q = queue(kind);
                String other = null;
                for (String o : q) {
                    String os = field(st.users.get(o), "sex");
                    if (sex.isEmpty() || os.isEmpty() || !sex.equals(os)) {
                        other = o;
                        break;
                    }
                }
                if (other == null) {
                    q.add(uid);
                    return "";
                }
                q.remove(other);
                Pair p = new Pair(kind.equals("video") ? "room" + st.next() : other + "+" + uid, other, uid, kind.equals("video"));
                pairs.put(other, p);
                pairs.put(uid, p);
                if (p.video) {
                    JsonArray lists = new JsonArray();
                    lists.add(card(p.a, p));
                    lists.add(card(p.b, p));
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "110");
                    o.add("lists", lists);
                    push(p.a, "room/join_room", o);
                    push(p.b, "room/join_room", o);
                } else {
                    // The voice channel is "<a>+<b>": a (who waited) gets role "2" (self first), b role "1" (partner first).
                    for (String me : new String[]{p.a, p.b}) {
                        JsonObject c = card(p.other(me), p), o = new JsonObject();
                        c.addProperty("role", me.equals(p.a) ? "2" : "1");
                        c.addProperty("szid", p.id);
                        o.addProperty("type", "90");
                        o.add("content", c);
                        push(me, "Matching/ordinary", o);
                    }
                }
                return "";
            }

            /** room/noticeMsg and Matching/noticeMsg: type "1" agrees, "0" refuses the proposed partner uid. */
            Object notice(Req r, boolean video) {
                String uid = Store.str(r.user(), "uid"), partner = r.s("uid"), type = r.need("type", "缺少参数");
                Pair p = pairs.get(uid);
                if (p == null || p.started || p.video != video || !p.other(uid).equals(partner))
                    throw new Fail(10006, "对方已离开，请重新匹配");
                if (type.equals("0")) {
                    pairs.remove(uid);
                    pairs.remove(partner);
                    answer(p, partner, "0");
                    return "";
                }
                p.agreed.add(uid);
                if (p.agreed.size() == 2) {
                    p.started = true;
                    charge(video ? "video" : "voice", p.a);
                    charge(video ? "video" : "voice", p.b);
                    answer(p, p.a, "1");
                    answer(p, p.b, "1");
                }
                return "";
            }

            /** Community/see_video_ok and voice_ok_ok: data "0" may open the card, "1" the free views are used up. */
            Object view(Req r, String kind) {
                JsonObject u = r.user();
                String uid = Store.str(u, "uid"), owner = r.need("uid", "缺少参数");
                Set<String> seen = viewed.computeIfAbsent(day(kind, uid), k -> new HashSet<>());
                if (owner.equals(uid) || !Store.str(u, "vipdengji").matches("0?") || seen.contains(owner) || seen.size() < FREE_VIEWS) {
                    seen.add(owner);
                    return "0";
                }
                return StubServer.envelope(0, "今日免费查看" + FREE_VIEWS + "次已用完，开通会员可无限查看", "1");
            }

            /** get_video_list / voiceList: 10 a page, newest first, within age_egt..age_elt; "review" = the caller's own card. */
            Object list(Req r, List<JsonObject> cards, String review) {
                int page = Math.max(1, r.s("page").matches("\\d+") ? Integer.parseInt(r.s("page")) : 1);
                int min = r.s("age_egt").matches("\\d+") ? Integer.parseInt(r.s("age_egt")) : 0;
                int max = r.s("age_elt").matches("\\d+") ? Integer.parseInt(r.s("age_elt")) : 200;
                List<JsonObject> out = new ArrayList<>();
                for (int i = cards.size() - 1; i >= 0; i--) {
                    JsonObject c = cards.get(i);
                    String age = Store.str(c, "age");
                    if (!age.matches("\\d+") || (Integer.parseInt(age) >= min && Integer.parseInt(age) <= max)) out.add(c);
                }
                List<JsonObject> pageItems = out.subList(Math.min(out.size(), (page - 1) * PAGE), Math.min(out.size(), page * PAGE));
                return StubServer.envelope(0, "成功", pageItems, "review", review);
            }

            JsonObject person(JsonObject u) {
                JsonObject c = new JsonObject();
                for (String k : new String[]{"uid", "nack_name", "head_img", "age", "location_address", "marital_status", "degree",
                        "recommendation", "city"})
                    c.addProperty(k, field(u, k));
                c.addProperty("rid", Store.str(u, "uid"));
                return c;
            }
        }
        H h = new H();

        // 互动首页：排队人数和今日剩余免费次数
        s.on("room/interaction", r -> {
            String uid = Store.str(r.user(), "uid");
            JsonObject o = new JsonObject();
            o.addProperty("video", String.valueOf(h.queue("video").size()));
            o.addProperty("videoCount", String.valueOf(h.freeLeft("video", uid)));
            o.addProperty("voice", String.valueOf(h.queue("voice").size()));
            o.addProperty("voiceCount", String.valueOf(h.freeLeft("voice", uid)));
            return o;
        });
        s.on("room/waitText", r -> {
            int i = waitIndex.merge(Store.str(r.user(), "uid"), 1, Integer::sum) - 1;
            JsonObject o = new JsonObject();
            o.addProperty("text", WAIT_TEXTS[i % WAIT_TEXTS.length]);
            return o;
        });

        // 视频匹配与通话
        s.on("room/join_room", r -> h.join(r, "video"));
        s.on("room/noticeMsg", r -> h.notice(r, true));
        s.on("room/videoOver", r -> {
            String uid = Store.str(r.user(), "uid"), second = r.s("second");
            if (!second.matches("\\d+")) throw new Fail(10006, "参数错误");
            Pair p = pairs.get(uid);
            if (p != null && p.video && p.started) {
                pairs.remove(uid);
                pairs.remove(p.other(uid));
            }
            callSeconds.merge(uid, Integer.parseInt(second), Integer::sum);
            return "";
        });

        // 语音匹配与语音聊天
        s.on("Matching/ordinary", r -> h.join(r, "voice"));
        s.on("Matching/noticeMsg", r -> h.notice(r, false));
        s.on("Matching/out_list", r -> {
            String uid = Store.str(r.user(), "uid");
            Pair p = pairs.get(uid);
            if (p != null && p.id.equals(r.s("sid"))) {
                pairs.remove(uid);
                pairs.remove(p.other(uid));
            }
            return "";
        });
        s.on("game/guess", r -> {
            JsonObject u = r.user();
            String uid = Store.str(u, "uid"), to = r.s("uid"), type = r.need("type", "缺少参数");
            Pair p = pairs.get(uid);
            if (p == null || !p.started || !p.other(uid).equals(to)) throw new Fail(10006, "对方已离开");
            JsonObject m = new JsonObject(), other = st.users.get(to);
            m.addProperty("mid", String.valueOf(st.next()));
            m.addProperty("from_uid", uid);
            m.addProperty("to_uid", to);
            m.addProperty("uid_name", Store.str(u, "nack_name"));
            m.addProperty("uid_logo", Store.str(u, "head_img"));
            m.addProperty("touid_name", Store.str(other, "nack_name"));
            m.addProperty("touid_logo", Store.str(other, "head_img"));
            m.addProperty("addtime", System.currentTimeMillis() / 1000);
            switch (type) {
                case "6": // 猜拳 1 石头 2 剪刀 3 布
                case "7": // 摇骰子 1..6
                    m.addProperty("type", Integer.parseInt(type));
                    m.addProperty("content", String.valueOf(1 + st.rnd.nextInt(type.equals("6") ? 3 : 6)));
                    break;
                default:
                    String[] q = QUESTIONS.get(type);
                    if (q == null) throw new Fail(10006, "游戏不存在");
                    m.addProperty("type", 1);
                    m.addProperty("content", q[st.rnd.nextInt(q.length)]);
            }
            st.unread.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
            JsonArray a = new JsonArray();
            a.add(m);
            h.push(to, "Msg/Msgsend/one", a);
            h.push(uid, "Msg/Msgsend/one", a);
            return "";
        });

        // 视频名片：上传凭证、VOD 上传、列表、查看、删除
        s.on("videoup/create_upload_video", r -> {
            String uid = Store.str(r.user(), "uid"), videoId = st.hex(32);
            pendingUploads.put(videoId, uid);
            JsonObject auth = new JsonObject(), o = new JsonObject();
            auth.addProperty("AccessKeyId", "STS." + st.hex(16));
            auth.addProperty("AccessKeySecret", st.hex(32));
            auth.addProperty("Expiration", "3600");
            auth.addProperty("SecurityToken", st.hex(64));
            String address = "http://127.0.0.1:" + s.port() + "/api.php/vod/upload/vid/" + videoId;
            // UploadAddress here is the Base64 of a bare upload URL on this server, unlike a VOD
            // CreateUploadVideo reply, whose UploadAddress decodes to a JSON object of Endpoint,
            // Bucket and FileName.
            o.addProperty("UploadAddress", Base64.getEncoder().encodeToString(address.getBytes(StandardCharsets.UTF_8)));
            o.addProperty("UploadAuth", Base64.getEncoder().encodeToString(auth.toString().getBytes(StandardCharsets.UTF_8)));
            o.addProperty("RequestId", st.hex(32).toUpperCase());
            o.addProperty("VideoId", videoId);
            return o;
        });
        s.on("vod/upload", r -> {
            String uid = pendingUploads.remove(r.s("vid"));
            Upload f = r.files.get("file");
            if (uid == null || f == null || f.bytes().length == 0)
                return new Raw(400, "text/plain; charset=utf-8", "no such upload".getBytes(StandardCharsets.UTF_8));
            JsonObject u = st.users.get(uid), v = new JsonObject();
            v.addProperty("uid", uid);
            v.addProperty("url", "http://127.0.0.1:" + s.port() + st.saveFile("video", uid, "video", f));
            v.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
            videos.add(v);
            u.getAsJsonObject("resources").addProperty("card_car", "1");
            u.getAsJsonObject("resources").addProperty("video", Store.str(v, "url"));
            // the profile's video_list (entity ShiPinID: no "url", the video in "video")
            JsonObject item = new JsonObject(), video = new JsonObject();
            item.addProperty("id", String.valueOf(st.next()));
            item.addProperty("url", "");
            item.addProperty("ok", "1");
            video.addProperty("content", "");
            video.addProperty("video_path", Store.str(v, "url"));
            video.addProperty("video_screenshot", "");
            item.add("video", video);
            JsonObject res = u.getAsJsonObject("resources");
            if (!res.has("video_list") || !res.get("video_list").isJsonArray()) res.add("video_list", new JsonArray());
            res.getAsJsonArray("video_list").add(item);
            return "";
        });
        s.on("community/get_video_list", r -> {
            String uid = Store.str(r.user(), "uid");
            List<JsonObject> cards = new ArrayList<>();
            String review = "";
            for (JsonObject v : videos) {
                JsonObject c = h.person(st.users.get(Store.str(v, "uid"))), content = new JsonObject();
                c.addProperty("create_time", Store.str(v, "time"));
                content.addProperty("video_path", Store.str(v, "url"));
                content.addProperty("video_screenshot", "");
                c.add("content", content);
                cards.add(c);
                if (Store.str(v, "uid").equals(uid)) review = "1";
            }
            return h.list(r, cards, review);
        });
        s.on("Community/see_video_ok", r -> h.view(r, "video"));
        s.on("Community/delVideo", r -> {
            JsonObject u = r.user();
            String uid = Store.str(u, "uid"), url = r.s("url");
            if (!videos.removeIf(v -> Store.str(v, "uid").equals(uid) && Store.str(v, "url").equals(url)))
                throw new Fail(10006, "视频不存在");
            st.files.remove(url.replaceFirst("^https?://[^/]+", ""));
            JsonElement list = u.getAsJsonObject("resources").get("video_list");
            for (int i = list == null || !list.isJsonArray() ? -1 : list.getAsJsonArray().size() - 1; i >= 0; i--)
                if (Store.str(list.getAsJsonArray().get(i).getAsJsonObject().getAsJsonObject("video"), "video_path").equals(url))
                    list.getAsJsonArray().remove(i);
            String last = "";
            for (JsonObject v : videos) if (Store.str(v, "uid").equals(uid)) last = Store.str(v, "url");
            u.getAsJsonObject("resources").addProperty("card_car", last.isEmpty() ? "" : "1");
            u.getAsJsonObject("resources").addProperty("video", last);
            return "";
        });

        // 语音名片
        s.on("Community/addVoice", r -> {
            JsonObject u = r.user();
            String voice = r.need("voice", "请先录音"), time = r.s("voice_time");
            if (!time.matches("\\d+")) throw new Fail(10006, "参数错误");
            u.addProperty("voice", voice);
            u.addProperty("voice_time", time);
            u.addProperty("voice_status", "2");
            u.addProperty("voice_create_time", String.valueOf(System.currentTimeMillis() / 1000));
            return StubServer.envelope(0, "语音名片上传成功", "");
        });
        s.on("Community/voiceList", r -> {
            JsonObject me = r.user();
            List<JsonObject> cards = new ArrayList<>();
            List<JsonObject> owners = new ArrayList<>(st.users.values());
            owners.removeIf(u -> Store.str(u, "voice").isEmpty() || !Store.str(u, "voice_status").equals("1") && u != me);
            owners.sort((x, y) -> Store.str(x, "voice_create_time").compareTo(Store.str(y, "voice_create_time")));
            for (JsonObject u : owners) {
                JsonObject c = h.person(u);
                c.addProperty("voice", Store.str(u, "voice"));
                c.addProperty("voice_time", Store.str(u, "voice_time"));
                c.addProperty("create_time", Store.str(u, "voice_create_time"));
                cards.add(c);
            }
            return h.list(r, cards, Store.str(me, "voice").isEmpty() ? "" : Store.str(me, "voice_status"));
        });
        s.on("Community/voice_ok_ok", r -> h.view(r, "voice"));
    }
}
