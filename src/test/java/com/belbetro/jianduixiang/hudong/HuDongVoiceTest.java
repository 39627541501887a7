/*
 * Tests the random voice match and the voice chat against the stub server; setUp logs in a man,
 * grants camera and mic, and starts the chat MessageService. matchAndEnterChat walks from the
 * interactive tab through HuDong_VoicePPActivity to ChatBoard_Voice_Activity, with the woman's
 * side played by direct server calls. The tests then cover the dice game, the members-only picture
 * rule, the voice changer, leaving the chat, same-sex queueing with the long-wait tip, and sending
 * text. Every activity opened is added to screens, so tearDown can destroy them newest first
 * before stopping the message service and taking users offline.
 */
package com.belbetro.jianduixiang.hudong;

import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.await;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.click;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.ucode;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.hudong.ChatBoard_Voice_Activity;
import com.belbetro.jianduixiang.activity.hudong.HuDong_VoicePPActivity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.entity.Voices;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.utils.MessageServiceManager;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Random voice match, then a voice chat with games and a voice changer. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class HuDongVoiceTest {
    // Controllers in the order they were opened; tearDown walks it backwards so the newest screen
    // goes first.
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<MessageService> chat;
    private JsonObject me;

    @Before
    public void setUp() {
        AppTestSupport.server();
        me = HuDongTestSupport.loginMan();
        HuDongTestSupport.grantCameraAndMic();
        chat = HuDongTestSupport.startChatService();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            // Skips activities that are already destroyed, so each controller is destroyed at most
            // once.
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        // The third test starts the service through MessageServiceManager, so it is stopped the
        // same way before the controller from setUp is destroyed.
        MessageServiceManager.getInstance().stopService(RuntimeEnvironment.getApplication());
        chat.destroy();
        HuDongTestSupport.offline();
    }

    // setup() runs the activity through create, start and resume, and the controller is kept for
    // tearDown.
    private <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The bottom grid dialog on screen (games, voice effects). */
    private static Dialog gridDialog() {
        return HuDongTestSupport.dialog(d -> d.findViewById(R.id.ll_more_button) != null);
    }

    /** Cell position of the bottom grid dialog on screen. */
    private static View cell(int position) {
        Dialog d = gridDialog();
        assertTrue("no grid dialog on screen", d != null);
        GridView grid = d.findViewById(R.id.ll_more_button);
        return grid.getAdapter().getView(position, null, grid);
    }

    /** From the interactive tab's voice button through the match to the voice chat with woman. */
    private ChatBoard_Voice_Activity matchAndEnterChat(JsonObject woman) {
        ActivityController<HomeActivity> home = HuDongTestSupport.openHuDongTab();
        screens.add(home);
        View voiceButton = HuDongTestSupport.tab(home.get()).findViewById(R.id.findlove_bt_nearby);
        click(voiceButton); // the first click switches the tab to voice, the second starts matching
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // Skipped when the first click already started the match screen.
        if (next == null) {
            click(voiceButton);
            next = shadowOf(home.get()).getNextStartedActivity();
        }
        assertEquals(HuDong_VoicePPActivity.class.getName(), next.getComponent().getClassName());
        HuDong_VoicePPActivity pp = open(HuDong_VoicePPActivity.class, next);

        // Works only because the woman is queued before this runs, so the server pairs me with
        // her.
        await("matched", () -> text(pp, R.id.hudong_name).equals(woman.get("nack_name").getAsString()));
        click(pp.findViewById(R.id.tv_tongyi));
        await("waiting for her", () -> text(pp, R.id.button1).equals("语音连接中，请稍后…"));
        // Plays her side: she answers the match on the server, after which the match screen opens
        // the chat.
        AppTestSupport.call("Matching/noticeMsg", "ucode", ucode(woman), "uid", uid(me), "type", "1");

        Intent[] chatIntent = new Intent[1];
        // The one-element array lets the lambda hand the started intent back out.
        await("chat opened", () -> (chatIntent[0] = shadowOf(pp).getNextStartedActivity()) != null);
        assertEquals(ChatBoard_Voice_Activity.class.getName(), chatIntent[0].getComponent().getClassName());
        return open(ChatBoard_Voice_Activity.class, chatIntent[0]);
    }

    @Test
    public void matchChatPlayDiceChangeVoiceAndLeave() {
        JsonObject woman = HuDongTestSupport.woman("小琳");
        AppTestSupport.call("Matching/ordinary", "ucode", ucode(woman)); // she is waiting

        ChatBoard_Voice_Activity chatScreen = matchAndEnterChat(woman);
        assertEquals("小琳", text(chatScreen, R.id.tv_name));
        assertEquals("25岁", text(chatScreen, R.id.tv_age));
        assertEquals("2", AppTestSupport.call("room/interaction", "ucode", ucode(me)).getAsJsonObject().get("voiceCount").getAsString());

        // a game: 摇骰子 (dice); the server rolls and both sides get the roll as a chat message
        click(chatScreen.findViewById(R.id.iv_youxi));
        // Position 3 of the games grid is the dice cell.
        click(cell(3).findViewById(R.id.ll_more));
        RecyclerView list = chatScreen.findViewById(R.id.chat_listview);
        await("roll shown", () -> list.getAdapter().getItemCount() == 1);
        ChatMessageDao messages = new ChatMessageDao(RuntimeEnvironment.getApplication());
        String[] fromMeToHer = {uid(me), uid(woman)};
        // The roll must also be saved in the local message table as exactly one row from me to
        // her.
        await("roll stored", () -> messages.query("select * from t_chatMessage where from_uid = ? and to_uid = ?", fromMeToHer).size() == 1);
        List<ChatMessage> rolls = messages.query("select * from t_chatMessage where from_uid = ? and to_uid = ?", fromMeToHer);
        // The stored roll has type 7 and a single digit from 1 to 6.
        assertEquals(7, rolls.get(0).getType());
        assertTrue(rolls.get(0).getContent().matches("[1-6]"));

        // a picture is for members: the server says so, and the dialog offers membership
        click(chatScreen.findViewById(R.id.actionbar_menu));
        await("members only", () -> HuDongTestSupport.messageDialog("开通会员后才能发送图片") != null);
        HuDongTestSupport.messageDialog("开通会员后才能发送图片").dismiss();

        // the voice changer: 小女孩 is chosen, the dialog closes, and the choice stays marked
        click(chatScreen.findViewById(R.id.btn_biansheng));
        // Position 3 of the voice effect grid is 小女孩; choosing it also closes the dialog, checked
        // next.
        click(cell(3).findViewById(R.id.ll_more));
        assertEquals(null, gridDialog());
        // The choice is kept in a static field holding the chosen cell's position.
        assertEquals(3, ChatBoard_Voice_Activity.voiceVolume);
        click(chatScreen.findViewById(R.id.btn_biansheng));
        // Reopening the dialog marks cell 3 and leaves cell 0 unmarked.
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.gridview_img1).getVisibility());
        assertEquals(View.GONE, cell(0).findViewById(R.id.gridview_img1).getVisibility());
        gridDialog().dismiss();

        // leaving: back → 是 ends the chat on the server, then the screen closes
        click(chatScreen.findViewById(R.id.ib_back));
        // button2 is the "是" answer, which ends the chat on the server.
        click(HuDongTestSupport.messageDialog("您是想结束当前匹配？").findViewById(R.id.button2));
        await("left", chatScreen::isFinishing);
        JsonObject her = woman;
        // With me gone, the server rejects a game request from her; call reports it as an
        // IllegalStateException carrying the server's text.
        IllegalStateException e = assertThrows(IllegalStateException.class, () ->
                AppTestSupport.call("game/guess", "ucode", ucode(her), "uid", uid(me), "type", "6"));
        assertTrue(e.getMessage().contains("对方已离开"));
    }
    @Test
    public void sameSexIsNotPairedAndALongWaitShowsATip() {
        HuDong_VoicePPActivity pp = open(HuDong_VoicePPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HuDong_VoicePPActivity.class));
        JsonObject man = AppTestSupport.register(AppTestSupport.newPhone(), HuDongTestSupport.PW, "sex", "男", "age", "30");
        HuDongTestSupport.online(man);
        JsonObject woman = HuDongTestSupport.woman("小芳");
        // Waits until my match request has reached the server, read through room/interaction.
        await("queued", () -> AppTestSupport.call("room/interaction", "ucode", ucode(man)).getAsJsonObject()
                .get("voice").getAsString().equals("1"));

        // another man joins: not paired with me, both wait
        AppTestSupport.call("Matching/ordinary", "ucode", ucode(man));
        // Read through the woman, who is not queued yet; the value moves from "2" here to "1" once
        // she is paired with me below.
        assertEquals("2", AppTestSupport.call("room/interaction", "ucode", ucode(woman)).getAsJsonObject().get("voice").getAsString());

        // after 30 s of waiting the screen suggests trying later
        String tip = "当前空闲异性较少，建议稍后尝试。";
        assertEquals(null, HuDongTestSupport.messageDialog(tip));
        // Moves the main looper's clock 31 s, one second past the 30 s wait that brings up the
        // tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await("tip", () -> HuDongTestSupport.messageDialog(tip) != null);

        // a woman joins: she is paired with me (waiting first); the tip goes and her card shows
        AppTestSupport.call("Matching/ordinary", "ucode", ucode(woman));
        await("matched", () -> text(pp, R.id.hudong_name).equals("小芳"));
        // The tip is gone once the match is made.
        assertEquals(null, HuDongTestSupport.messageDialog(tip));
        assertEquals("1", AppTestSupport.call("room/interaction", "ucode", ucode(woman)).getAsJsonObject().get("voice").getAsString());
    }

    @Test
    public void textIsSentToThePartnerButNotWhenEmpty() {
        JsonObject woman = HuDongTestSupport.woman("小青");
        // Both users are queued so the server pairs them, letting the chat screen be opened
        // directly with a Voices extra instead of going through the match screen.
        AppTestSupport.call("Matching/ordinary", "ucode", ucode(me));
        AppTestSupport.call("Matching/ordinary", "ucode", ucode(woman));
        // Started through the manager here; tearDown stops it the same way.
        MessageServiceManager.getInstance().startService(RuntimeEnvironment.getApplication());
        Voices voice = new Voices();
        voice.setUid(uid(woman));
        voice.setNack_name("小青");
        voice.setRole("1");
        // szid joins my uid and hers with "+", in that order.
        voice.setSzid(uid(me) + "+" + uid(woman));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatBoard_Voice_Activity.class);
        intent.putExtra("voice", voice);
        ChatBoard_Voice_Activity chatScreen = open(ChatBoard_Voice_Activity.class, intent);
        TextView edit = chatScreen.findViewById(R.id.chat_board_edit);

        // Spaces alone count as empty: a toast is shown and nothing is sent.
        edit.setText("   ");
        click(chatScreen.findViewById(R.id.btn_send));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("内容不能为空"));

        // The surrounding spaces are trimmed, so the server must hold "你好呀", and the box is
        // cleared after sending.
        edit.setText(" 你好呀 ");
        click(chatScreen.findViewById(R.id.btn_send));
        assertEquals("", edit.getText().toString());
        await("delivered to her", () -> HuDongTestSupport.store(st -> {
            // getOrDefault gives an empty list while she has no unread messages, so the check
            // returns false and the wait goes on.
            for (JsonObject m : st.unread.getOrDefault(uid(woman), List.of()))
                if (m.get("content").getAsString().equals("你好呀") && m.get("from_uid").getAsString().equals(uid(me))) return true;
            return false;
        }));
    }
}
