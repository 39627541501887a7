/*
 * Checks the interactive tab's video and voice queue labels after one other user has joined the
 * video queue: the video label counts her, the voice label counts nobody, and both show three free
 * uses today.
 */
package com.belbetro.jianduixiang.hudong;

import static com.belbetro.jianduixiang.hudong.HuDongTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The interactive tab shows who is queueing and the free matches left today. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng", "pl.droidsonroids.gif"}, shadows = ShadowGifViewUtils.class)
public class HuDongTabTest {
    private ActivityController<HomeActivity> home;

    @After
    public void tearDown() {
        // home stays null if the test failed before the tab was opened.
        if (home != null) home.pause().stop().destroy();
        // Closes the woman's chat socket opened by woman(), so she is not left online for the next
        // test.
        HuDongTestSupport.offline();
    }

    @Test
    public void showsQueueAndFreeChancesLeft() {
        AppTestSupport.server();
        HuDongTestSupport.loginMan();
        JsonObject woman = HuDongTestSupport.woman("小美");
        // someone waits for a video match
        AppTestSupport.call("room/join_room", "ucode", HuDongTestSupport.ucode(woman), "version", "1");

        home = HuDongTestSupport.openHuDongTab();

        TextView video = HuDongTestSupport.tab(home.get()).findViewById(R.id.tv_shipinrenshu);
        TextView voice = HuDongTestSupport.tab(home.get()).findViewById(R.id.tv_yuyinrenshu);
        // Waits for the text's fixed prefix, because the counts arrive after the tab has loaded.
        // The exact text is then compared.
        await("counts", () -> video.getText().toString().startsWith("当前排队"));
        assertEquals("当前排队1人，今日可免费3次", video.getText().toString());
        assertEquals("当前排队0人，今日可免费3次", voice.getText().toString());
    }
}
