/*
 * Exercises MessageSystemActivity, the screen that lists notices from the system conversation and
 * sends feedback, against the chat service and the stub server's store. login runs before every
 * test. openScreen starts the service and builds the activity, and tearDown takes both down.
 * feedbackOf reads server state from the stub store, and ChatTestSupport.conversation reads the
 * conversations kept on the device. A test that types text sends it as feedback with the
 * sys_tupian button. A test that leaves the input empty uses the same button to start a picker,
 * and the picker's result becomes a picture feedback.
 */
package com.belbetro.jianduixiang.chat;

import static com.belbetro.jianduixiang.chat.ChatTestSupport.await;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.row;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.text;
import static com.belbetro.jianduixiang.chat.ChatTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.MessageSystemActivity;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.hudong.ShadowGifViewUtils;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.stubserver.ChatPaths;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** System notices (捡对象助手) are kept and shown, and feedback is sent from the same screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class SystemMessageTest {
    // Both controllers stay null if a test fails before openScreen, which is why tearDown checks
    // the screen.
    private ServiceController<MessageService> service;
    private ActivityController<MessageSystemActivity> screen;
    private JsonObject me;

    @Before
    public void login() {
        me = ChatTestSupport.login("小明");
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        ChatTestSupport.stopMessageService(service);
    }

    private RecyclerView openScreen() {
        // Here the service is started directly rather than by HomeActivity, and it is running
        // before the screen is built.
        service = ChatTestSupport.startMessageService();
        screen = Robolectric.buildActivity(MessageSystemActivity.class).setup();
        return screen.get().findViewById(R.id.chat_listview);
    }

    // Returns the first feedback entry whose uid matches, or null. Callers poll it with await,
    // because the entry appears only after the send reaches the server.
    private static JsonObject feedbackOf(JsonObject user) {
        return ChatTestSupport.store(st -> st.feedback.stream().filter(f -> uid(user).equals(Store.str(f, "uid")))
                .findFirst().orElse(null));
    }

    @Test
    public void noticeSentWhileAwayIsListedAndFeedbackTypedThereReachesTheServer() {
        // The notice is put on the server before the service starts, so it must be fetched as one
        // that arrived while the user was away.
        ChatPaths.notice(AppTestSupport.server(), uid(me), "审核通知", "您上传的照片未通过审核，请重新上传");
        RecyclerView list = openScreen();

        // System notices are kept as a conversation with the peer id "0".
        await("notice kept", () -> ChatTestSupport.conversation(uid(me), "0") != null);
        ChatToUserRecorder system = ChatTestSupport.conversation(uid(me), "0");
        assertEquals("系统消息", system.getChatTouid_name());
        assertEquals("您上传的照片未通过审核，请重新上传", system.getContent());
        await("notice listed", () -> list.getAdapter().getItemCount() == 1);
        View notice = row(list, 0);
        assertEquals("审核通知", text(notice, R.id.sys_title));
        assertEquals("您上传的照片未通过审核，请重新上传", text(notice, R.id.sys_content));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.sys_jump).getVisibility());

        EditText input = screen.get().findViewById(R.id.chat_board_edit);
        input.setText("希望可以按城市筛选");
        // With text in the input, the button sends the text as feedback; the next test covers the
        // empty input.
        screen.get().findViewById(R.id.sys_tupian).performClick();

        await("feedback received", () -> feedbackOf(me) != null);
        assertEquals("希望可以按城市筛选", Store.str(feedbackOf(me), "content"));
        // The sent feedback joins the list as a second row, and the input is cleared afterwards.
        await("feedback listed", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void withAnEmptyInputTheButtonPicksAPictureThatIsSentAsFeedback() throws Exception {
        openScreen();
        // A real PNG of 40 by 80 gray pixels is written to the cache, so the picker result points
        // at a readable image.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screenshot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        screen.get().findViewById(R.id.sys_tupian).performClick();
        ShadowActivity shadow = shadowOf(screen.get());
        // The button started an activity for result. Nothing may reach the server before that
        // result is delivered, hence the null check.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertTrue(feedbackOf(me) == null);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        await("picture feedback received", () -> feedbackOf(me) != null);
        JsonObject feedback = feedbackOf(me);
        assertEquals("", Store.str(feedback, "content"));
        // The stored path must be an upload path with a numeric name ending in .jpg, even though
        // the picked file is a PNG; the path is also the failure message.
        assertTrue(Store.str(feedback, "images"), Store.str(feedback, "images").matches("/Public/uploads/img/\\d+\\.jpg"));
    }

    @Test
    public void pullingForOlderNoticesAfterNewOnesArrivedRepeatsNone() {
        RecyclerView list = openScreen();
        // The service must be running before the notices are posted, so they arrive live as new
        // ones rather than in a fetch at startup.
        ChatTestSupport.awaitMessageService();
        for (int i = 1; i <= 13; i++) {
            ChatPaths.notice(AppTestSupport.server(), uid(me), "通知" + i, "第" + i + "条通知");
        }
        await("notices listed", () -> list.getAdapter().getItemCount() == 13);

        // the oldest notice is at the top: the finger pulls there for older ones
        list.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = screen.get().findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 100 to y 500 over 150 ms, followed by the up event, is the pull that asks
        // the refresh layout for older notices.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));

        // Nothing older than the thirteen exists, so the pull must only toast and add no repeated
        // rows: the count stays 13.
        await("no older notices", () -> "没有更多啦!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, list.getAdapter().getItemCount());
    }
}
