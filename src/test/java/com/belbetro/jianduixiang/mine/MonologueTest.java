/*
 * Drives the monologue editing screen against the stub server's store. A text that is too short is
 * refused with a toast, and nothing reaches the store. A longer text is then saved as the pending
 * audit text, both on the server and in the cached user. The controller is kept in a field so
 * tearDown can pause, stop and destroy the screen even when an assertion fails partway through.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_JiYuActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The monologue needs at least 10 characters; a saved one waits for review. */
@RunWith(RobolectricTestRunner.class)
public class MonologueTest {
    private ActivityController<Mine_JiYuActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Looks up the user's record in the stub store by id and returns its audit_text. The test
     * expects an empty string until a monologue has been accepted.
     */
    static String pending(JsonObject u) {
        return store(st -> Store.str(st.users.get(uid(u)), "audit_text"));
    }

    @Test
    public void underTenCharactersIsRefusedThenALongerOneIsSavedForReview() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        controller = MineTestSupport.open(Mine_JiYuActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mine_JiYuActivity.class));
        Mine_JiYuActivity a = controller.get();
        EditText text = a.findViewById(R.id.tv_aidejiyu);

        text.setText("喜欢旅行和看电影");   // 8 characters
        tap(a.rightButtonText);
        assertEquals("独白字数不能少于10字", ShadowToast.getTextOfLatestToast());
        // Lets pending work run first, so the empty audit text shows that no request went out, and
        // not merely that one had not finished yet.
        MineTestSupport.settle();
        assertEquals("", pending(me));
        assertFalse(a.isFinishing());

        // Fifteen characters counting the full-width comma (8 + 1 + 6), so it clears the minimum
        // of 10.
        text.setText("喜欢旅行和看电影，周末常去爬山");
        tap(a.rightButtonText);
        await("saved and closed", a::isFinishing);
        assertEquals("喜欢旅行和看电影，周末常去爬山", pending(me));
        // Checks the client's cached user as well as the store, so the saved text is known locally
        // without a refetch.
        assertEquals("喜欢旅行和看电影，周末常去爬山", CommParam.getInstance().getUser().getAudit_text());
    }
}
