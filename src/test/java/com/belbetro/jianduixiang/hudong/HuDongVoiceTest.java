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
import com.belbetro.jianduixiang.service.MessageService;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10.3: random voice match, then a voice chat with games and a voice changer. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class HuDongVoiceTest {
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
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        chat.destroy();
    }

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Cell position of the bottom grid dialog on screen (games, voice effects). */
    private static View cell(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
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
        if (next == null) {
            click(voiceButton);
            next = shadowOf(home.get()).getNextStartedActivity();
        }
        assertEquals(HuDong_VoicePPActivity.class.getName(), next.getComponent().getClassName());
        HuDong_VoicePPActivity pp = open(HuDong_VoicePPActivity.class, next);

        await("matched", () -> text(pp, R.id.hudong_name).equals(woman.get("nack_name").getAsString()));
        click(pp.findViewById(R.id.tv_tongyi));
        await("waiting for her", () -> text(pp, R.id.button1).equals("语音连接中，请稍后…"));
        AppTestSupport.call("Matching/noticeMsg", "ucode", ucode(woman), "uid", uid(me), "type", "1");

        Intent[] chatIntent = new Intent[1];
        await("chat opened", () -> (chatIntent[0] = shadowOf(pp).getNextStartedActivity()) != null);
        assertEquals(ChatBoard_Voice_Activity.class.getName(), chatIntent[0].getComponent().getClassName());
        return open(ChatBoard_Voice_Activity.class, chatIntent[0]);
    }

    @Test
    public void matchChatPlayDiceChangeVoiceAndLeave() {
        JsonObject woman = HuDongTestSupport.woman("小琳");
        AppTestSupport.call("Matching/ordinary", "ucode", ucode(woman)); // she is waiting
        woman = AppTestSupport.call("userinfo/my", "ucode", ucode(woman)).getAsJsonObject();

        ChatBoard_Voice_Activity chatScreen = matchAndEnterChat(woman);
        assertEquals("小琳", text(chatScreen, R.id.tv_name));
        assertEquals("25岁", text(chatScreen, R.id.tv_age));
        assertEquals("2", AppTestSupport.call("room/interaction", "ucode", ucode(me)).getAsJsonObject().get("voiceCount").getAsString());

        // a game: 摇骰子 (dice); the server rolls and both sides get the roll as a chat message
        click(chatScreen.findViewById(R.id.iv_youxi));
        click(cell(3).findViewById(R.id.ll_more));
        RecyclerView list = chatScreen.findViewById(R.id.chat_listview);
        await("roll shown", () -> list.getAdapter().getItemCount() == 1);
        List<ChatMessage> rolls = new ChatMessageDao(RuntimeEnvironment.getApplication())
                .query("select * from t_chatMessage where from_uid = ? and to_uid = ?", new String[]{uid(me), uid(woman)});
        assertEquals(1, rolls.size());
        assertEquals(7, rolls.get(0).getType());
        assertTrue(rolls.get(0).getContent().matches("[1-6]"));

        // the voice changer: 小女孩 is chosen, the dialog closes, and the choice stays marked
        click(chatScreen.findViewById(R.id.btn_biansheng));
        click(cell(3).findViewById(R.id.ll_more));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, ChatBoard_Voice_Activity.voiceVolume);
        click(chatScreen.findViewById(R.id.btn_biansheng));
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.gridview_img1).getVisibility());
        assertEquals(View.GONE, cell(0).findViewById(R.id.gridview_img1).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // leaving: back → 是 ends the chat on the server, then the screen closes
        click(chatScreen.findViewById(R.id.ib_back));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button2));
        await("left", chatScreen::isFinishing);
        JsonObject her = woman;
        IllegalStateException e = assertThrows(IllegalStateException.class, () ->
                AppTestSupport.call("game/guess", "ucode", ucode(her), "uid", uid(me), "type", "6"));
        assertTrue(e.getMessage().contains("对方已离开"));
    }
}
