/*
 * Robolectric tests that likes and collections made by another user reach the author, through the
 * stub server and the app's screens. One test runs the real MessageService, binds it for the home
 * screen and waits for its chat login. It then checks that a like on the author's post lights the
 * community tab's red dot. The other test seeds a topic post and a singles post and has the other
 * user like and collect them. It reads the notices screen's pages through their private items
 * lists. tearDown stops the service and waits for its static login flag to drop.
 */
package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.AppTestSupport.pump;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.as;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.await;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.field;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.row;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_ZC_TongZhiActivity;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3_TZSC;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.MessageServiceManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Notices of likes on my topic posts and of collections of my singles posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityNoticesTest {
    /**
     * Set only by the notices test; each controller is destroyed in tearDown when present.
     */
    private ActivityController<SheQu_ZC_TongZhiActivity> controller;

    private ActivityController<HomeActivity> home;
    /**
     * Only the red-dot test creates the service; tearDown uses it being non-null to know the
     * service must be stopped.
     */
    private ServiceController<MessageService> service;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        if (service != null) {
            // Stopped through the manager before the controller is destroyed; pump waits up to
            // 3000 ms for isLoggedIn to clear, and the flag is then set false whatever happened.
            MessageServiceManager.getInstance().stopService(RuntimeEnvironment.getApplication());
            service.destroy();
            pump(() -> !MessageService.isLoggedIn, 3000);
            MessageService.isLoggedIn = false;
        }
    }

    @Test
    public void aLikeLightsTheCommunityTabsRedDot() {
        JsonObject me = ShequTestSupport.loginMe("小美", "女");
        JsonObject him = ShequTestSupport.user("阿强", "男", "北京");
        as(me, "Community/public_community", "content", "周末去爬山", "city", "北京");
        // The post just made is the last one in the store's posts list.
        String post = ShequTestSupport.store(st -> Store.str(st.posts.get(st.posts.size() - 1), "id"));
        // the chat service as the system runs it for the main screen, logged in on the chat socket
        Application app = RuntimeEnvironment.getApplication();
        // isLoggedIn is static, so it is cleared first; otherwise the wait below could pass on a
        // value left from an earlier test.
        MessageService.isLoggedIn = false;
        service = Robolectric.buildService(MessageService.class).create();
        // Robolectric binds nothing by itself; this hands the service's own binder to any
        // bindService call for MessageService, so the home screen binds the instance built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.get().onBind(new Intent(app, MessageService.class)));
        home = ShequTestSupport.open(HomeActivity.class, new Intent());
        await("chat service logged in", () -> MessageService.isLoggedIn);
        // Tapping home_tab_3 shows the fragment tagged home_tab_2, whose tv_point is the dot,
        // hidden before any like.
        ShequTestSupport.click(home.get().findViewById(R.id.home_tab_3));
        View dot = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_2").getView().findViewById(R.id.tv_point);
        assertEquals(View.GONE, dot.getVisibility());

        // The like is sent as the other user; the dot changes later, so await polls for it.
        as(him, "community/add_praise", "c_id", post);
        await("red dot", () -> dot.getVisibility() == View.VISIBLE);
    }

    /**
     * Keeps only the notice entries of a page's private items list, skipping any other ViewItem
     * kind it holds.
     */
    static List<TC_Item3_TZSC> notices(Fragment page) {
        List<ViewItem> items = field(page, "items");
        List<TC_Item3_TZSC> out = new ArrayList<>();
        for (ViewItem i : items) if (i instanceof TC_Item3_TZSC) out.add((TC_Item3_TZSC) i);
        return out;
    }

    @Test
    public void likesAndCollectionsReachTheAuthor() {
        JsonObject me = ShequTestSupport.loginMe("小美", "女");
        JsonObject him = ShequTestSupport.user("阿强", "男", "北京");
        as(me, "Community/public_community", "huati_id", "2", "content", "AA最公平", "city", "北京");
        as(me, "grass/add", "img", "/Public/uploads/img/n1.jpg", "label", "约会圣地", "text", "海边日落");
        // First post in the store whose uid is mine, which is the topic post made above; null if
        // there is none.
        String post = ShequTestSupport.store(st -> {
            for (JsonObject o : st.posts) if (Store.str(o, "uid").equals(uid(me))) return Store.str(o, "id");
            return null;
        });
        // The singles post's gid is taken from the first entry of my own grass/myGrass page 1.
        String gid = as(me, "grass/myGrass", "page", "1").getAsJsonArray().get(0).getAsJsonObject().get("gid").getAsString();
        as(him, "community/add_praise", "c_id", post);
        as(him, "grass/collect", "gid", gid);

        controller = ShequTestSupport.open(SheQu_ZC_TongZhiActivity.class, new Intent().putExtra("key", "0"));
        // The screen's private page list: index 0 holds like notices and index 1 collection
        // notices, as the checks below rely on.
        List<Fragment> pages = field(controller.get(), "fragments");

        // 点赞: he liked my topic post
        await("like notices", () -> !notices(pages.get(0)).isEmpty());
        TC_Item3_TZSC like = notices(pages.get(0)).get(0);
        assertEquals("阿强", like.getNack_name());
        assertEquals("AA最公平", like.getText());
        RecyclerView likes = pages.get(0).getView().findViewById(R.id.recyclerview);
        // The row's text must open with the phrase for a like on a topic post.
        assertTrue(((TextView) row(likes, 0).findViewById(R.id.tv_age)).getText().toString().startsWith("赞了你话题动态"));

        // 收藏: he collected my singles post
        await("collect notices", () -> !notices(pages.get(1)).isEmpty());
        TC_Item3_TZSC collect = notices(pages.get(1)).get(0);
        assertEquals("阿强", collect.getNack_name());
        assertEquals("海边日落", collect.getText());
        assertEquals(gid, collect.getGid());

        // taking the collection back takes the notice away
        as(him, "grass/collect", "gid", gid);
        // Collecting a second time withdraws the collection, and the server's collection notices
        // for me, page 1, are then empty.
        assertEquals(0, as(me, "grass/noticeCollect", "page", "1").getAsJsonArray().size());
    }
}
