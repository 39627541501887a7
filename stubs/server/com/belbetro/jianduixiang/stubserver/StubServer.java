// Stand-in for the app's servers (the /api.php HTTP API and the chat WebSocket of service/MessageService), for tests.
// Start:  java -cp <test classpath> com.belbetro.jianduixiang.stubserver.StubServer [port]   (default 8089, 127.0.0.1)
//   or in-process:  StubServer s = StubServer.start(port); ... s.stop();   (port 0 = any free port, see s.port())
// One port answers HTTP and the WebSocket (an upgrade request is handed to the WebSocket server, which also
// listens itself on port+1). Point the app at it with -Djdx.server=http://127.0.0.1:<port>.
// There is no SMS and no one to read the captcha picture: the codes last issued for a phone are read with
//   StubServer.smsCode(phone), StubServer.imageCode(phone)   or   GET /stub/sms?phone=<phone>  ->  {"phone","sms","image"}
// GET /api.php/tests/errLog lists the error reports received. Uploaded files are served back under their URL path.
// Paths: see Paths.java (one on(...) line each); state: Store.java; WebSocket: ChatSocket.java.
package com.belbetro.jianduixiang.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static volatile StubServer last;

    public final Store store = new Store();
    final Map<String, Api> paths = new HashMap<>();
    private HttpServer http;
    private ChatSocket socket;
    private ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** A path: gets the request, returns the reply's data (or a Raw reply), or throws Fail. */
    public interface Api {
        Object call(Req r) throws Exception;
    }

    /** An error reply: {"status":{"code":code,"msg":msg},"data":""}. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply sent as is (HTML page, picture, captcha JSON, or a full envelope with extra top-level keys). */
    public record Raw(int code, String type, byte[] body) {
    }

    public record Upload(String name, byte[] bytes) {
    }

    /** Path, query and form parameters in p (path pairs like /id/6 too), uploaded files in files. */
    public static class Req {
        public final String method, path;
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();
        final Store st;

        Req(String method, String path, Store st) {
            this.method = method;
            this.path = path;
            this.st = st;
        }

        public String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        public String need(String k, String msg) {
            String v = s(k).trim();
            if (v.isEmpty()) throw new Fail(10006, msg);
            return v;
        }

        /** The logged-in user of the ucode parameter; 10001 (log in again) when there is none. */
        public JsonObject user() {
            JsonObject u = st.byUcode(s("ucode"));
            if (u == null) throw new Fail(10001, "登录已失效，请重新登录");
            return u;
        }
    }

    public void on(String path, Api api) {
        paths.put(path.toLowerCase(), api);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        Paths.add(s);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        s.front = new ServerSocket(port, 50, lo);
        int p = s.front.getLocalPort();
        s.http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.socket = new ChatSocket(s.store, new InetSocketAddress(lo, port == 0 ? 0 : p + 1));
        s.socket.startAndWait();
        Thread t = new Thread(s::accept, "stub-front");
        t.setDaemon(true);
        t.start();
        last = s;
        return s;
    }

    public int port() {
        return front.getLocalPort();
    }

    public int wsPort() {
        return socket.getPort();
    }

    /** The chat WebSocket, for paths that push frames to logged-in users. */
    ChatSocket socket() {
        return socket;
    }

    public void stop() throws Exception {
        front.close();
        http.stop(0);
        pool.shutdown();
        socket.stop(1000);
    }

    public static String smsCode(String phone) {
        synchronized (last.store) {
            return last.store.smsCodes.get(phone);
        }
    }

    public static String imageCode(String phone) {
        synchronized (last.store) {
            return last.store.imageCodes.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on http://127.0.0.1:" + s.port() + " (WebSocket also on port " + s.wsPort() + ")");
    }

    // One port for both: the request head decides whether a connection goes to the HTTP or the WebSocket server.
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                new Thread(() -> route(c)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket c) {
        try (c) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, n = 0;
            while (n < 4 && (b = in.read()) >= 0) {
                head.write(b);
                n = b == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : (b == '\r' ? 1 : 0);
            }
            boolean ws = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
            try (Socket s = new Socket("127.0.0.1", ws ? wsPort() : http.getAddress().getPort())) {
                s.getOutputStream().write(head.toByteArray());
                Thread back = new Thread(() -> pipe(s, c));
                back.start();
                pipe(c, s);
                back.join();
            }
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Req r = new Req(x.getRequestMethod(), path, store);
        Object out;
        try {
            form(x.getRequestURI().getRawQuery(), r);
            byte[] body = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && m.find()) multipart(body, m.group(1), r);
            else form(new String(body, StandardCharsets.ISO_8859_1), r);
            synchronized (store) {
                out = dispatch(r);
            }
        } catch (Fail f) {
            out = envelope(f.code, f.getMessage(), "");
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope(10006, "服务器错误：" + e, "");
        }
        if (!(out instanceof Raw)) out = envelope(0, "成功", out);
        Raw raw = (Raw) out;
        x.getResponseHeaders().set("Content-Type", raw.type());
        x.sendResponseHeaders(raw.code(), raw.body().length == 0 ? -1 : raw.body().length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(raw.body());
        }
    }

    private Object dispatch(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/api.php/")) {
            String[] seg = path.substring(9).split("/");
            Api api = seg.length >= 2 ? paths.get((seg[0] + "/" + seg[1]).toLowerCase()) : null;
            if (api == null) return new Raw(404, "application/json; charset=utf-8",
                    G.toJson(envJson(10006, "接口不存在：" + path, "")).getBytes(StandardCharsets.UTF_8));
            for (int i = 2; i + 1 < seg.length; i += 2) r.p.put(seg[i], URLDecoder.decode(seg[i + 1], StandardCharsets.UTF_8));
            return api.call(r);
        }
        if (path.equals("/stub/sms")) {
            String phone = r.s("phone");
            JsonObject o = new JsonObject();
            o.addProperty("phone", phone);
            o.addProperty("sms", store.smsCodes.get(phone));
            o.addProperty("image", store.imageCodes.get(phone));
            return new Raw(200, "application/json; charset=utf-8", G.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        byte[] file = store.files.get(path);
        if (file == null) return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        String type = URLConnection.guessContentTypeFromName(path);
        return new Raw(200, type == null ? "application/octet-stream" : type, file);
    }

    static JsonObject envJson(int code, String msg, Object data) {
        JsonObject env = new JsonObject(), status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        env.add("status", status);
        env.add("data", G.toJsonTree(data == null ? "" : data));
        return env;
    }

    /** A full reply; extra are more top-level keys and values (e.g. "page", pageInfo). */
    public static Raw envelope(int code, String msg, Object data, Object... extra) {
        JsonObject env = envJson(code, msg, data);
        for (int i = 0; i + 1 < extra.length; i += 2) env.add((String) extra[i], G.toJsonTree(extra[i + 1]));
        return new Raw(200, "application/json; charset=utf-8", G.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(body, delim, 0);
        while (i >= 0 && i + delim.length + 2 <= body.length && body[i + delim.length] != '-') {
            int start = i + delim.length + 2, headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) r.files.put(name, new Upload(file, data));
            else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
