/*
 * Shared helpers for the chat tests, built on AppTestSupport and its stub server. user and login
 * register accounts, apply server-side fields through the store and reread userinfo/my. The app's
 * message service is started as the app starts it and awaited until logged in. A Peer plays the
 * other user over a raw OkHttp WebSocket, logging in with its ucode and collecting the chat
 * messages delivered to it. storedMessages and conversation read the app's local tables. pump
 * advances the main looper clock so delayed posts run, and await turns a timeout into a failure.
 * MessageService.isLoggedIn is a static flag shared across tests, so both start and stop reset it.
 */
package com.belbetro.jianduixiang.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.belbetro.jianduixiang.utils.MessageServiceManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Helpers for the chat tests: accounts, the app's chat service, another user on the chat socket, local tables. */
final class ChatTestSupport {
    /**
     * Every account made by user gets this as head_img; the game test compares the challenge
     * avatars against it.
     */
    static final String AVATAR = "/Public/uploads/img/avatar.jpg";

    private ChatTestSupport() {
    }

    /**
     * A new account named name, with an own avatar; then the server-side changes in fields (name/value pairs set on
     * the profile as the server keeps it: e.g. "vipdengji" for a paid membership, "money" for a topped-up balance).
     * Returns the profile as userinfo/my answers it.
     */
    static JsonObject user(String name, String... fields) {
        // Both nick_name and nack_name are set to the name, because conversationWith and Peer.send
        // read nack_name.
        JsonObject u = AppTestSupport.register(AppTestSupport.newPhone(), "pw123456", "sex", "男", "f_sex", "女", "age", "28",
                "nick_name", name, "city", "北京", "marital_status", "未婚", "head_img", AVATAR, "nack_name", name);
        set(u, fields);
        // Rereading the profile makes the returned object include the fields just set in the
        // store.
        return AppTestSupport.call("userinfo/my", "ucode", u.get("ucode").getAsString()).getAsJsonObject();
    }

    /** Sets name/value pairs on the user's profile as the server keeps it. */
    static void set(JsonObject user, String... fields) {
        store(st -> {
            // Fields are read in pairs; an odd trailing name is skipped. With ("a","1","b"), only
            // a=1 is set.
            for (int i = 0; i + 1 < fields.length; i += 2) st.users.get(uid(user)).addProperty(fields[i], fields[i + 1]);
            return null;
        });
    }

    /** user(...) logged in on the device, the app started as WelcomeActivity starts it (screens opened afterwards). */
    static JsonObject login(String name, String... fields) {
        JsonObject u = user(name, fields);
        // The saved password must match the one used at registration in user.
        AppTestSupport.saveLogin(u, "pw123456");
        CrashReporter.getInstance().setMode(2);
        return u;
    }

    static String uid(JsonObject u) {
        return AppTestSupport.uid(u);
    }

    /** Runs f on the server's state, locked as the server locks it. */
    static <T> T store(Function<Store, T> f) {
        return AppTestSupport.store(f);
    }

    /**
     * Waits up to 10 s for cond, running the main looper with its clock moving on (100 ms a step), so the app's
     * delayed posts (MessageService hands a message on after 200 ms, ChatBoardActivity's delays) run too.
     */
    static void await(String what, BooleanSupplier cond) {
        assertTrue(what, pump(cond, 10000));
    }

    static boolean pump(BooleanSupplier cond, long timeoutMs) {
        // The looper clock moves 100 ms per step, so a 10 s wait covers about 100 steps of delayed
        // posts.
        return AppTestSupport.pump(cond, timeoutMs, Duration.ofMillis(100));
    }

    /** Lets replies and messages that would come arrive (main looper run for ms). */
    static void settle(long ms) {
        // The condition is never true, so the looper always runs for the full ms.
        pump(() -> false, ms);
    }

    /**
     * Starts the chat service as HomeActivity does (MessageServiceManager.startService), plays the system's part
     * (creates the service and hands its binder to the bind), and waits until it is logged in on the chat socket.
     */
    static ServiceController<MessageService> startMessageService() {
        // The binder must be registered before startService binds, or the bind would find no
        // service.
        ServiceController<MessageService> service = prepareMessageService();
        MessageServiceManager.getInstance().startService(RuntimeEnvironment.getApplication());
        awaitMessageService();
        return service;
    }

    /** The system's part only: the service created, its binder handed to whoever binds it (HomeActivity). */
    static ServiceController<MessageService> prepareMessageService() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so that a true left over from an earlier test cannot satisfy the login
        // wait.
        MessageService.isLoggedIn = false;
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        // Robolectric does not bind services on its own, so the binder from this service's onBind
        // is handed to any bind to MessageService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.get().onBind(new Intent(app, MessageService.class)));
        return service;
    }

    static void awaitMessageService() {
        await("chat service bound", () -> MessageServiceManager.getInstance().getService() != null);
        await("chat service logged in", () -> MessageService.isLoggedIn);
    }

    /** Stops the service and waits until its socket has closed (the close clears the static logged-in flag). */
    static void stopMessageService(ServiceController<MessageService> service) {
        MessageServiceManager.getInstance().stopService(RuntimeEnvironment.getApplication());
        if (service != null) {
            service.destroy();
            // Waits at most 3 s for the socket close to clear the flag; the result is ignored.
            pump(() -> !MessageService.isLoggedIn, 3000);
        }
        // The flag is forced off anyway, for a null controller or a close that did not arrive in
        // time.
        MessageService.isLoggedIn = false;
    }

    /** The message the app passes to ChatBoardActivity (obj_send) for a conversation with peer. */
    static ChatMessage conversationWith(JsonObject peer) {
        // Only the receiver's uid, name and logo are filled; everything else on the message stays
        // at its default.
        ChatMessage m = new ChatMessage();
        m.setTo_uid(uid(peer));
        m.setTouid_name(peer.get("nack_name").getAsString());
        m.setTouid_logo(peer.get("head_img").getAsString());
        return m;
    }

    static ActivityController<ChatBoardActivity> openChat(JsonObject peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatBoardActivity.class);
        intent.putExtra("obj_send", conversationWith(peer));
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(ChatBoardActivity.class, intent).setup();
    }

    /** Taps the entry labelled label in the chat's "more" panel (Chat_GD_Fragment), after opening the panel. */
    static void tapMore(ChatBoardActivity chat, String label) {
        chat.findViewById(R.id.chat_add).performClick();
        // Gives the more panel time to appear before its grid is read.
        settle(300);
        GridView grid = chat.findViewById(R.id.ll_more_button);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item is rebuilt from the adapter and clicked on its ll_more, so any click
            // handler that getView attaches runs without the grid needing to be laid out.
            View item = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) item.findViewById(R.id.gridview_txt)).getText().toString())) {
                item.findViewById(R.id.ll_more).performClick();
                return;
            }
        }
        // Reached only when no grid entry carries the label.
        throw new AssertionError("no entry " + label);
    }

    /** The view of row position of list, scrolled into sight and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A fixed 1080×1920 measure and layout force the RecyclerView to bind rows even without a
        // real window; idle then runs the pending posts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The holder is null when the position was not laid out, for example an index past the
        // end.
        assertTrue("row " + position + " not shown", holder != null);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Messages of the local table between me and other. */
    static List<ChatMessage> storedMessages(String me, String other) {
        // Both directions of the conversation are selected, ordered by cId, so they come back in
        // the order they were stored.
        return new ChatMessageDao(RuntimeEnvironment.getApplication()).rawQuery(
                "select * from t_chatMessage where (from_uid = ? and to_uid = ?) or (from_uid = ? and to_uid = ?) order by cId",
                new String[]{me, other, other, me});
    }

    /** The conversation row (unread counts) of other in my list, or null. */
    static ChatToUserRecorder conversation(String me, String other) {
        List<ChatToUserRecorder> l = new ChatToUserRecorderDao(RuntimeEnvironment.getApplication()).rawQuery(
                "select * from t_chatToUserRecorder where belong_uid = ? and chat_to_uid = ?", new String[]{me, other});
        // A missing row, as either a null or an empty result, yields null.
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    /** Another user's phone: logged in on the chat socket, keeping the chat messages delivered to it. */
    static final class Peer extends WebSocketListener {
        final JsonObject user;
        /**
         * onMessage runs on an OkHttp thread while the test reads on the main thread, so a
         * copy-on-write list keeps iteration free of concurrent-modification errors.
         */
        final List<JsonObject> received = new CopyOnWriteArrayList<>();
        final WebSocket ws;
        /**
         * volatile lets the main thread's await see the flag set on the socket thread.
         */
        volatile boolean online;

        Peer(JsonObject user) {
            this.user = user;
            // Connects to the stub server on localhost; the constructor then blocks until the
            // login reply has been received.
            ws = new OkHttpClient().newWebSocket(new Request.Builder()
                    .url("ws://127.0.0.1:" + AppTestSupport.server().port()).build(), this);
            await("peer online", () -> online);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // The uid is put in without quotes, so it appears in the login frame as a bare JSON
            // value beside the quoted ucode.
            webSocket.send("{\"url\":\"Action/Login/login_uid\",\"data\":{\"ucode\":\"" + user.get("ucode").getAsString()
                    + "\",\"uid\":" + uid(user) + "}}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Any frame mentioning client_id counts as the login reply.
            if (text.contains("client_id")) online = true;
            JsonElement data = JsonParser.parseString(text).getAsJsonObject().get("data");
            // Only frames whose data is a string holding a JSON array are chat deliveries; all
            // others are ignored. A data of "[{…},{…}]" adds two messages.
            if (data == null || !data.isJsonPrimitive() || !data.getAsString().startsWith("[")) return;
            JsonArray list = JsonParser.parseString(data.getAsString()).getAsJsonArray();
            for (JsonElement e : list) received.add(e.getAsJsonObject());
        }

        /** The chat messages of the given type delivered so far. */
        List<JsonObject> ofType(int type) {
            // Returns a new list on each call, a snapshot that later deliveries do not change.
            List<JsonObject> out = new CopyOnWriteArrayList<>();
            for (JsonObject m : received) if (m.get("type").getAsInt() == type) out.add(m);
            return out;
        }

        /** Sends a chat message to to the way the app's MessageService does. */
        void send(JsonObject to, int type, String content) {
            JsonObject m = new JsonObject(), frame = new JsonObject();
            m.addProperty("to_uid", uid(to));
            m.addProperty("type", type);
            m.addProperty("content", content);
            m.addProperty("uid_name", user.get("nack_name").getAsString());
            m.addProperty("uid_logo", user.get("head_img").getAsString());
            m.addProperty("touid_name", to.get("nack_name").getAsString());
            m.addProperty("touid_logo", to.get("head_img").getAsString());
            // The url field tells the server which action handles the frame; the message itself
            // goes in data.
            frame.addProperty("url", "Msg/Msgsend/one");
            frame.add("data", m);
            ws.send(frame.toString());
        }

        void close() {
            // Closes with the normal-closure code 1000.
            ws.close(1000, "done");
        }
    }
}
