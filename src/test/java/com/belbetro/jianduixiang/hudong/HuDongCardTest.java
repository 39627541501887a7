/*
 * Drives the interactive tab's video-card feature through real screens under Robolectric: listing
 * cards, recording or picking a clip, uploading it, and opening other people's videos in the
 * player. Each test starts from setUp, which reaches the test server, logs in a man renamed so his
 * own card is recognisable, grants camera and microphone, and clears FileProvider's cached roots.
 * Every screen opened through open or openCards is kept in screens so tearDown can destroy them
 * newest first. openCards yields the card list and sets home, startRecorder walks the header
 * dialog to the recorder's start intent, and record plays the camera app's part for that intent.
 * next and await poll the looper instead of checking once, because list loads, uploads and screen
 * starts finish asynchronously.
 */
package com.belbetro.jianduixiang.hudong;

import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.await;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.click;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.row;
import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.ucode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.hudong.HD_SP_Fragment;
import com.belbetro.jianduixiang.activity.hudong.HuDong_VodPlayerActivity;
import com.belbetro.jianduixiang.activity.mine.AliyunVideoRecorder;
import com.belbetro.jianduixiang.activity.mine.Mine_DetailsUserActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Browse, record, upload and watch short self-introduction videos (video cards). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class HuDongCardTest {
    // Controllers in the order they were built. tearDown walks this list backwards, so a screen is
    // destroyed before the screen that opened it.
    private final List<ActivityController<?>> screens = new ArrayList<>();
    // The logged-in man's profile; his ucode and uid are read from it for every server call and
    // store lookup.
    private JsonObject me;
    // Set only by openCards, so next and startRecorder, which read started activities from its
    // shadow, need openCards called first.
    private HomeActivity home;

    @Before
    public void setUp() {
        // Touches the test server before anything else, since the login and calls below all go
        // through it.
        AppTestSupport.server();
        me = HuDongTestSupport.loginMan();
        // Renaming to "我" lets name() pick out my own card in the list, as the assertions on row 0
        // and row 4 do.
        AppTestSupport.call("userinfo/edit_info", "ucode", ucode(me), "nack_name", "我");
        // Both permissions are held before any screen opens, so screens that check them find them
        // granted.
        HuDongTestSupport.grantCameraAndMic();
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the roots it read (the app's cache directory) in a static map for the process; every test
     * here has a data directory of its own, so the roots of the test before are dropped.
     */
    private static void forgetFileProviderRoots() {
        try {
            // sCache is private, so it is reached by reflection. If the field is missing,
            // getDeclaredField throws, and the catch below turns that into a failed setUp.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            // The map is locked while it is cleared, because it is a process-wide static that
            // other threads may also use.
            synchronized (cache.get(null)) {
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure stops setUp outright instead of letting tests run against the
            // previous test's roots.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        // Walks backwards, so screens started later are torn down before the ones that started
        // them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            // Only screens still alive are driven through pause, stop and destroy.
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        if (intent.hasExtra("url")) { // the player's video, as the phone's media player would find it
            // Registers a 6000 ms duration with no preparation delay under the player's URL, so
            // Robolectric's shadow media player has media info for the source the player will set.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(6000, 0));
        }
        // setup() takes the activity through create, start, resume and visible before the test
        // touches it.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The interactive tab's video-card list once its first page is in with at least n rows. */
    private RecyclerView openCards(int n) {
        ActivityController<HomeActivity> c = HuDongTestSupport.openHuDongTab();
        screens.add(c);
        home = c.get();
        // The video page is the HD_SP_Fragment among the tab's child fragments. Its recycler shows
        // the cards.
        RecyclerView list = HuDongTestSupport.page(home, HD_SP_Fragment.class).getView().findViewById(R.id.recyclerview_message);
        // n counts adapter items, not people: openCards(3) waits for the header, one card and a
        // third row.
        await("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // Null for rows that have no name view, such as the upload header.
        TextView t = row(list, position).findViewById(R.id.tv_shipin_name);
        return t == null ? null : t.getText().toString();
    }

    /** The next screen the main screen opened, waited for. */
    private Intent next() {
        // A one-element array lets the lambda hand back the intent it found, because captured
        // locals must be effectively final.
        Intent[] next = new Intent[1];
        ShadowActivity shadow = shadowOf(home);
        // getNextStartedActivity removes the intent it returns. Each call to next therefore yields
        // a different start, polled until the click's asynchronous work has started one.
        await("a screen opened", () -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** The interactive tab's recorder, started from the list header (拍摄视频); returns its start. */
    private ShadowActivity.IntentForResult startRecorder(RecyclerView list) {
        click(row(list, 0).findViewById(R.id.bt_submit));
        // The choice dialog is told apart from other dialogs by having the tv_shipin option.
        click(HuDongTestSupport.dialog(d -> d.findViewById(R.id.tv_shipin) != null).findViewById(R.id.tv_shipin));
        ShadowActivity.IntentForResult[] rec = new ShadowActivity.IntentForResult[1];
        await("recorder", () -> (rec[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        assertEquals(AliyunVideoRecorder.class.getName(), rec[0].intent.getComponent().getClassName());
        // receiveResult later finds this request by its intent, so the same start.intent must be
        // passed back to home.
        assertEquals(2001, rec[0].requestCode);
        return rec[0];
    }

    /** The recorder opened with start; the camera app records a clip of durationMs into the file it is given. */
    private AliyunVideoRecorder record(ShadowActivity.IntentForResult start, long durationMs) throws IOException {
        // The recorder is built from the main screen's own start intent, so it sees the extras
        // that screen sent.
        AliyunVideoRecorder recorder = open(AliyunVideoRecorder.class, start.intent);
        // The recorder launches the camera while it is being set up. If it did not, camera would
        // be null and the next line would fail.
        ShadowActivity.IntentForResult camera = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The camera is asked to stop after 7 seconds, as this assertion shows.
        assertEquals(7, camera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The clip is written where the output URI points: the recorder's cache directory, under
        // the URI's last path segment. This depends on FileProvider mapping that cache root
        // afresh, which is why setUp clears its cached roots.
        File clip = new File(recorder.getCacheDir(), out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(clip)) {
            // A short fixed byte sequence, so the output file exists and is not empty.
            o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // Robolectric's metadata retriever reports a duration only for registered sources. The key
        // is the clip's absolute path, so the recorder must read the clip by that path to get
        // durationMs.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        // The camera reports success with no data intent, since its output went to the file named
        // in EXTRA_OUTPUT.
        shadowOf(recorder).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The recorder finishes in both outcomes. A 6000 ms clip returns RESULT_OK, and a 3000 ms
        // clip returns RESULT_CANCELED.
        assertTrue(recorder.isFinishing());
        return recorder;
    }

    @Test
    public void browseRecordUploadOwnCardThenWatchOthers() throws IOException {
        JsonObject woman = HuDongTestSupport.woman("小美");
        // The card's URL is kept to check that the player is later opened on exactly this video.
        String herVideo = HuDongTestSupport.uploadVideoCard(woman);

        // the list: the "upload yours" header (I have no card yet), then her card
        RecyclerView list = openCards(3);
        assertEquals("去上传", ((TextView) row(list, 0).findViewById(R.id.bt_submit)).getText().toString());
        assertEquals("小美", name(list, 1));

        // without a card of my own, her video does not open: I am asked to upload one first
        click(row(list, 1).findViewById(R.id.shipin_video));
        // The condition is never true, so the full 500 ms passes, giving any asynchronous screen
        // start time to happen before the next line checks that none did.
        AppTestSupport.pump(() -> false, 500);
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // recording: header → 拍摄视频 → a 6 s clip; the recorder hands it back to the main screen
        ShadowActivity.IntentForResult start = startRecorder(list);
        // 6000 ms is above the 5-second minimum that the last test shows being enforced.
        AliyunVideoRecorder recorder = record(start, 6000);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent recorded = shadowOf(recorder).getResultIntent();
        // The recorder hands the clip back by path in the output_path extra.
        File clip = new File(recorded.getStringExtra("output_path"));
        assertTrue(clip.exists());
        // Delivers the recording as the result of the original start, which is what sets off the
        // upload from the main screen.
        shadowOf(home).receiveResult(start.intent, Activity.RESULT_OK, recorded);

        await("uploaded", () -> ShadowToast.showedToast("上传成功"));
        assertFalse("the recording in the cache is removed once uploaded", clip.exists());
        // Runs the clock a further 3 seconds so the list's reload after the upload can happen.
        HuDongTestSupport.advance(() -> false, 3000);
        // the list reloads: my card on top, no header any more
        await("my card listed", () -> "我".equals(name(list, 0)));
        assertEquals("小美", name(list, 1));
        // Checks card_car on the server's own record of me, read under the server's lock through
        // store.
        assertEquals("1", HuDongTestSupport.store(st -> st.users.get(HuDongTestSupport.uid(me))
                .getAsJsonObject("resources").get("card_car").getAsString()));

        // now her video opens in the player
        while (shadowOf(home).getNextStartedActivity() != null) { }
        click(row(list, 1).findViewById(R.id.shipin_video));
        Intent player = next();
        assertEquals(HuDong_VodPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(herVideo, player.getStringExtra("url"));
        // Opening the player confirms it starts on the URL that open registered with the media
        // player shadow.
        open(HuDong_VodPlayerActivity.class, player);
    }

    @Test
    public void aNonMemberMayOpenThreePeoplesCardsADay() {
        // My card exists on the server, but the app's saved login still holds the profile from
        // before the upload.
        HuDongTestSupport.uploadVideoCard(me);
        // my card is in my profile as the app last loaded it
        AppTestSupport.saveLogin(AppTestSupport.call("userinfo/my", "ucode", ucode(me)).getAsJsonObject(), HuDongTestSupport.PW);
        List<String> videos = new ArrayList<>();
        // Uploads happen in the order 女士1 to 女士4, so videos.get(0) belongs to 女士1 and
        // videos.get(3) to 女士4.
        for (int i = 1; i <= 4; i++) videos.add(HuDongTestSupport.uploadVideoCard(HuDongTestSupport.woman("女士" + i)));

        RecyclerView list = openCards(6); // newest first: 女士4 … 女士1, my card, footer
        assertEquals("女士4", name(list, 0));
        assertEquals("我", name(list, 4));
        // Rows run newest first, so row i belongs to videos.get(3 - i): row 0 is 女士4 and
        // videos.get(3), and row 2 is 女士2 and videos.get(1).
        for (int i = 0; i < 3; i++) {
            click(row(list, i).findViewById(R.id.shipin_video));
            assertEquals(videos.get(3 - i), next().getStringExtra("url"));
        }
        // the fourth person of the day: refused, with the way to membership
        click(row(list, 3).findViewById(R.id.shipin_video));
        Intent vip = next();
        // A screen still opens, but it is not the player. The toast below names membership as the
        // way on.
        assertFalse(HuDong_VodPlayerActivity.class.getName().equals(vip.getComponent().getClassName()));
        assertTrue(ShadowToast.showedToast("今日免费查看3次已用完，开通会员可无限查看"));
        // someone already seen today still opens, and so does my own card
        click(row(list, 1).findViewById(R.id.shipin_video));
        assertEquals(videos.get(2), next().getStringExtra("url"));
        // Row 4 is my own card, which opens the player even though the daily limit is used up.
        click(row(list, 4).findViewById(R.id.shipin_video));
        assertEquals(HuDong_VodPlayerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void ownVideoIsDeletedFromThePlayerButNotSomeoneElses() {
        String mine = HuDongTestSupport.uploadVideoCard(me);
        String hers = HuDongTestSupport.uploadVideoCard(HuDongTestSupport.woman("小兰"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuDong_VodPlayerActivity.class);
        intent.putExtra("url", hers);
        // ismy "1" makes the player offer deletion, even though the URL is someone else's. The
        // server's reply decides the outcome.
        intent.putExtra("ismy", "1");
        HuDong_VodPlayerActivity other = open(HuDong_VodPlayerActivity.class, intent);
        click(other.findViewById(R.id.iv_delete));
        // button2 confirms the deletion in the app's message dialog.
        click(HuDongTestSupport.messageDialog("是否立即删除当前视频？").findViewById(R.id.button2));
        await("refused", () -> ShadowToast.showedToast("视频不存在"));
        // After a refused deletion, the player stays open.
        assertFalse(other.isFinishing());

        // mine: on my profile page its cell opens the player with the delete button
        Mine_DetailsUserActivity page = open(Mine_DetailsUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mine_DetailsUserActivity.class).putExtra("rid", HuDongTestSupport.uid(me)));
        GridView grid = page.findViewById(R.id.id_gallery_shipin);
        // Waits until the grid has more than one cell. The test then uses cell 0 as my video.
        await("my video on my page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        // getView builds a fresh cell for position 0 and clicks it directly, without laying the
        // grid out.
        grid.getAdapter().getView(0, null, grid).performClick();
        // The click starts the player synchronously, so no waiting is needed here.
        Intent toPlayer = shadowOf(page).getNextStartedActivity();
        assertEquals(mine, toPlayer.getStringExtra("url"));
        HuDong_VodPlayerActivity player = open(HuDong_VodPlayerActivity.class, toPlayer);
        click(player.findViewById(R.id.iv_delete));
        click(HuDongTestSupport.messageDialog("是否立即删除当前视频？").findViewById(R.id.button2));
        // A successful deletion closes the player by itself.
        await("closed", player::isFinishing);
        JsonObject res = AppTestSupport.call("userinfo/my", "ucode", ucode(me)).getAsJsonObject().getAsJsonObject("resources");
        // Deletion clears both card_car and video to empty strings in the server's profile.
        assertEquals("", res.get("card_car").getAsString());
        assertEquals("", res.get("video").getAsString());
    }

    @Test
    public void aGalleryVideoOfFiveSecondsOrMoreIsUploaded() throws IOException {
        RecyclerView list = openCards(2);
        // the phone's media framework reads the picked file's length (Robolectric keys it by the descriptor)
        DataSource.setFileDescriptorTransform((fd, offset) -> "gallery video");
        // The first pass uses a 3000 ms clip, which must be refused. The second uses 8000 ms,
        // which must be uploaded.
        for (long ms : new long[]{3000, 8000}) { // header → 本地上传 → the system's video picker
            click(row(list, 0).findViewById(R.id.bt_submit));
            click(HuDongTestSupport.dialog(d -> d.findViewById(R.id.tv_bendi) != null).findViewById(R.id.tv_bendi));
            // The system video picker started by choosing 本地上传. Its intent is passed back below as
            // the request being answered.
            ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
            File clip = new File(home.getCacheDir(), "gallery" + ms + ".mp4");
            try (FileOutputStream o = new FileOutputStream(clip)) {
                o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            }
            // Both passes share one key, so the second pass overwrites the 3000 ms entry with 8000
            // ms before its result is delivered.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("gallery video"), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            // The picked video is returned as a file URI in the result's data.
            shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
            // Only the 3000 ms pass brings up the under-five-seconds toast. The 8000 ms pass goes
            // on to upload.
            if (ms == 3000) assertTrue(ShadowToast.showedToast("视频时长不能小于5秒"));
        }
        await("uploaded", () -> ShadowToast.showedToast("上传成功"));
    }

    @Test
    public void recorderRefusesAClipShorterThanTheMinimum() throws IOException {
        RecyclerView list = openCards(2);
        // 3000 ms is below the 5-second minimum, so the recorder cancels instead of returning the
        // clip.
        AliyunVideoRecorder recorder = record(startRecorder(list), 3000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertTrue(ShadowToast.showedToast("视频时间过短，至少录制5秒"));
        // No recorder file is left behind in its cache. listFiles returns null if the directory is
        // missing, which counts as zero files.
        File[] left = recorder.getCacheDir().listFiles((dir, n) -> n.startsWith("record_"));
        assertEquals(0, left == null ? 0 : left.length);
    }
}
