/*
 * Drives the home screen's interactive tab to the voice-card list, where a user without a card
 * must record and upload one before someone else's card will play. The test seeds a woman with a
 * card and a logged-in man through the server helpers, then records about two seconds in the
 * recorder dialog. It checks the upload against what the server stored: the length, the status and
 * the exact bytes. It then waits for the reloaded list and plays her card through Robolectric's
 * shadowed MediaPlayer. tearDown stops the static VoicePlayer and destroys the screen, so neither
 * the player nor the activity outlives the test.
 */
package com.belbetro.jianduixiang.hudong;

import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.await;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.click;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.row;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.ucode;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.uid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.hudong.HD_YY_Fragment;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Browse, record, upload and play voice cards. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class HuDongVoiceCardTest {
    // Assigned only inside the test, so it stays null when the test fails before the tab is
    // opened.
    private ActivityController<HomeActivity> screen;

    @After
    public void tearDown() {
        // VoicePlayer keeps its player and current path in static fields, so it is stopped here or
        // it would keep playing after the screen is gone.
        VoicePlayer.stop();
        // The null check covers a failure before openHuDongTab; pause, stop and destroy walk the
        // activity back down its lifecycle in order.
        if (screen != null) screen.pause().stop().destroy();
    }

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    // Returns null for a row without the name view, such as the "去录制" header, instead of failing.
    private static String name(RecyclerView list, int position) {
        TextView t = row(list, position).findViewById(R.id.tv_shipin_name);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void recordUploadOwnCardThenPlayHers() throws IOException {
        JsonObject woman = HuDongTestSupport.woman("小芳");
        HuDongTestSupport.voiceCard(woman, "5");
        JsonObject me = HuDongTestSupport.loginMan();
        // Gives me the nickname "我" so my own card can be found later by its name in the list.
        AppTestSupport.call("userinfo/edit_info", "ucode", ucode(me), "nack_name", "我");
        HuDongTestSupport.grantCameraAndMic();

        // interactive tab → 语音: the "record yours" header (I have no card yet), then her card
        screen = HuDongTestSupport.openHuDongTab();
        HomeActivity home = screen.get();
        click(home.findViewById(R.id.findlove_bt_nearby));
        RecyclerView list = HuDongTestSupport.page(home, HD_YY_Fragment.class).getView().findViewById(R.id.recyclerview_message);
        // Waits for the adapter and at least three rows; row 0 is the record header and row 1 her
        // card.
        await("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertEquals("去录制", ((TextView) row(list, 0).findViewById(R.id.bt_submit)).getText().toString());
        assertEquals("小芳", name(list, 1));

        // without a card of my own, her card does not play: I am asked to record one first
        click(row(list, 1).findViewById(R.id.fl_item));
        Dialog ask = HuDongTestSupport.dialog(d -> d.findViewById(R.id.tv_liji) != null);
        assertTrue(ask != null);
        click(ask.findViewById(R.id.tv_liji));

        // the recorder: start, let 2 s pass, stop, send
        Dialog rec = HuDongTestSupport.dialog(d -> d.findViewById(R.id.tv_voice_end) != null);
        assertTrue(rec != null);
        TextView seconds = rec.findViewById(R.id.tv_voice_time);
        click(rec.findViewById(R.id.tv_voice_end));
        // The time label carries a trailing quote mark (for example 2"), which is stripped before
        // parsing; the second click on the same button stops recording.
        await("recording 2 s", () -> Integer.parseInt(seconds.getText().toString().replace("\"", "")) >= 2);
        click(rec.findViewById(R.id.tv_voice_end));
        // Read after stopping, so it is the final length the server must report as voice_time.
        String length = seconds.getText().toString().replace("\"", "");
        click(rec.findViewById(R.id.iv_tijiao));
        File recorded = new File(home.getCacheDir(), "publicvoice.mp3");
        assertTrue(recorded.length() > 44);

        await("uploaded", () -> ShadowToast.showedToast("语音名片上传成功"));
        JsonObject mine = AppTestSupport.call("userinfo/my", "ucode", ucode(me)).getAsJsonObject();
        assertEquals(length, mine.get("voice_time").getAsString());
        assertEquals("2", mine.get("voice_status").getAsString());
        // Uses the voice path from userinfo/my as the key into the server's file map and expects
        // the local recording byte for byte.
        byte[] stored = HuDongTestSupport.store(st -> st.files.get(mine.get("voice").getAsString()));
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), stored);

        // the list reloads: my card (waiting for review) on top, no header any more
        await("my card listed", () -> "我".equals(name(list, 0)));
        assertEquals("小芳", name(list, 1));

        // now her card plays
        String herVoice = "https://files.example" + HuDongTestSupport.store(st -> st.users.get(uid(woman)).get("voice").getAsString());
        // the player fetches it from the server jdx.server names
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(com.belbetro.jianduixiang.utils.common.HttpRequest.serverUrl(herVoice)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(row(list, 1).findViewById(R.id.fl_item));
        await("playing", () -> VoicePlayer.player != null && VoicePlayer.player.isPlaying());
        assertEquals(herVoice, VoicePlayer.currentPath);
    }
}
