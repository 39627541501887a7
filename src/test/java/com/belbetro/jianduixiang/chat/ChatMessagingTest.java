/*
 * Tests plain text chat between the logged-in user and a Peer on the socket, along with the local
 * tables that record it. Sent text reaches the peer and clears the input. A reply lands in
 * t_chatMessage and, with the chat open, leaves the conversation's unread count at zero. Messages
 * arriving while no chat is open are stored and counted unread until the chat opens. Blank input
 * is refused with a toast. Each test builds its own peer, service and chat, and tearDown releases
 * whichever of them exist.
 */
package com.belbetro.jianduixiang.chat;

import static com.belbetro.jianduixiang.chat.ChatTestSupport.await;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.hudong.ShadowGifViewUtils;
import com.belbetro.jianduixiang.service.MessageService;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Text messages in real time between two users, stored locally with unread counts. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class ChatMessagingTest {
    private ServiceController<MessageService> service;
    private ActivityController<ChatBoardActivity> chat;
    private ChatTestSupport.Peer peer;

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        ChatTestSupport.stopMessageService(service);
        if (peer != null) peer.close();
    }

    @Test
    public void textTypedInTheChatReachesTheOtherUserAndTheReplyShowsUp() {
        JsonObject me = ChatTestSupport.login("小明");
        JsonObject her = ChatTestSupport.user("小红");
        // The peer connects before the chat opens so that it receives the greeting.
        peer = new ChatTestSupport.Peer(her);
        service = ChatTestSupport.startMessageService();
        chat = ChatTestSupport.openChat(her);
        // a conversation without history opens with a greeting sent on its own
        await("greeting delivered", () -> peer.received.size() == 1);

        EditText input = chat.get().findViewById(R.id.chat_board_edit);
        input.setText("你好，周末有空吗？");
        // chat_add is the same button tapMore uses to open the more panel; with text in the input,
        // clicking it sends.
        chat.get().findViewById(R.id.chat_add).performClick();

        await("text delivered", () -> !peer.ofType(1).isEmpty());
        JsonObject got = peer.ofType(1).get(0);
        assertEquals("你好，周末有空吗？", got.get("content").getAsString());
        // The delivered message names the logged-in user as its sender.
        assertEquals(uid(me), got.get("from_uid").getAsString());
        // After sending, the input is emptied.
        assertEquals("", input.getText().toString());

        // The peer sends a type 1 text addressed to the logged-in user, framed as MessageService
        // frames it.
        peer.send(me, 1, "有空呀");
        await("reply stored", () -> ChatTestSupport.storedMessages(uid(me), uid(her)).stream()
                .anyMatch(m -> "有空呀".equals(m.getContent())));
        // the reply arrives in the open conversation: it is read at once
        ChatToUserRecorder row = ChatTestSupport.conversation(uid(me), uid(her));
        assertNotNull(row);
        assertEquals(0, row.getNum());
        List<ChatMessage> mine = ChatTestSupport.storedMessages(uid(me), uid(her));
        // The app's own sent message is kept in the local table too, with the sender's uid.
        assertTrue(mine.stream().anyMatch(m -> "你好，周末有空吗？".equals(m.getContent()) && uid(me).equals(m.getFrom_uid())));
    }

    @Test
    public void messageFromAnotherUserIsStoredAndCountedUnreadUntilTheChatIsOpened() {
        JsonObject me = ChatTestSupport.login("小明");
        JsonObject her = ChatTestSupport.user("小红");
        // The service starts before the peer and no chat is opened, so the messages arrive while
        // no conversation is shown.
        service = ChatTestSupport.startMessageService();
        peer = new ChatTestSupport.Peer(her);

        peer.send(me, 1, "在吗？");
        peer.send(me, 1, "看到你的资料了");
        await("both stored", () -> ChatTestSupport.storedMessages(uid(me), uid(her)).size() == 2);
        // a first contact is a request (record "1"): it counts as one unread however many messages it has
        ChatToUserRecorder row = ChatTestSupport.conversation(uid(me), uid(her));
        assertEquals(1, row.getNum());
        assertEquals("1", row.getRecord());
        // The conversation row keeps the newest message's text and the sender name taken from the
        // frame's uid_name.
        assertEquals("看到你的资料了", row.getContent());
        assertEquals("小红", row.getChatTouid_name());

        chat = ChatTestSupport.openChat(her);
        // Opening the chat marks the conversation read, bringing the unread count from 1 to 0.
        await("read on opening", () -> ChatTestSupport.conversation(uid(me), uid(her)).getNum() == 0);
        // with history there is no greeting
        assertEquals(2, ChatTestSupport.storedMessages(uid(me), uid(her)).size());
    }

    @Test
    public void blankTextIsNotSent() {
        ChatTestSupport.login("小明");
        JsonObject her = ChatTestSupport.user("小红");
        peer = new ChatTestSupport.Peer(her);
        service = ChatTestSupport.startMessageService();
        chat = ChatTestSupport.openChat(her);
        await("greeting delivered", () -> peer.received.size() == 1);

        ((EditText) chat.get().findViewById(R.id.chat_board_edit)).setText("   ");
        chat.get().findViewById(R.id.chat_add).performClick();

        // The toast is checked straight after the click, so the blank check happens synchronously,
        // before anything is sent.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ChatTestSupport.settle(500);
        // After waiting, the peer still holds only the greeting.
        assertEquals(1, peer.received.size());
    }
}
