// Stand-in for the app's servers: the chat WebSocket that service/MessageService talks to.
// Client frames are {"url":"<Module/Controller/action>","data":{...}}; replies are what MessageService.onMessage parses.
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

class ChatSocket extends WebSocketServer {
    static final String LINK_ACK = "{\"msg\":\" link service \",\"code\":0}";
    final Store st;
    final Map<WebSocket, String> uids = new ConcurrentHashMap<>(); // logged-in socket -> uid
    private final CountDownLatch started = new CountDownLatch(1);

    ChatSocket(Store st, InetSocketAddress address) {
        super(address);
        this.st = st;
        setReuseAddr(true);
    }

    void startAndWait() {
        start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket c, ClientHandshake handshake) {
        c.send(LINK_ACK);
    }

    @Override
    public void onClose(WebSocket c, int code, String reason, boolean remote) {
        uids.remove(c);
    }

    @Override
    public void onError(WebSocket c, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket c, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String url = Store.str(frame, "url");
        JsonObject d = frame.get("data") != null && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
        synchronized (st) {
            String uid = uids.get(c);
            switch (url.toLowerCase()) {
                case "action/login/login_uid": {
                    String u = st.sessions.get(Store.str(d, "ucode"));
                    if (u == null) {
                        c.send(status(url, 10001, "登录已失效，请重新登录"));
                        return;
                    }
                    uids.put(c, u);
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "online");
                    o.addProperty("client_id", "c" + st.next());
                    o.addProperty("uid", u);
                    o.addProperty("online", (int) uids.values().stream().distinct().count());
                    c.send(o.toString());
                    return;
                }
                case "pong/pong/ping":
                    c.send(status(url, 10006, "pong")); // MessageService takes "status":{"code":10006 for the heartbeat reply
                    return;
                case "msg/msgget/no_read":
                    if (uid != null) {
                        JsonArray a = new JsonArray();
                        st.unread.getOrDefault(uid, List.of()).forEach(a::add);
                        c.send(data(url, a));
                    }
                    return;
                case "msg/msgget/clear": {
                    // ids: one mid (number) or "mid1, mid2, ..."
                    List<String> ids = Arrays.asList(Store.str(d, "ids").split("[^0-9A-Za-z_]+"));
                    if (uid != null) st.unread.getOrDefault(uid, new ArrayList<>()).removeIf(m -> ids.contains(Store.str(m, "mid")));
                    return;
                }
                case "msg/msgsend/one": {
                    String to = Store.str(d, "to_uid");
                    if (uid == null) {
                        c.send(status(url, 10001, "登录已失效，请重新登录"));
                        return;
                    }
                    if (!st.users.containsKey(to)) {
                        c.send(status(url, 10006, "对方不存在"));
                        return;
                    }
                    JsonObject m = d.deepCopy();
                    m.addProperty("from_uid", uid);
                    m.addProperty("mid", String.valueOf(st.next()));
                    m.addProperty("addtime", System.currentTimeMillis() / 1000);
                    st.unread.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
                    JsonArray a = new JsonArray();
                    a.add(m);
                    String delivery = data(url, a);
                    for (Map.Entry<WebSocket, String> e : uids.entrySet())
                        if (e.getValue().equals(to) && e.getKey().isOpen()) e.getKey().send(delivery);
                    // The sender gets its message back with mid and addtime (one object: stored, not acknowledged).
                    c.send(data(url, m));
                    return;
                }
                default:
                    c.send(status(url, 10006, "未知请求：" + url));
            }
        }
    }

    /** {"url":..,"data":"<JSON text>"}: MessageService reads data as a string (a JSON array of ChatMessage, or one). */
    static String data(String url, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("data", StubServer.G.toJson(data));
        return StubServer.G.toJson(o);
    }

    static String status(String url, int code, String msg) {
        JsonObject o = StubServer.envJson(code, msg, "");
        o.addProperty("url", url);
        return StubServer.G.toJson(o);
    }
}
