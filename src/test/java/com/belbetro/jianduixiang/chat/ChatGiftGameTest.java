/*
 * Tests gifts and games sent from the chat screen. A gift paid from the balance arrives as a type
 * 3 message, lowers the stored money and makes the two users friends. A balance that is too small
 * turns the gift into an unpaid order instead. The text games send type 1 questions, and the tacit
 * challenge goes out as type 41 and comes back merged as type 42. openChat logs in with optional
 * profile fields, adds the other user as a Peer, starts the service, opens the chat and waits for
 * the automatic greeting. money and awaitDialog read the server store and the dialog shadow for
 * the assertions.
 */
package com.belbetro.jianduixiang.chat;

import static com.belbetro.jianduixiang.chat.ChatTestSupport.await;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.MoQi;
import com.belbetro.jianduixiang.hudong.ShadowGifViewUtils;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Gifts and games inside a chat. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class ChatGiftGameTest {
    private ServiceController<MessageService> service;
    private ActivityController<ChatBoardActivity> chat;
    private ChatTestSupport.Peer peer;
    // Set by openChat; later tests use both users' uid and ucode for server calls and for queries
    // on the store and local tables.
    private JsonObject me;
    private JsonObject her;

    private void openChat(String... myFields) {
        me = ChatTestSupport.login("小明", myFields);
        her = ChatTestSupport.user("小红");
        peer = new ChatTestSupport.Peer(her);
        service = ChatTestSupport.startMessageService();
        chat = ChatTestSupport.openChat(her);
        // The chat sends exactly one message on opening. Waiting for it means each test acts only
        // after that opening exchange is over.
        await("greeting delivered", () -> peer.received.size() == 1);
    }

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        ChatTestSupport.stopMessageService(service);
        if (peer != null) peer.close();
    }

    private static String money(JsonObject user) {
        // The balance as the server keeps it, a two-decimal string such as "10.00", read under the
        // store's lock.
        return ChatTestSupport.store(st -> st.users.get(uid(user)).get("money").getAsString());
    }

    private static Dialog awaitDialog(int viewId) {
        // Requiring viewId inside the latest dialog skips any other dialog shown before the
        // expected one appears.
        await("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void giftPaidFromTheBalanceIsSentAndMakesTheTwoFriends() {
        // A balance of 10.00 covers the rose priced at 1 yuan, and the friend bar is still visible
        // because the two are not yet friends.
        openChat("money", "10.00");
        assertEquals(View.VISIBLE, chat.get().findViewById(R.id.ll_chat_haoyou).getVisibility());

        chat.get().findViewById(R.id.iv_chat_liwu).performClick();
        Dialog gift = awaitDialog(R.id.tv_jiayouyou);
        assertEquals("玫瑰", ((TextView) gift.findViewById(R.id.tv_liwu_name)).getText().toString());
        assertEquals("价值1元", ((TextView) gift.findViewById(R.id.tv_liwu_price)).getText().toString());
        gift.findViewById(R.id.tv_jiayouyou).performClick();

        await("gift delivered", () -> !peer.ofType(3).isEmpty());
        assertEquals("/Public/liwu/zengsong/1.png", peer.ofType(3).get(0).get("content").getAsString());
        // The balance drops from 10.00 by the gift's 1 yuan to 9.00.
        assertEquals("9.00", money(me));
        // Once the gift has made the two friends, the add-friend bar is hidden.
        assertEquals(View.GONE, chat.get().findViewById(R.id.ll_chat_haoyou).getVisibility());
        // Asks the server, as the logged-in user, about the other user's uid; the friend field
        // must read "1" after the gift.
        assertEquals("1", AppTestSupport.call("usermsg/user_code2", "ucode", me.get("ucode").getAsString(), "uid", uid(her))
                .getAsJsonObject().get("friend").getAsString());
    }

    @Test
    public void withTooLittleBalanceTheGiftIsOfferedForPaymentAndNotSent() {
        // A balance of 0.50 is below the 1.00 price, so sending the gift must lead to the payment
        // dialog.
        openChat("money", "0.50");

        ChatTestSupport.tapMore(chat.get(), "礼物");
        Dialog gift = awaitDialog(R.id.tv_jiayouyou);
        gift.findViewById(R.id.tv_jiayouyou).performClick();

        Dialog pay = awaitDialog(R.id.rg_payment);
        // The payment title joins the gift name and its price with two decimals.
        assertEquals("玫瑰 1.00", ((TextView) pay.findViewById(R.id.tv_dialog_showtitle)).getText().toString());
        // paying: the gift becomes an order that stays unpaid (Alipay does not pay here)
        pay.findViewById(R.id.button2).performClick();
        // The order is matched by buyer uid, the title "礼物·玫瑰" and status "0", because the payment
        // never completes here.
        await("unpaid order", () -> ChatTestSupport.store(st -> st.orders.values().stream()
                .anyMatch(o -> Store.str(o, "uid").equals(uid(me)) && Store.str(o, "title").equals("礼物·玫瑰") && Store.str(o, "status").equals("0"))));
        // Waits a while so that a gift sent by mistake would have reached the peer before the test
        // asserts that none came.
        ChatTestSupport.settle(500);
        assertTrue(peer.ofType(3).isEmpty());
        assertEquals("0.50", money(me));
    }

    @Test
    public void textGamesSendTheNextQuestionOfTheChosenKind() {
        openChat();

        ChatTestSupport.tapMore(chat.get(), "猜谜语");
        // Each tap on the entry sends exactly one type 1 message, so the counts step from 1 to 2
        // to 3.
        await("riddle delivered", () -> peer.ofType(1).size() == 1);
        ChatTestSupport.tapMore(chat.get(), "猜谜语");
        await("second riddle delivered", () -> peer.ofType(1).size() == 2);
        String first = peer.ofType(1).get(0).get("content").getAsString();
        String second = peer.ofType(1).get(1).get("content").getAsString();
        assertTrue(first, first.startsWith("猜谜语："));
        assertTrue(second, second.startsWith("猜谜语："));
        // Two taps on the same game must give different questions, not the same one repeated.
        assertNotEquals(first, second);

        ChatTestSupport.tapMore(chat.get(), "真心话");
        await("truth question delivered", () -> peer.ofType(1).size() == 3);
        assertTrue(peer.ofType(1).get(2).get("content").getAsString().startsWith("真心话："));
    }

    @Test
    public void tacitChallengeIsAnsweredByBothSides() {
        openChat();

        chat.get().findViewById(R.id.btn_user_action).performClick();
        // btn_user_action opens the challenge dialog; the test picks the first answer, tv_option1.
        Dialog challenge = awaitDialog(R.id.tv_option1);
        String title = ((TextView) challenge.findViewById(R.id.tv_title)).getText().toString();
        challenge.findViewById(R.id.tv_option1).performClick();

        await("challenge delivered", () -> !peer.ofType(41).isEmpty());
        // The content of a type 41 message is a JSON MoQi. Its from_opt "1" reflects the first
        // option chosen.
        MoQi sent = new Gson().fromJson(peer.ofType(41).get(0).get("content").getAsString(), MoQi.class);
        assertEquals(title, sent.getTitle());
        assertEquals("1", sent.getFrom_opt());
        // The sent challenge must also be kept in the local message table.
        await("challenge kept", () -> ChatTestSupport.storedMessages(uid(me), uid(her)).stream().anyMatch(m -> m.getType() == 41));

        // she picks the other answer on her phone
        AppTestSupport.call("game/toUserSelected", "ucode", her.get("ucode").getAsString(), "id", sent.getId(),
                "uid", uid(me), "option", "2");

        // After the server records the other user's answer, the app stores a type 42 message
        // carrying both choices.
        await("answer merged", () -> ChatTestSupport.storedMessages(uid(me), uid(her)).stream().anyMatch(m -> m.getType() == 42));
        ChatMessage answered = ChatTestSupport.storedMessages(uid(me), uid(her)).stream().filter(m -> m.getType() == 42)
                .findFirst().get();
        MoQi both = new Gson().fromJson(answered.getContent(), MoQi.class);
        assertEquals("1", both.getFrom_opt());
        assertEquals("2", both.getTo_opt());
        // Both accounts were registered with the same AVATAR path, so these checks show the
        // avatars are filled in but not which one belongs to whom.
        assertEquals(ChatTestSupport.AVATAR, both.getOpt1());
        assertEquals(ChatTestSupport.AVATAR, both.getOpt2());
    }
}
