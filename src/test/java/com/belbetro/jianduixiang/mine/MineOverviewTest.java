/*
 * Exercises the mine tab of HomeActivity: its profile text and counts, the links to the likes and
 * visitors lists, and the safety entry with the figures it passes on. It also covers the daily key
 * from an invite share and the contact dialog. Each test seeds the server first and refreshes the
 * saved login where needed, then opens the tab through openMineTab. Later store changes reach the
 * tab only through the relogin and the login_suc event, or through a reply the tab itself waits
 * on.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.as;
import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_AnQuan_Activity;
import com.belbetro.jianduixiang.activity.mine.Mine_FangKeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_LoveMeActivity;
import com.belbetro.jianduixiang.entity.AnQuan;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

/** The mine tab (counts, anti-fraud entry), my contact shown or hidden, and the invite-for-a-key reward. */
@RunWith(RobolectricTestRunner.class)
public class MineOverviewTest {
    /**
     * One main screen per test, set by openMineTab; tearDown skips it while null.
     */
    private ActivityController<HomeActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The main screen on its mine tab; returns the tab's view. */
    View openMineTab() {
        // Taps the mine tab button, then takes the view of the fragment tagged home_tab_4 and
        // waits until it is on screen.
        controller = MineTestSupport.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        tap(controller.get().findViewById(R.id.home_tab_5));
        View tab = controller.get().getSupportFragmentManager().findFragmentByTag("home_tab_4").getView();
        await("mine tab shown", () -> tab.isShown());
        return tab;
    }

    static void relogin(JsonObject me) {
        // Saves my fresh userinfo/my reply as the device's login, so the tab reads what the store
        // now holds.
        AppTestSupport.saveLogin(AppTestSupport.call("userinfo/my", "ucode", me.get("ucode").getAsString()).getAsJsonObject(), "pw123456");
    }

    @Test
    public void countsOfVisitorsAndLikesLeadToTheirLists() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        JsonObject she2 = MineTestSupport.other("小丽", "女");
        as(her, "Resources/resources_view", "rid", uid(me));
        as(she2, "Resources/resources_view", "rid", uid(me));
        as(her, "Resources/collection_add", "rid", uid(me));
        // The visits and the like come before the relogin, so the saved login carries them.
        relogin(me);

        View tab = openMineTab();
        assertEquals("阿强", ((TextView) tab.findViewById(R.id.tv_name)).getText().toString());
        // completeness: picture, nickname, sex, age, city and marital status of 14 items
        assertEquals("42%", ((TextView) tab.findViewById(R.id.jump_jindu)).getText().toString());
        assertEquals("看过我的人·2", ((TextView) tab.findViewById(R.id.tv_fangke)).getText().toString());
        assertEquals("喜欢我的人·1", ((TextView) tab.findViewById(R.id.tv_xihuan)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_love_point).getVisibility());

        tap(tab.findViewById(R.id.lovme_jump));
        // next consumes the started intent, so the second tap's intent is read fresh.
        assertEquals(Mine_LoveMeActivity.class.getName(), MineTestSupport.next(controller.get()).getComponent().getClassName());
        tap(tab.findViewById(R.id.fangke_jump));
        assertEquals(Mine_FangKeActivity.class.getName(), MineTestSupport.next(controller.get()).getComponent().getClassName());
    }

    @Test
    public void antiFraudEntryOpensTheSafetyCentreWithMyCounts() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        // One report filed by me before the tab opens.
        as(me, "user/report", "uid", uid(her), "report_type", "广告欺诈", "content", "发广告");

        View tab = openMineTab();
        tap(tab.findViewById(R.id.my_anquan));
        Intent next = MineTestSupport.next(controller.get());
        assertEquals(Mine_AnQuan_Activity.class.getName(), next.getComponent().getClassName());
        // The safety screen receives the counts as a serialized AnQuan extra under anquan.
        AnQuan anQuan = (AnQuan) next.getSerializableExtra("anquan");
        assertEquals("1", anQuan.getReport_count());
        assertEquals("0", anQuan.getViolation_count());
        assertEquals("1", anQuan.getAccount_status());
    }

    /** WeChat's callback screen gets the answer to the invite share (shareWechat marks it "邀请" before sending). */
    private static void weChatReportsShareDone() {
        // Sets the share type the callback reads before answering, then hands an OK reply to a new
        // WXEntryActivity.
        AppState.shareType = "邀请";
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Each call builds a fresh callback screen, so the two shares do not share one.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    @Test
    public void inviteShareGivesOneKeyADay() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        // Set before the tab opens so the WeChat setup runs when the tab starts.
        SpUtils.put(RuntimeEnvironment.getApplication(), "jdx_yinsixieyi", "1"); // agreed on first run: WeChat's SDK is set up
        relogin(me);
        View tab = openMineTab();
        TextView keyText = tab.findViewById(R.id.tv_lingyaoshi);
        // One key is waiting to be claimed today.
        assertEquals("1", keyText.getText().toString()); // the key the invite share gives today

        // WeChat reports the invite share as done
        weChatReportsShareDone();
        // The text empties once the key is claimed.
        await("key received", () -> keyText.getText().toString().isEmpty());
        assertEquals("1", store(st -> Store.str(st.users.get(uid(me)), "key")));

        // a second share the same day gives nothing more
        weChatReportsShareDone();
        // The second OK reply on the same day is refused and shows a toast.
        await("refused", () -> "今天已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the key count at 1.
        assertEquals("1", store(st -> Store.str(st.users.get(uid(me)), "key")));
    }

    @Test
    public void contactFilledWithMyPhoneThenClearedHidesThePhone() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        View tab = openMineTab();
        TextView state = tab.findViewById(R.id.my_lixianfangshi);
        // With no contact saved, the tab shows it as unfilled.
        assertEquals("未填写", state.getText().toString());

        // 联系方式 → 使用手机号 → 保存
        tap(tab.findViewById(R.id.lixian_auto_jump));
        // The same dialog is used twice: button1 fills in my phone, then button2 saves.
        Dialog d = MineTestSupport.dialog();
        d.findViewById(R.id.button1).performClick();
        d.findViewById(R.id.button2).performClick();
        await("contact saved", () -> state.getText().toString().equals("已填写"));
        // The saved contact in expand6 is my registration phone.
        assertEquals(me.get("phone").getAsString(), store(st -> Store.str(st.users.get(uid(me)), "expand6")));

        // shown to others, then the contact is cleared: the phone is hidden again
        as(me, "Resources/edit_open_phone", "open_phone", "1");
        relogin(me);
        // The relogin alone does not refresh the open tab; the login_suc event makes it reload.
        EventBus.getDefault().post("", "login_suc");
        tap(tab.findViewById(R.id.lixian_auto_jump));
        Dialog d2 = MineTestSupport.dialog();
        ((EditText) d2.findViewById(R.id.dialog_showmessage)).setText("");
        // Saving an empty contact turns the shown phone back off.
        d2.findViewById(R.id.button2).performClick();
        // open_phone is kept in the nested resources object, not at the top level of the user.
        await("phone hidden", () -> store(st -> Store.str(st.users.get(uid(me)).getAsJsonObject("resources"), "open_phone")).equals("0"));
        await("shown as empty", () -> state.getText().toString().equals("未填写"));
    }
}
