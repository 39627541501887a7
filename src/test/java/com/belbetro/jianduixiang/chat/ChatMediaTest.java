/*
 * Tests the voice, picture and location entries of the chat. Each must be uploaded to the stub
 * server, delivered to the other user's socket, and listed in the conversation row under a
 * placeholder text. openChat runs before every test and leaves a logged-in user, a Peer, a started
 * service and an open chat with the greeting already delivered. served checks the store for a
 * non-empty file, and the tests first cut the query part off the sent content. tearDown also
 * clears the location on the CommParam singleton, because it would otherwise carry over into later
 * tests.
 */
package com.belbetro.jianduixiang.chat;

import static com.belbetro.jianduixiang.chat.ChatTestSupport.await;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.hudong.ShadowGifViewUtils;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Voice, pictures and the location sent inside a chat reach the other user. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class ChatMediaTest {
    private ServiceController<MessageService> service;
    private ActivityController<ChatBoardActivity> chat;
    private ChatTestSupport.Peer peer;
    private JsonObject me;

    @Before
    public void openChat() {
        me = ChatTestSupport.login("小明");
        JsonObject her = ChatTestSupport.user("小红");
        peer = new ChatTestSupport.Peer(her);
        service = ChatTestSupport.startMessageService();
        chat = ChatTestSupport.openChat(her);
        await("greeting delivered", () -> peer.received.size() == 1);
    }

    @After
    public void tearDown() {
        CommParam.getInstance().setLocation(null);
        if (chat != null) chat.pause().stop().destroy();
        ChatTestSupport.stopMessageService(service);
        if (peer != null) peer.close();
    }

    private static boolean served(String path) {
        // Both the key and a non-empty byte array are required, so an upload that stored nothing
        // fails the check.
        return ChatTestSupport.store(st -> st.files.containsKey(path) && st.files.get(path).length > 0);
    }

    @Test
    public void voiceRecordedInTheChatIsUploadedAndSentWithItsLength() {
        // The permission is granted before the voice button is pressed, so the recording runs with
        // it in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.get().findViewById(R.id.chat_voice).performClick();
        // Lets the voice panel open before its record button is looked up.
        ChatTestSupport.settle(300);
        android.view.View record = chat.get().findViewById(R.id.tv_voice_end);
        record.performClick();
        assertEquals("结束说话", ((TextView) chat.get().findViewById(R.id.tv_voice_tip)).getText().toString());
        // The first click on the record view starts recording and switches the tip text. The 2.5 s
        // wait gives the recording a length, and the next click ends it.
        ChatTestSupport.settle(2500);
        record.performClick();

        await("voice delivered", () -> !peer.ofType(4).isEmpty());
        String content = peer.ofType(4).get(0).get("content").getAsString();
        // The time parameter must be a positive integer with no leading zero, so a recording of
        // length 0 fails.
        assertTrue(content, content.matches("/Public/uploads/sound/\\d+\\.mp3\\?time=[1-9]\\d*"));
        // Only the part before '?' is a file path in the store; the query carries the length.
        assertTrue(served(content.substring(0, content.indexOf('?'))));
        await("listed as voice", () -> "[语音]".equals(ChatTestSupport.conversation(uid(me), uid(peer.user)).getContent()));
    }

    @Test
    public void pictureChosenInTheChatIsUploadedAndSent() throws Exception {
        // A 64×48 cyan PNG written to the app's cache dir stands in as the picture the user picks.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ChatTestSupport.tapMore(chat.get(), "图片");
        ShadowActivity shadow = shadowOf(chat.get());
        // The "图片" entry starts a picker for a result, and the test answers it with RESULT_OK and
        // the file's URI.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        await("picture delivered", () -> !peer.ofType(2).isEmpty());
        String content = peer.ofType(2).get(0).get("content").getAsString();
        // Only the form of the uploaded path is checked, which ends in .jpg even though the picked
        // file is a PNG.
        assertTrue(content, content.matches("/Public/uploads/img/\\d+\\.jpg"));
        assertTrue(served(content));
        await("listed as picture", () -> "[图片]".equals(ChatTestSupport.conversation(uid(me), uid(peer.user)).getContent()));
    }

    @Test
    public void locationSharedAfterConfirmingIsSentAsAMapPicture() {
        // Latitude 30.25 and longitude 120.16 set here reappear as lat and lng in the sent
        // content's query.
        CommParam.getInstance().setLocation(new BDLocation(BDLocation.TypeGpsLocation, 30.25, 120.16,
                new Address("浙江省", "杭州市", "西湖区", "南山路", "1号")));

        ChatTestSupport.tapMore(chat.get(), "位置");
        // The confirmation dialog is read straight after the tap, with no wait, so it must be
        // shown synchronously.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否分享当前位置信息？", ((TextView) confirm.findViewById(R.id.dialog_showmessage)).getText().toString());
        confirm.findViewById(R.id.button2).performClick();

        await("location delivered", () -> !peer.ofType(2).isEmpty());
        String content = peer.ofType(2).get(0).get("content").getAsString();
        // The map picture's path carries lat, lng and a non-empty str in its query.
        assertTrue(content, content.matches("/Public/uploads/map/\\d+\\.png\\?lat=30\\.25&lng=120\\.16&str=.+"));
        assertTrue(served(content.substring(0, content.indexOf('?'))));
        await("listed as location", () -> "[位置]".equals(ChatTestSupport.conversation(uid(me), uid(peer.user)).getContent()));
    }
}
