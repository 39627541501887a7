/*
 * Runs the MBTI test screen end to end: it waits for the questions to load into the screen's
 * private questions field, starts the test, answers each question once its counter shows, and
 * checks the result text. It then checks the outcome on the server: the store flag for me and
 * another user's view of my profile.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_CeShiActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The MBTI love-personality test, answered question by question; the result is on my profile. */
@RunWith(RobolectricTestRunner.class)
public class MbtiTest {
    /**
     * Set only once the test opens the screen, so tearDown skips it while null.
     */
    private ActivityController<Mine_CeShiActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void answeringEveryQuestionGivesTheResult() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        controller = MineTestSupport.open(Mine_CeShiActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mine_CeShiActivity.class));
        Mine_CeShiActivity a = controller.get();
        // Polls the screen's private list until the load has filled it; its size then gives the
        // number of questions to answer.
        await("questions loaded", () -> MineTestSupport.field(a, "questions") != null);
        List<?> questions = MineTestSupport.field(a, "questions");
        // tap waits out the 300 ms click filter before pressing, so the start button is not
        // ignored.
        tap(a.findViewById(R.id.iv_diyi_chongxin)); // 开始测试
        TextView number = a.findViewById(R.id.tv_timu_num);
        // Each pass waits for the counter to read 问题i/n before answering, so a click never lands
        // on the previous question; with n questions the loop clicks exactly n times.
        for (int i = 1; i <= questions.size(); i++) {
            String n = "问题" + i + "/" + questions.size();
            await(n, () -> number.getText().toString().equals(n));
            // the first answer of the first two pairs, the second of the others
            a.findViewById(i <= 4 ? R.id.tv_daan1 : R.id.tv_daan2).performClick();
        }
        TextView result = a.findViewById(R.id.tv_title1);
        // Only the prefix is compared, so the text after ESFP· may say anything.
        await("result shown", () -> result.getText().toString().startsWith("ESFP·"));
        // The store marks my test as done with mbti_status "1".
        assertEquals("1", store(st -> Store.str(st.users.get(uid(me)), "mbti_status")));

        // others see it on my profile page
        JsonObject her = MineTestSupport.other("小美", "女");
        // her ucode with rid set to my uid fetches my profile page as she sees it.
        JsonObject page = AppTestSupport.call("Resources/resources_view", "ucode", her.get("ucode").getAsString(), "rid", uid(me)).getAsJsonObject();
        assertEquals("ESFP", page.getAsJsonObject("mbti").get("letter").getAsString());
        assertTrue(page.get("mbti_status").getAsString().equals("1"));
    }
}
