/*
 * Covers the random video match: the matching screen joins the queue, the server pairs the users
 * and pushes the pair over the chat socket, both agree, and the call screen runs with its
 * end-button countdown and half-hour cap. setUp logs the man in and starts MessageService through
 * startChatService, because matches arrive over that socket. tearDown destroys screens newest
 * first, stops the service through MessageServiceManager and its controller, and closes other
 * users' sockets. The other side is always played through HTTP calls: join_room, noticeMsg with
 * type 1 to agree or 0 to refuse, and videoOver.
 */
package com.belbetro.jianduixiang.hudong;

import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.await;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.click;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.ucode;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.hudong.HuDong_VideoActivity;
import com.belbetro.jianduixiang.activity.hudong.HuDong_VideoPPActivity;
import com.belbetro.jianduixiang.entity.Videos;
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
import org.robolectric.shadows.ShadowToast;

/** Random video match, then a one-to-one video call with its time limit. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class HuDongVideoTest {
    // Screens in creation order. tearDown destroys them backwards.
    private final List<ActivityController<?>> screens = new ArrayList<>();
    // The chat service controller from setUp. tearDown destroys it after the service is stopped.
    private ServiceController<MessageService> chat;
    private JsonObject me;

    @Before
    public void setUp() {
        AppTestSupport.server();
        me = HuDongTestSupport.loginMan();
        HuDongTestSupport.grantCameraAndMic();
        // Must be logged in before any matching screen opens, since the pairing is pushed over
        // this socket.
        chat = HuDongTestSupport.startChatService();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        // The service is stopped the way the app stops it, then the controller destroys the
        // instance.
        MessageServiceManager.getInstance().stopService(RuntimeEnvironment.getApplication());
        chat.destroy();
        HuDongTestSupport.offline();
    }

    private <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The matching screen as the interactive tab opens it: its video button clicked (the tab already on video). */
    private HuDong_VideoPPActivity openMatchingFromTab() {
        ActivityController<HomeActivity> home = HuDongTestSupport.openHuDongTab();
        screens.add(home);
        // The tab is already on video, so this button opens the matching screen. The start is
        // synchronous and checked immediately.
        click(HuDongTestSupport.tab(home.get()).findViewById(R.id.findlove_bt_recomend));
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(HuDong_VideoPPActivity.class.getName(), next.getComponent().getClassName());
        return open(HuDong_VideoPPActivity.class, next);
    }

    private HuDong_VideoPPActivity openMatching() {
        // Opens the matching screen directly, skipping the tab.
        return open(HuDong_VideoPPActivity.class, new Intent(RuntimeEnvironment.getApplication(), HuDong_VideoPPActivity.class));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Both users join and agree through the server alone (uses up one free match of each). */
    private void matchOverHttp(JsonObject a, JsonObject b) {
        AppTestSupport.call("room/join_room", "ucode", ucode(a), "version", "1");
        AppTestSupport.call("room/join_room", "ucode", ucode(b), "version", "1");
        // Each agrees to the other with type "1", then a reports a 60-second call. That completes
        // one match on both accounts.
        AppTestSupport.call("room/noticeMsg", "ucode", ucode(a), "uid", uid(b), "type", "1");
        AppTestSupport.call("room/noticeMsg", "ucode", ucode(b), "uid", uid(a), "type", "1");
        AppTestSupport.call("room/videoOver", "ucode", ucode(a), "version", "1", "second", "60");
    }

    @Test
    public void matchAgreeAndCall() {
        JsonObject woman = HuDongTestSupport.woman("小美");
        // Her degree is set so the match screen's info line has a degree to show.
        AppTestSupport.call("userinfo/edit_info", "ucode", ucode(woman), "degree", "4");
        AppTestSupport.call("room/join_room", "ucode", ucode(woman), "version", "1"); // she is waiting

        HuDong_VideoPPActivity pp = openMatchingFromTab();
        // a second later the screen joins; the server pairs us and pushes the pair over the chat socket
        await("matched", () -> text(pp, R.id.hudong_name).equals("小美"));
        assertEquals(View.VISIBLE, pp.findViewById(R.id.pipeichenggong).getVisibility());
        // Only the first six characters, age and degree, are compared. The rest of the line is not
        // checked.
        assertEquals("25岁·硕士", text(pp, R.id.tv_info).substring(0, 6)); // the degree as the lists show it

        click(pp.findViewById(R.id.tv_tongyi));
        await("waiting for her", () -> text(pp, R.id.button1).equals("视频连接中，请稍后…"));
        // Her agreement, sent through HTTP as her phone would send it.
        AppTestSupport.call("room/noticeMsg", "ucode", ucode(woman), "uid", uid(me), "type", "1");

        Intent[] next = new Intent[1];
        await("call opened", () -> (next[0] = shadowOf(pp).getNextStartedActivity()) != null);
        assertEquals(HuDong_VideoActivity.class.getName(), next[0].getComponent().getClassName());
        // The matching screen closes itself once it opens the call.
        assertTrue(pp.isFinishing());
        @SuppressWarnings("unchecked")
        ArrayList<Videos> pair = (ArrayList<Videos>) next[0].getSerializableExtra("list");

        HuDong_VideoActivity call = open(HuDong_VideoActivity.class, next[0]);
        assertEquals("小美", text(call, R.id.tv_name));
        // the RTC engine is in the room the server gave both of us
        assertEquals(pair.get(0).getRoom_id(), ((MyApplication) call.getApplication()).getSyncService().getVideoProfile().channel);
        assertEquals(pair.get(0).getRoom_id(), pair.get(1).getRoom_id());
        // the match used one of today's free matches
        assertEquals("2", AppTestSupport.call("room/interaction", "ucode", ucode(me)).getAsJsonObject().get("videoCount").getAsString());

        // hanging up: after the 10 s countdown the end button reports the call and closes the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(((TextView) call.findViewById(R.id.tv_end)).isEnabled());
        click(call.findViewById(R.id.tv_end));
        await("call closed", call::isFinishing);
    }

    @Test
    public void withoutFreeMatchesOrKeysJoiningIsRefused() {
        // Three completed matches with new women use up all three free matches for today.
        for (int i = 0; i < 3; i++) matchOverHttp(me, HuDongTestSupport.woman("小丽" + i));

        HuDong_VideoPPActivity pp = openMatching();
        // the buy-key dialog (leave / recharge)
        await("refused", () -> HuDongTestSupport.dialog(d -> d.findViewById(R.id.button1) != null
                && d.findViewById(R.id.dialog_showmessage) == null) != null);
        // Found again, since the await above keeps only a yes or no.
        Dialog buyKey = HuDongTestSupport.dialog(d -> d.findViewById(R.id.button1) != null && d.findViewById(R.id.dialog_showmessage) == null);
        assertTrue(ShadowToast.showedToast("今日免费次数已用完，购买钥匙后可继续匹配"));
        assertEquals("0", AppTestSupport.call("room/interaction", "ucode", ucode(me)).getAsJsonObject().get("videoCount").getAsString());
        // button1 leaves: the matching screen finishes.
        click(buyKey.findViewById(R.id.button1));
        assertTrue(pp.isFinishing());

        // with a key the match goes on, and the call then uses the key
        HuDongTestSupport.store(st -> {
            // A key is granted straight in the server's store.
            st.users.get(uid(me)).addProperty("key", "1");
            return null;
        });
        JsonObject woman = HuDongTestSupport.woman("小丽");
        AppTestSupport.call("room/join_room", "ucode", ucode(woman), "version", "1");
        HuDong_VideoPPActivity again = openMatching();
        await("matched", () -> text(again, R.id.hudong_name).equals("小丽"));
        click(again.findViewById(R.id.tv_tongyi));
        AppTestSupport.call("room/noticeMsg", "ucode", ucode(woman), "uid", uid(me), "type", "1");
        await("call opened", () -> shadowOf(again).getNextStartedActivity() != null);
        // The call used the key: it drops from 1 to 0.
        assertEquals("0", HuDongTestSupport.store(st -> st.users.get(uid(me)).get("key").getAsString()));
    }

    @Test
    public void refusedMatchGoesBackToSearching() {
        JsonObject woman = HuDongTestSupport.woman("小雪");
        AppTestSupport.call("room/join_room", "ucode", ucode(woman), "version", "1");
        HuDong_VideoPPActivity pp = openMatching();
        await("matched", () -> text(pp, R.id.hudong_name).equals("小雪"));

        // Type "0" is her refusal of the match.
        AppTestSupport.call("room/noticeMsg", "ucode", ucode(woman), "uid", uid(me), "type", "0");

        await("told", () -> ShadowToast.showedToast("对方拒绝,重新匹配"));
        // The matched panel is hidden again and the searching panel shown.
        assertEquals(View.GONE, pp.findViewById(R.id.pipeichenggong).getVisibility());
        assertEquals(View.VISIBLE, pp.findViewById(R.id.pipeichushi).getVisibility());
        // and it queues again a second later
        await("queued again", () -> AppTestSupport.call("room/interaction", "ucode", ucode(woman)).getAsJsonObject()
                .get("video").getAsString().equals("1"));
        assertFalse(pp.isFinishing());
    }

    @Test
    public void endButtonWaitsTenSecondsAndCallEndsAfterHalfAnHour() {
        JsonObject woman = HuDongTestSupport.woman("小云");
        ArrayList<Videos> pair = new ArrayList<>();
        // The pair is built by hand with a shared room id, so the call screen opens without any
        // match.
        for (JsonObject u : new JsonObject[]{me, woman}) {
            Videos v = new Videos();
            v.setUid(uid(u));
            v.setNack_name(u == me ? "我" : "小云");
            v.setRoom_id("room-test");
            pair.add(v);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuDong_VideoActivity.class);
        intent.putExtra("list", pair);
        HuDong_VideoActivity call = open(HuDong_VideoActivity.class, intent);
        TextView end = call.findViewById(R.id.tv_end);

        // the end button counts down from 10 (one second after the screen opened) and is disabled meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(end.isEnabled());
        assertEquals("9", end.getText().toString());
        // Called directly, not through click(), so the disabled button's return value is not
        // asserted.
        end.performClick(); // too early: nothing happens
        AppTestSupport.pump(() -> false, 300);
        assertFalse(call.isFinishing());

        // Thirteen seconds in, the countdown is over and the button is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(end.isEnabled());
        // nobody hangs up: the call is reported and closed when it reaches 30 minutes (1800 s counted)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29).plusSeconds(45));
        AppTestSupport.pump(() -> false, 500);
        assertFalse(call.isFinishing());
        // Five more seconds pass the 30-minute mark, so the call must now report and close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("closed at 30 minutes", call::isFinishing);
    }
}
