/*
 * Drives the main screen's messages tab under Robolectric against the chat service and a stub
 * server, and checks the conversation rows, their unread counts, the filter and the settings
 * button. Each test first calls openMessagesTab, which logs in, prepares the service, builds
 * HomeActivity and switches to the messages fragment. It leaves the fragment's view and list in
 * fields that later assertions and await conditions read. Outgoing messages go through the running
 * service's sendChatMessage, and incoming ones come from Peer objects that stand for other users'
 * phones. tearDown takes the activity down before it stops the service.
 */
package com.belbetro.jianduixiang.chat;

import static com.belbetro.jianduixiang.chat.ChatTestSupport.await;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.row;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.text;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.activity.chat.Message_Setting_Activity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.hudong.ShadowGifViewUtils;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.utils.MessageServiceManager;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The messages tab lists the conversations with unread badges, a filter and the do-not-disturb setting. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class ConversationListTest {
    // Kept so tearDown can hand it to stopMessageService whatever state the test ended in.
    private ServiceController<MessageService> service;
    private ActivityController<HomeActivity> home;
    // The logged-in user's record; its uid keys the stored conversations and the per-user filter
    // preference.
    private JsonObject me;
    // Set only by openMessagesTab, so every test must call that before reading it.
    private RecyclerView list;
    private View tab;

    @After
    public void tearDown() {
        // The activity is null when a test fails before openMessagesTab builds it, so the check
        // avoids a second exception in teardown.
        if (home != null) home.pause().stop().destroy();
        ChatTestSupport.stopMessageService(service);
    }

    /** Opens the main screen (which starts the chat service) on the messages tab. */
    private void openMessagesTab() {
        me = ChatTestSupport.login("小明");
        service = ChatTestSupport.prepareMessageService();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits for the service the activity started, so the tab loads with it running and send
        // can reach it through MessageServiceManager.
        ChatTestSupport.awaitMessageService();
        home.get().findViewById(R.id.home_tab_4).performClick();
        // The tag is built from HomeActivity.TAB_MESSAGE; if it differs from the tag used when the
        // fragment was added, fragment is null and getView throws.
        Fragment fragment = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_" + HomeActivity.TAB_MESSAGE);
        tab = fragment.getView();
        list = tab.findViewById(R.id.recyclerview_message);
    }

    /** A message I send from a chat screen (ChatBoardActivity hands it to the service like this). */
    private void send(JsonObject to, int type, String content) {
        // Starts from the conversation message addressed to the given user, then overrides type
        // and content before handing it to the service.
        ChatMessage m = ChatTestSupport.conversationWith(to);
        m.setType(type);
        m.setContent(content);
        MessageServiceManager.getInstance().getService().sendChatMessage(m);
    }

    // An empty string stands for a hidden badge, so a test can assert the absence of any unread
    // count the same way as a number.
    private String badge() {
        TextView badge = home.get().findViewById(R.id.home_tab_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void conversationsShowTheirUnreadMessagesAndFirstContactsAreGroupedAsRequests() {
        openMessagesTab();
        JsonObject him = ChatTestSupport.user("阿杰");
        JsonObject her = ChatTestSupport.user("小红");
        ChatTestSupport.Peer hisPhone = new ChatTestSupport.Peer(him);
        ChatTestSupport.Peer herPhone = new ChatTestSupport.Peer(her);
        // The peers are closed in finally, so they are released even when an assertion fails.
        try {
            send(him, 1, "周末一起爬山吗？");
            // Waiting until the own message is stored makes the conversation exist before the
            // replies arrive, so this peer counts as a known contact rather than a first contact.
            await("my message kept", () -> ChatTestSupport.conversation(uid(me), uid(him)) != null);
            hisPhone.send(me, 1, "好啊");
            hisPhone.send(me, 1, "几点出发？");
            herPhone.send(me, 1, "你好，可以认识一下吗");

            // The row count alone can reach 2 before the second reply shows, so the wait also
            // requires the latest text in row 1.
            await("both listed", () -> list.getAdapter().getItemCount() == 2
                    && text(row(list, 1), R.id.tv_content).equals("几点出发？"));
            // Row 0 groups first contacts. Its content is the sender's name, a full-width colon
            // and her message, and its count is her single message.
            View requests = row(list, 0);
            assertEquals("缘分请求", text(requests, R.id.tv_name));
            assertEquals("小红：你好，可以认识一下吗", text(requests, R.id.tv_content));
            assertEquals("1", text(requests, R.id.tv_num));
            View his = row(list, 1);
            assertEquals("阿杰", text(his, R.id.tv_name));
            assertEquals("2", text(his, R.id.tv_num));
            // The tab badge sums the unread: 2 in the known conversation plus 1 request gives 3.
            assertEquals("3", badge());

            his.performClick();
            // The tapped row starts ChatBoardActivity; the ChatMessage extra must be addressed to
            // the other user.
            Intent chat = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(ChatBoardActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(uid(him), ((ChatMessage) chat.getSerializableExtra("obj_send")).getTo_uid());
        } finally {
            hisPhone.close();
            herPhone.close();
        }
    }

    @Test
    public void greetingsLeftUnansweredShowOnlyWithTheFilterAndTheSettingsOpenDoNotDisturb() {
        openMessagesTab();
        JsonObject her = ChatTestSupport.user("小红");
        // A type-5 message to a user who never answers, so the conversation holds only the own
        // message.
        send(her, 5, "gif60");
        await("greeting kept", () -> ChatTestSupport.conversation(uid(me), uid(her)) != null);
        ChatTestSupport.settle(2500);
        // The list stays empty after the settle because the default filter hides a conversation no
        // one has answered.
        assertEquals(0, list.getAdapter().getItemCount());

        tab.findViewById(R.id.ll_saixuan).performClick();
        assertEquals("显示全部人", ShadowToast.getTextOfLatestToast());
        // The filter toggles to showing everyone and stores "1" under a key suffixed with the uid,
        // so the choice is per account.
        assertEquals("1", SpUtils.get(home.get(), "jdx_xiaoxishuaixuan" + uid(me), "").toString());
        await("greeting listed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("小红", text(row(list, 0), R.id.tv_name));

        tab.findViewById(R.id.iv_setting).performClick();
        assertEquals(Message_Setting_Activity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // After the settings screen starts, the do-not-disturb preference must hold "1".
        assertEquals("1", SpUtils.get(home.get(), "jdx_miandarao", "").toString());
    }
}
