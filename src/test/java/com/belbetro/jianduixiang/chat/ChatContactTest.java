/*
 * Checks the contact-exchange button on the chat screen. A member who already has a contact of
 * their own gets a dialog showing the other side's contact. A user with no contact is first asked
 * to enter one and, without membership, is then sent to the VIP page. Each test logs in an account
 * and opens the chat through openChatWith, which connects a Peer socket for the other user, starts
 * MessageService and opens ChatBoardActivity. tearDown releases the activity, the service and the
 * socket in turn.
 */
package com.belbetro.jianduixiang.chat;

import static com.belbetro.jianduixiang.chat.ChatTestSupport.await;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_VIPActivity;
import com.belbetro.jianduixiang.hudong.ShadowGifViewUtils;
import com.belbetro.jianduixiang.service.MessageService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Exchanging WeChat / phone inside a chat. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class ChatContactTest {
    private ServiceController<MessageService> service;
    private ActivityController<ChatBoardActivity> chat;
    private ChatTestSupport.Peer peer;

    @After
    public void tearDown() {
        // Each field is checked for null because a test can fail inside openChatWith before the
        // later fields are assigned.
        if (chat != null) chat.pause().stop().destroy();
        ChatTestSupport.stopMessageService(service);
        if (peer != null) peer.close();
    }

    private void openChatWith(JsonObject her) {
        // The Peer constructor waits until the socket is logged in, so whatever the chat sends on
        // opening already has a receiver.
        peer = new ChatTestSupport.Peer(her);
        service = ChatTestSupport.startMessageService();
        chat = ChatTestSupport.openChat(her);
        // the entry is labelled once the server has told whether she left a contact
        await("contact entry shown", () -> chat.get().findViewById(R.id.chat_weixin).getVisibility() == View.VISIBLE
                && "手机&微信".equals(((TextView) chat.get().findViewById(R.id.tv_weixin)).getText().toString()));
    }

    /** Taps the contact-exchange button and waits for the dialog or screen it leads to. */
    private void tapExchange() {
        // Without the reset, a dialog left from an earlier tap would satisfy the pump condition at
        // once.
        ShadowDialog.reset();
        chat.get().findViewById(R.id.btn_wechat_exchange).performClick();
        // pump gives up after 8 s without failing, so the test itself asserts on whatever
        // appeared: a dialog or a started activity.
        ChatTestSupport.pump(() -> ShadowDialog.getLatestDialog() != null
                || shadowOf(chat.get()).peekNextStartedActivity() != null, 8000);
    }

    @Test
    public void memberSeesTheOtherSidesContactToCopy() {
        // Membership level "2" plus an own contact in expand6 means neither the ask-for-contact
        // dialog nor the VIP page should come first.
        ChatTestSupport.login("小明", "vipdengji", "2", "expand6", "ming_wx01"); // a super member
        openChatWith(ChatTestSupport.user("小红", "expand6", "hong_wx88"));

        tapExchange();

        Dialog contact = ShadowDialog.getLatestDialog();
        // The dialog shows the other user's expand6 value exactly as it was registered.
        assertEquals("hong_wx88", ((TextView) contact.findViewById(R.id.tv_lianxifangshi)).getText().toString());
        assertEquals("手机&微信", ((TextView) contact.findViewById(R.id.tv_titles)).getText().toString());
    }

    @Test
    public void withoutOwnContactItIsAskedForFirstAndWithoutMembershipTheVipPageOpens() {
        JsonObject me = ChatTestSupport.login("小明");
        openChatWith(ChatTestSupport.user("小红", "expand6", "hong_wx88"));

        tapExchange();
        Dialog ask = ShadowDialog.getLatestDialog();
        // With no contact of their own, the first tap opens the asking dialog and starts no
        // activity.
        assertNull(shadowOf(chat.get()).peekNextStartedActivity());
        ((EditText) ask.findViewById(R.id.dialog_showmessage)).setText("ming_wx01");
        ask.findViewById(R.id.button2).performClick();
        // The entered contact is saved on the server, so the test waits until the store's expand6
        // holds it.
        await("own contact saved", () -> "ming_wx01".equals(
                ChatTestSupport.store(st -> st.users.get(uid(me)).get("expand6").getAsString())));
        // Gives the app's pending replies and delayed posts time to run before the second tap.
        ChatTestSupport.settle(500);

        tapExchange();
        // The own contact is now set but there is no membership, so the second tap starts the VIP
        // page instead of showing a dialog.
        Intent next = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(Mine_VIPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("127", next.getStringExtra("type"));
    }
}
