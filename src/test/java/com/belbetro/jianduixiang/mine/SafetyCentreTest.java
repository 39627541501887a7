/*
 * Fetches the AntiFraud/lists reply from the local stub server directly and passes it to the
 * safety centre screen as its anquan extra. It then checks what the screen shows and where its
 * items lead. Two reports the logged-in user filed show as a report count of 2, next to a count of
 * 0 and a normal status. A case item opens the picture screen, and a guide item opens a web page
 * whose article the server serves. The report count opens the user's report list.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.as;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_AnQuan_Activity;
import com.belbetro.jianduixiang.activity.mine.Mine_AnQuan_JuBaoActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_AnQuan_PianJuActivity;
import com.belbetro.jianduixiang.entity.AnQuan;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The safety centre: my counts and status, the anti-fraud cases and guides, my reports. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCentreTest {
    private ActivityController<Mine_AnQuan_Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** What AntiFraud/lists answers, read the way the mine tab reads it (the whole reply as AnQuan). */
    static AnQuan antiFraud(JsonObject u) throws Exception {
        // The user is identified to the endpoint by the ucode taken from the login reply.
        URL url = new URL("http://127.0.0.1:" + AppTestSupport.server().port() + "/api.php/AntiFraud/lists?ucode=" + u.get("ucode").getAsString());
        // Parses the whole reply body, not a nested field, into AnQuan with a plain Gson.
        return new Gson().fromJson(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8), AnQuan.class);
    }

    @Test
    public void countsCasesGuidesAndMyReports() throws Exception {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        as(me, "user/report", "uid", uid(her), "report_type", "广告欺诈");
        as(me, "user/report", "uid", uid(her), "report_type", "其他");

        // The parsed AnQuan is passed as an extra, as the mine tab would pass it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mine_AnQuan_Activity.class).putExtra("anquan", antiFraud(me));
        controller = MineTestSupport.open(Mine_AnQuan_Activity.class, intent);
        Mine_AnQuan_Activity a = controller.get();
        // Both reports this user filed are counted here, while the second count stays 0.
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_jubao)).getText().toString());
        assertEquals("0", ((TextView) a.findViewById(R.id.tv_jilu)).getText().toString());
        assertEquals("正常", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());

        // a case opens its picture
        GridView cases = a.findViewById(R.id.gridview);
        // performItemClick with a null view still calls the grid's item listener for position 0.
        cases.performItemClick(null, 0, 0);
        Intent next = MineTestSupport.next(a);
        assertEquals(Mine_AnQuan_PianJuActivity.class.getName(), next.getComponent().getClassName());
        // startsWith lets the url carry extra text after the picture path.
        assertTrue(next.getStringExtra("url").startsWith("/Public/anquan/case1.png"));

        // a guide opens its article, which the server serves
        ListView guides = a.findViewById(R.id.listview);
        guides.performItemClick(null, 0, 0);
        next = MineTestSupport.next(a);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        String link = next.getStringExtra("url");
        // Keeps the path from /api.php/ on and points it at the local stub server, whatever host
        // the link names.
        String html = new String(new URL("http://127.0.0.1:" + AppTestSupport.server().port() + link.substring(link.indexOf("/api.php/")))
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("警惕以投资理财为名的交友诈骗"));

        // 我的举报
        tap(a.findViewById(R.id.tv_jubao));
        assertEquals(Mine_AnQuan_JuBaoActivity.class.getName(), MineTestSupport.next(a).getComponent().getClassName());
    }
}
