/*
 * Opens the settings screen and follows its rows, and the about screen's privacy link, to web
 * pages, checking each page's title and the HTML it loads. start() opens a screen and records its
 * controller, so tearDown destroys every screen the test opened, in opening order. page() does the
 * shared work for each row. It taps the row, checks that the next intent targets WebViewActivity
 * and opens it. It then checks the title and fetches the loaded URL's body from the server over
 * HTTP.
 */
package com.belbetro.jianduixiang.setting;

import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_AboutUsActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_MainActivity;
import com.belbetro.jianduixiang.mine.MineTestSupport;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** About us, and the agreement, privacy policy and community rules pages the settings open. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
    /**
     * Filled by start(), so each screen is closed in tearDown whichever assertion failed first.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : open) c.pause().stop().destroy();
    }

    <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> controller = MineTestSupport.open(c, intent);
        open.add(controller);
        return controller.get();
    }

    /** Opens the page a tap on row started and returns the HTML its WebView loads from the server. */
    String page(Activity from, int row, String title) throws Exception {
        tap(from.findViewById(row));
        Intent next = MineTestSupport.next(from);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = start(WebViewActivity.class, next);
        assertEquals(title, web.titleText.getText().toString());
        // Robolectric's WebView shadow records the last URL rather than loading it, so the body is
        // fetched separately below.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL must start with the jdx.server system property followed by the article route;
        // the URL itself is the failure message.
        assertTrue(url, url.startsWith(System.getProperty("jdx.server") + "/api.php/Global/article/id/"));
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails before the body is read.
        assertEquals(200, con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutUsAndTheLegalPagesShowTheServersArticles() throws Exception {
        MineTestSupport.loginMe("阿强", "男");
        Setting_MainActivity settings = start(Setting_MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Setting_MainActivity.class));

        // 关于我们: the version, and the privacy policy from there
        tap(settings.findViewById(R.id.about_lin));
        Intent next = MineTestSupport.next(settings);
        assertEquals(Setting_AboutUsActivity.class.getName(), next.getComponent().getClassName());
        Setting_AboutUsActivity about = start(Setting_AboutUsActivity.class, next);
        assertEquals("关于我们", about.titleText.getText().toString());
        // The version string is compared exactly.
        assertEquals("V2.7.3.6", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The about screen's privacy link loads a page whose text includes the location-permission
        // sentence, not just a heading.
        assertTrue(page(about, R.id.tv_privacy, "隐私政策").contains("位置权限用于展示附近的人和测算距离"));

        // the rows of the settings screen
        assertTrue(page(settings, R.id.yinsi, "隐私政策").contains("<h3>隐私政策</h3>"));
        // Each settings row loads a different article, told apart by the h3 heading in its HTML.
        assertTrue(page(settings, R.id.yonghu, "用户协议").contains("<h3>用户协议</h3>"));
        assertTrue(page(settings, R.id.guize, "社区规范").contains("<h3>社区规范</h3>"));
    }
}
