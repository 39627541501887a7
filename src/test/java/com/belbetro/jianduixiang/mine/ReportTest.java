/*
 * Sends a report from the report screen and reads the safety centre's lists, checking everything
 * against the stub server's reports list. The first test shows that without a reason nothing is
 * sent. It then ticks a reason, types content and uploads a picture before sending, and finds the
 * reported user in my reports. The second test has other users report the logged-in user. Two
 * reports leave nothing processed, and a third gives a warning in my violations. The field is
 * typed with a wildcard so tearDown can destroy whichever screen was opened last.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.as;
import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_AnQuan_JuBaoActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_AnQuan_WeiGuiActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_ReportActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reporting a user with a reason and a picture, and my reports and my violations in the safety centre. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Filters on to_uid, so only reports against the user count, not reports the user made.
     */
    static List<JsonObject> reportsAgainst(JsonObject u) {
        return store(st -> st.reports.stream().filter(x -> Store.str(x, "to_uid").equals(uid(u))).collect(Collectors.toList()));
    }

    @Test
    public void aReasonIsNeededThenTheReportIsSentAndListed() throws Exception {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        ActivityController<Mine_ReportActivity> c = MineTestSupport.open(Mine_ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mine_ReportActivity.class).putExtra("uid", uid(her)));
        controller = c;
        Mine_ReportActivity a = c.get();

        tap(a.findViewById(R.id.btn_jubao));
        assertEquals("请选择举报理由", ShadowToast.getTextOfLatestToast());
        // Lets pending work run, so a count of zero shows that no report was sent.
        MineTestSupport.settle();
        assertEquals(0, reportsAgainst(her).size());

        // Ticking cb_2 is what gives the stored report report_type 广告欺诈, as asserted below.
        a.findViewById(R.id.cb_2).performClick();
        ((EditText) a.findViewById(R.id.et_content)).setText("一直发理财广告");
        tap(a.findViewById(R.id.iv_img)); // 添加图片: the system's photo picker
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PhotoAlbumTest.jpeg("report.jpg"))));
        await("picture uploaded", () -> { // the loading dialog was shown and is gone, however fast the reply came
            android.app.Dialog loading = ShadowDialog.getLatestDialog();
            return loading != null && !loading.isShowing();
        });
        // Submitted only after the upload ends, so the report can carry the picture's server path.
        tap(a.findViewById(R.id.btn_jubao));
        await("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> sent = reportsAgainst(her);
        assertEquals(1, sent.size());
        assertEquals(uid(me), Store.str(sent.get(0), "uid"));
        assertEquals("广告欺诈", Store.str(sent.get(0), "report_type"));
        assertEquals("一直发理财广告", Store.str(sent.get(0), "content"));
        // The image field holds the uploaded picture's server path.
        assertTrue(Store.str(sent.get(0), "image").contains("/Public/"));
        await("report screen closed", a::isFinishing);
        // Destroyed by hand because the field is reassigned next, and tearDown only reaches the
        // last screen.
        c.pause().stop().destroy();

        // 安全中心 → 我的举报
        ActivityController<Mine_AnQuan_JuBaoActivity> l = MineTestSupport.open(Mine_AnQuan_JuBaoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mine_AnQuan_JuBaoActivity.class));
        controller = l;
        RecyclerView list = l.get().findViewById(R.id.recyclerview_nearby);
        // Two items means one header row plus one report, so the report sits at position 1.
        await("my reports", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2); // header + one
        TextView name = MineTestSupport.row(list, 1).findViewById(R.id.tv_name);
        assertEquals("小美", name.getText().toString());
    }

    @Test
    public void reportsFromThreeUsersGiveAWarning() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        // Two different users each file a report against the logged-in user through user/report.
        for (String n : new String[]{"甲", "乙"}) as(MineTestSupport.other(n, "女"), "user/report", "uid", uid(me), "report_type", "谩骂攻击");
        ActivityController<Mine_AnQuan_WeiGuiActivity> c = MineTestSupport.open(Mine_AnQuan_WeiGuiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Mine_AnQuan_WeiGuiActivity.class));
        controller = c;
        // Lets the screen's request finish; with two reports no record has status 已处理.
        MineTestSupport.settle();
        assertFalse(store(st -> st.reports.stream().anyMatch(x -> Store.str(x, "status").equals("已处理"))));
        // Closed before the third report, so the reopened screen loads its list again.
        c.pause().stop().destroy();

        as(MineTestSupport.other("丙", "女"), "user/report", "uid", uid(me), "report_type", "谩骂攻击");
        c = MineTestSupport.open(Mine_AnQuan_WeiGuiActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mine_AnQuan_WeiGuiActivity.class));
        controller = c;
        RecyclerView list = c.get().findViewById(R.id.recyclerview_nearby);
        // Again a header plus one row; the warning is that row's label.
        await("my violations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("警告", ((TextView) MineTestSupport.row(list, 1).findViewById(R.id.tv_integral)).getText().toString());
    }
}
