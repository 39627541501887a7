/*
 * Opens another user's profile screen by passing that user's id as rid, then checks what viewing
 * and the screen's controls do on the stub server. One opening counts as one visit. Tapping the
 * like area twice adds a like of type "1" from the viewer and then removes it. Other tests take
 * the menu's report entry, open the avatar's picture pager, and fetch the page behind the share
 * link from the local server. openDetails waits for the name to show, so every test starts from a
 * loaded profile.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_DetailsUserActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_ReportActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.view.image.ImagePagerActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A user's profile page, seen by someone else (a visit); like and unlike; block and report from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsTest {
    private ActivityController<Mine_DetailsUserActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Keeps the controller in the field so tearDown destroys it. The awaited name is the one every
     * test here gives the other user.
     */
    Mine_DetailsUserActivity openDetails(JsonObject u) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mine_DetailsUserActivity.class);
        intent.putExtra("rid", uid(u));
        controller = MineTestSupport.open(Mine_DetailsUserActivity.class, intent);
        Mine_DetailsUserActivity a = controller.get();
        TextView name = a.findViewById(R.id.tv_name);
        await("profile shown", () -> name.getText().toString().equals("小美"));
        return a;
    }

    /**
     * True if any like record in the store goes from a to b with type "1", so a duplicate would
     * still give true.
     */
    static boolean likes(JsonObject a, JsonObject b) {
        return store(st -> st.likes.stream().anyMatch(l -> Store.str(l, "uid").equals(uid(a))
                && Store.str(l, "to_uid").equals(uid(b)) && Store.str(l, "type").equals("1")));
    }

    @Test
    public void viewingIsAVisitAndLikeThenUnlike() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        // The other user sets her recommendation through Resources/editWord before anyone views
        // the profile.
        MineTestSupport.as(her, "Resources/editWord", "recommendation", "喜欢旅行和美食，周末常去爬山");

        Mine_DetailsUserActivity a = openDetails(her);
        // her page, seen by me: a visit she can see
        assertEquals(1, (int) store(st -> st.users.get(uid(her)).get("visitCount").getAsInt()));
        TextView likeText = a.findViewById(R.id.tv_xihuan);
        assertEquals("喜欢", likeText.getText().toString());

        // The same view toggles: this tap likes, and the second tap below unlikes.
        MineTestSupport.tap(a.findViewById(R.id.ll_collect));
        await("liked", () -> likeText.getText().toString().equals("已喜欢"));
        assertEquals("好感已发出，期待ta回复吧", ShadowToast.getTextOfLatestToast());
        assertTrue(likes(me, her));

        MineTestSupport.tap(a.findViewById(R.id.ll_collect));
        await("unliked", () -> likeText.getText().toString().equals("喜欢"));
        assertEquals("成功取消喜欢", ShadowToast.getTextOfLatestToast());
        assertTrue(!likes(me, her));
    }

    @Test
    public void reportFromTheMenuOpensTheReportScreen() {
        MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        Mine_DetailsUserActivity a = openDetails(her);

        // The menu is the popup held in the activity's sharePopup field, read directly to check it
        // is showing.
        MineTestSupport.tap(a.findViewById(R.id.iv_set));
        // the menu's second entry (举报)
        PopupWindow popup = MineTestSupport.field(a, "sharePopup");
        assertTrue(popup.isShowing());
        // The report entry is clicked by id on the popup's content view.
        popup.getContentView().findViewById(R.id.lin_car_half).performClick();
        Intent next = MineTestSupport.next(a);
        assertEquals(Mine_ReportActivity.class.getName(), next.getComponent().getClassName());
        // The report screen receives the profile's id under the key uid.
        assertEquals(uid(her), next.getStringExtra("uid"));
    }

    @Test
    public void avatarOpensThePicturesAndTheShareLinkShowsTheProfile() throws Exception {
        MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");
        // Two images are stored so the pager has two pages to step through.
        MineTestSupport.as(her, "resources/imgsAdd", "imgs", "/Public/uploads/img/a1.jpg,/Public/uploads/img/a2.jpg");
        Mine_DetailsUserActivity a = openDetails(her);

        MineTestSupport.tap(a.findViewById(R.id.iv_head));
        Intent next = MineTestSupport.next(a);
        assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ImagePagerActivity> pictures = MineTestSupport.open(ImagePagerActivity.class, next);
        TextView indicator = pictures.get().findViewById(R.id.indicator);
        // The indicator reads position over total, counted from 1.
        assertEquals("1/2", indicator.getText().toString());
        ((androidx.viewpager.widget.ViewPager) pictures.get().findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());
        // Destroyed here because this controller is not in the field that tearDown cleans up.
        pictures.pause().stop().destroy();

        // the page WeChat friends open from a share: the link the app builds, served by the server
        String link = MineTestSupport.field(a, "shareUrl");
        assertTrue(link.endsWith("/api.php/Global/resourcesShare/rid/" + uid(her)));
        // Keeps only the path from /api.php/ on and prefixes the local stub server's address, so
        // the host in the built link does not matter.
        java.net.URL local = new java.net.URL("http://127.0.0.1:" + com.belbetro.jianduixiang.AppTestSupport.server().port()
                + link.substring(link.indexOf("/api.php/")));
        String html = new String(local.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // The page must show the name and the age text; the html is the failure message.
        assertTrue(html, html.contains("小美") && html.contains("26岁"));
    }
}
