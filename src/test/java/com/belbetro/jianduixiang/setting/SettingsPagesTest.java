/*
 * Runs four settings screens against the stub server and the values saved on the device. start()
 * opens a screen, by class alone or with an intent, and records its controller so tearDown
 * destroys every screen opened, in order. type() fills a youth-mode screen's password box and lets
 * queued work run. The checks read the store for server-side effects and SpUtils for what the
 * device saved. isFinishing or the latest toast shows how each screen ended.
 */
package com.belbetro.jianduixiang.setting;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.login.Login_Main_Activity;
import com.belbetro.jianduixiang.activity.setting.Setting_DaZhaoHuActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_HelpActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_QSN0Activity;
import com.belbetro.jianduixiang.activity.setting.Setting_QSN1Activity;
import com.belbetro.jianduixiang.activity.setting.Setting_QSN2Activity;
import com.belbetro.jianduixiang.activity.setting.Setting_ZhangHaoActivity;
import com.belbetro.jianduixiang.mine.MineTestSupport;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Deleting the account, the greeting text, youth mode and the help centre. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private final List<ActivityController<?>> open = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : open) c.pause().stop().destroy();
    }

    <T extends Activity> T start(Class<T> c) {
        // For screens that need no extras.
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> controller = MineTestSupport.open(c, intent);
        open.add(controller);
        return controller.get();
    }

    @Test
    public void greetingTextIsSavedAndSwitchedOn() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        Setting_DaZhaoHuActivity a = start(Setting_DaZhaoHuActivity.class);
        EditText text = a.findViewById(R.id.setting_et_dazhaohu);
        assertEquals("", text.getText().toString());
        text.setText("你好呀");
        // The counter shows the typed length against the limit: 你好呀 is 3 characters out of 5.
        assertEquals("3/5", ((TextView) a.findViewById(R.id.setting_tv_num)).getText().toString());
        a.rightButton.performClick();
        await("saved", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // One save both switches the greeting on, with hi_open "1", and stores the text.
        assertEquals("1", store(st -> Store.str(st.users.get(uid(me)), "hi_open")));
        assertEquals("你好呀", store(st -> Store.str(st.users.get(uid(me)), "hi_text")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpCentreListsTheQuestions() {
        MineTestSupport.loginMe("阿强", "男");
        Setting_HelpActivity a = start(Setting_HelpActivity.class);
        LinearLayout questions = a.findViewById(R.id.ll_changjianwenti);
        await("questions shown", () -> questions.getChildCount() > 0);
        assertEquals("如何成为会员？", ((TextView) questions.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // a question opens its answer
        questions.getChildAt(0).performClick();
        // A tap on a question's row makes its answer shown.
        assertTrue(questions.getChildAt(0).findViewById(R.id.ll_text).isShown());
    }

    /** Types a 4-digit password into a youth-mode screen. */
    static void type(Activity a, String digits) {
        ((EditText) a.findViewById(R.id.et_mima)).setText(digits);
        // Runs after the text is set, so whatever the screen does on the fourth digit, such as
        // moving to the confirm step, has happened before the test reads it.
        MineTestSupport.settle();
    }

    @Test
    public void youthModeNeedsTheSamePasswordTwiceAndTheRightOneToTurnOff() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        // The saved password's key ends with the user's uid, so each user has a separate one.
        String key = "jdx_qsnmm_" + uid(me);
        Setting_QSN0Activity home = start(Setting_QSN0Activity.class);
        TextView state = home.findViewById(R.id.tv_kaiguan);
        assertEquals("开启青少年模式", state.getText().toString());
        tap(state);
        Intent next = MineTestSupport.next(home);
        assertEquals(Setting_QSN1Activity.class.getName(), next.getComponent().getClassName());

        // set: a different confirmation is refused, the same one is kept
        Setting_QSN1Activity set = start(Setting_QSN1Activity.class, next);
        type(set, "1234");
        // The first four digits move the screen to the confirm step.
        assertEquals("确认监护密码", ((TextView) set.findViewById(R.id.tv_title)).getText().toString());
        type(set, "4321");
        tap(set.findViewById(R.id.tv_kaiguan));
        assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // A mismatch saves nothing.
        assertEquals("", SpUtils.get(set, key, ""));
        type(set, "1234");
        // After the mismatch, the screen takes a fresh first entry and its confirmation.
        type(set, "1234");
        tap(set.findViewById(R.id.tv_kaiguan));
        assertEquals("1234", SpUtils.get(set, key, ""));
        assertTrue(set.isFinishing());

        // turn off: a wrong password is refused, the right one clears it
        Setting_QSN2Activity off = start(Setting_QSN2Activity.class);
        type(off, "0000");
        tap(off.findViewById(R.id.tv_kaiguan));
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the saved one in place.
        assertEquals("1234", SpUtils.get(off, key, ""));
        type(off, "1234");
        tap(off.findViewById(R.id.tv_kaiguan));
        // The right password clears the saved value, and the screen finishes.
        assertEquals("", SpUtils.get(off, key, ""));
        assertTrue(off.isFinishing());
    }

    @Test
    public void deletingTheAccountSignsOutOncePerDay() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        Setting_ZhangHaoActivity a = start(Setting_ZhangHaoActivity.class);
        tap(a.findViewById(R.id.btn_exit_logout));
        // On this screen the dialog's button1 confirms the deletion.
        MineTestSupport.dialog().findViewById(R.id.button1).performClick();
        await("signed out", a::isFinishing);
        // On the server, del_time is set and the ucode no longer finds a user. On the device, the
        // saved ucode is emptied (the "x" default tells empty from missing) and CommParam holds no
        // user.
        assertFalse(store(st -> Store.str(st.users.get(uid(me)), "del_time")).isEmpty());
        assertNull(store(st -> st.byUcode(me.get("ucode").getAsString())));
        assertEquals("", SpUtils.get(a, "jdx_ucode", "x"));
        assertNull(CommParam.getInstance().getUser());

        // a second request the same day is refused on the device
        JsonObject again = MineTestSupport.loginMe("阿强", "男");
        Setting_ZhangHaoActivity b = start(Setting_ZhangHaoActivity.class);
        tap(b.findViewById(R.id.btn_exit_logout));
        MineTestSupport.dialog().findViewById(R.id.button1).performClick();
        // The toast is there straight after the tap, with no wait.
        assertEquals("24小时内只能注销一次", ShadowToast.getTextOfLatestToast());
        // Lets any queued work finish before the store and the screen are checked, so a late
        // deletion would show up as a set del_time or a finishing screen.
        MineTestSupport.settle();
        assertEquals("", store(st -> Store.str(st.users.get(uid(again)), "del_time")));
        assertFalse(b.isFinishing());
    }
}
