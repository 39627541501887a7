/*
 * Opens the review reward screen and taps the upload control to start the photo picker. It returns
 * a generated JPEG as the picked image and waits for the success toast. The stub server's uploads
 * list must then hold an entry from the logged-in user with type praise, which marks it as this
 * screen's screenshot.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_HaoPingActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The screenshot of a store review is uploaded for the reward. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRewardTest {
    private ActivityController<Mine_HaoPingActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void reviewScreenshotIsUploaded() throws Exception {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        controller = MineTestSupport.open(Mine_HaoPingActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mine_HaoPingActivity.class));
        Mine_HaoPingActivity a = controller.get();

        tap(a.findViewById(R.id.tv_has_subscribed)); // 上传截图: the system's photo picker
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // getNextStartedActivityForResult returns null when nothing was started, so this fails
        // with a clear message instead of a NullPointerException on the next line.
        assertTrue("picker opened", picker != null);
        // PhotoAlbumTest.jpeg supplies a file that decodes as a real image.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PhotoAlbumTest.jpeg("review.jpg"))));

        // Polled, because the upload reply arrives after the picker result is handled.
        await("uploaded", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store(st -> st.uploads.stream().anyMatch(u -> Store.str(u, "uid").equals(uid(me)) && Store.str(u, "type").equals("praise"))));
    }
}
