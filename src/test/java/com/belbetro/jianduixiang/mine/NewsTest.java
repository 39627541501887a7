/*
 * Seeds the logged-in user's store record with a pull_wire contact, title and text, then logs in
 * again so the client sees them. It follows the card from the home screen's mine tab into the
 * consultation page. It checks the title on both screens, the body text, and that the image stays
 * hidden. It then checks that the copy button puts the raw contact on the clipboard with a quoting
 * toast. tearDown destroys the news page before home, the reverse of the order they were opened.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_ZhiXunActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The consultation (资讯) card the operators put in my profile, from the mine tab to its page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private ActivityController<HomeActivity> home;
    private ActivityController<SheQu_ZhiXunActivity> news;

    @After
    public void tearDown() {
        if (news != null) news.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
    }

    @Test
    public void consultationCardOpensItsPageAndCopiesTheContact() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        // Edits the store record in place; the lambda returns null because only its side effect
        // matters.
        store(st -> {
            JsonObject u = st.users.get(uid(me));
            u.addProperty("pull_wire", "hongniang_jdx");
            u.addProperty("pull_wire_title", "红娘牵线");
            u.addProperty("pull_wire_text", "专属红娘一对一帮你牵线");
            return null;
        });
        // Done after the store edit, so the fresh login reply carries the new pull_wire fields.
        MineOverviewTest.relogin(me);

        home = MineTestSupport.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        tap(home.get().findViewById(R.id.home_tab_5));
        // The tab is clicked by the id home_tab_5, but its fragment is found by the tag
        // home_tab_4.
        View tab = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_4").getView();
        // Awaited rather than asserted at once, since the tab fills in after its data loads.
        MineTestSupport.await("card shown", () -> tab.findViewById(R.id.ll_zhixun).getVisibility() == View.VISIBLE);
        assertEquals("红娘牵线", ((TextView) tab.findViewById(R.id.tv_zhixunt)).getText().toString());

        tap(tab.findViewById(R.id.ll_zhixun));
        // Robolectric records started activities without launching them, so the test takes the
        // recorded intent and opens the page itself.
        Intent next = MineTestSupport.next(home.get());
        assertEquals(SheQu_ZhiXunActivity.class.getName(), next.getComponent().getClassName());
        news = MineTestSupport.open(SheQu_ZhiXunActivity.class, next);
        SheQu_ZhiXunActivity a = news.get();
        assertEquals("红娘牵线", a.titleText.getText().toString());
        assertEquals("专属红娘一对一帮你牵线", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
        // No image was seeded for the card, so the image view must be gone.
        assertEquals(View.GONE, a.findViewById(R.id.iv_img).getVisibility());

        tap(a.findViewById(R.id.btn_copy));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the bare pull_wire value, while the toast below wraps the same value
        // in quotation marks.
        assertEquals("hongniang_jdx", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制‘hongniang_jdx’", ShadowToast.getTextOfLatestToast());
    }
}
