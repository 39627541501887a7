/*
 * Tests UserApi.checkChatPermission, which asks the server and then opens ChatBoardActivity, shows
 * a refusal dialog, or does nothing. startChatWith runs the call on a plain Activity and pumps
 * until an activity starts or a dialog appears, returning the started intent or null. The outcome
 * depends on the logged-in account's vipdengji and sfrz fields and on whether it still has the
 * avatar given at registration.
 */
package com.belbetro.jianduixiang.chat;

import static com.belbetro.jianduixiang.chat.ChatTestSupport.await;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_ShenFen_Activity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.hudong.ShadowGifViewUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Starting a chat from a profile (UserApi.checkChatPermission) asks the server first. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class ChatStartTest {
    private ActivityController<Activity> profile;

    @After
    public void tearDown() {
        if (profile != null) profile.pause().stop().destroy();
    }

    /** Taps "聊天" on her profile (the screen is a plain host here) and returns the screen opened, if any. */
    private Intent startChatWith(JsonObject her) {
        // A bare Activity is enough as the host; checkChatPermission only needs a context to start
        // screens and show dialogs from.
        profile = Robolectric.buildActivity(Activity.class).setup();
        UserApi.checkChatPermission(profile.get(), ChatTestSupport.conversationWith(her), true, null);
        ShadowActivity shadow = shadowOf(profile.get());
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is captured in a one-element
        // array, the only way a lambda can assign it.
        ChatTestSupport.pump(() -> (next[0] = shadow.getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null, 8000);
        return next[0];
    }

    @Test
    public void memberStartsAChatThatKnowsTheOtherSidesContact() {
        // Membership level "1" is enough to start a chat without identity verification.
        ChatTestSupport.login("小明", "vipdengji", "1");
        JsonObject her = ChatTestSupport.user("小红", "expand6", "hong_wx88");

        Intent next = startChatWith(her);

        assertEquals(ChatBoardActivity.class.getName(), next.getComponent().getClassName());
        // obj_send carries the conversation, with wx filled from the other user's expand6 and
        // is_friend "0".
        ChatMessage m = (ChatMessage) next.getSerializableExtra("obj_send");
        assertEquals(uid(her), m.getTo_uid());
        assertEquals("hong_wx88", m.getWx());
        assertEquals("0", m.getIs_friend());
    }

    @Test
    public void withoutMembershipOrVerificationTheChatIsRefusedUntilVerified() {
        JsonObject me = ChatTestSupport.login("小明");
        JsonObject her = ChatTestSupport.user("小红");

        // Null means no activity started within the wait, so the pump must have stopped on the
        // refusal dialog.
        assertNull(startChatWith(her));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("完成实名认证或开通会员后，才能主动发起聊天",
                ((TextView) refusal.findViewById(R.id.dialog_showmessage)).getText().toString());
        TextView learnMore = refusal.findViewById(R.id.button2);
        assertEquals("前往了解", learnMore.getText().toString());
        learnMore.performClick();
        // "前往了解" leads to the identity verification screen.
        assertEquals(Mine_ShenFen_Activity.class.getName(),
                shadowOf(profile.get()).getNextStartedActivity().getComponent().getClassName());

        // once the identity is verified, the same tap opens the chat
        ChatTestSupport.set(me, "sfrz", "1");
        // The old host is destroyed and the dialog shadow reset, so the second attempt gets a
        // fresh host and is not stopped by the earlier refusal dialog.
        profile.pause().stop().destroy();
        ShadowDialog.reset();
        assertEquals(ChatBoardActivity.class.getName(), startChatWith(her).getComponent().getClassName());
    }

    @Test
    public void withTheDefaultAvatarNothingIsAskedAndNoChatOpens() {
        // a new account keeps the picture the server gave it
        JsonObject me = AppTestSupport.register(AppTestSupport.newPhone(), "pw123456", AppTestSupport.DEFAULT_PROFILE);
        // Membership is granted so that only the avatar differs from the member case.
        ChatTestSupport.set(me, "vipdengji", "1");
        // The login is saved from a fresh userinfo/my, so the stored profile includes the
        // membership just set.
        AppTestSupport.saveLogin(AppTestSupport.call("userinfo/my", "ucode", me.get("ucode").getAsString()).getAsJsonObject(), "pw123456");
        JsonObject her = ChatTestSupport.user("小红");

        profile = Robolectric.buildActivity(Activity.class).setup();
        UserApi.checkChatPermission(profile.get(), ChatTestSupport.conversationWith(her), true, null);
        // Nothing is expected to happen, so the test waits a fixed 1.5 s before asserting that no
        // screen and no dialog appeared.
        ChatTestSupport.settle(1500);

        assertNull(shadowOf(profile.get()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
