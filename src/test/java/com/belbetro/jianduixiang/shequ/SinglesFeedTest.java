/*
 * Robolectric tests drive the community feed screens against the stub server behind
 * ShequTestSupport. Data is seeded through server calls, screens are opened and clicked, and
 * results are checked in two places: in the adapters' item lists, read with field, and on the
 * server. Replies arrive asynchronously, so those checks poll with await. Each activity opened
 * through open is recorded so that tearDown can destroy it.
 */
package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.shequ.ShequTestSupport.as;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.await;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.click;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.field;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.row;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.shequ.Home_SheQu_Fragment2;
import com.belbetro.jianduixiang.activity.shequ.SheQu_Publish_ZhongCaoActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_ZC_ShouCangActivity;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3_DSZC;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3_ZC;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The singles feed (browse by label, collect, publish with pictures) and my posts / collections. */
@RunWith(RobolectricTestRunner.class)
public class SinglesFeedTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        // Goes from the last-opened screen to the first, so a screen opened from another is torn
        // down before the one beneath it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        // The controller is recorded before the activity is used, so tearDown destroys it even if
        // the test fails later.
        ActivityController<T> controller = ShequTestSupport.open(c, intent);
        screens.add(controller);
        return controller.get();
    }

    /** Rows of one kind in a BaseRecyclerAdapter list. */
    static <T> List<T> rows(List<ViewItem> items, Class<T> kind) {
        // Keeps the instances of kind in list order: for [x, a, b] where only a and b are of kind,
        // the result is [a, b]. A new list is built on each call, so polling it sees rows added
        // since.
        List<T> out = new ArrayList<>();
        for (ViewItem i : items) if (kind.isInstance(i)) out.add(kind.cast(i));
        return out;
    }

    /**
     * Another user's labelled post must appear on the all-labels page and alone on its label's
     * tab. Collecting it must raise the count to 1 and list it, matched by gid, in my collections.
     */
    @Test
    public void browseByLabelCollectThenFindItInMyCollections() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        JsonObject her = ShequTestSupport.user("小美", "女", "上海");
        String label = "旅行日记"; // one of the server's grass labels (Resources/resourcesfield), which home loads
        // Seeded on the server as the other user, with two picture paths joined by a comma.
        as(her, "grass/add", "img", "/Public/uploads/img/g1.jpg,/Public/uploads/img/g2.jpg", "label", label, "text", "第一次约会穿这身");

        HomeActivity home = open(HomeActivity.class, new Intent());
        // The third bottom tab shows the fragment tagged home_tab_2; radio_bt2 then switches it to
        // the feed kept in its sheQu_Fragment2 field.
        click(home.findViewById(R.id.home_tab_3));
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("home_tab_2");
        click(tab.getView().findViewById(R.id.radio_bt2));
        Home_SheQu_Fragment2 feed = field(tab, "sheQu_Fragment2");
        // the label tabs come first, then page 1 (推荐: every label)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The adapter's live list, read by reference, so the awaits below see rows added when
        // replies arrive.
        List<ViewItem> items = field(feed, "items");
        await("feed loaded", () -> !rows(items, TC_Item3_ZC.class).isEmpty());
        assertEquals("第一次约会穿这身", rows(items, TC_Item3_ZC.class).get(0).getText());
        LinearLayout labels = feed.getView().findViewById(R.id.shuipinggundong);
        assertEquals("推荐", ((TextView) labels.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        // her label's tab: only posts with that label
        for (int i = 0; i < labels.getChildCount(); i++) {
            // Children without a tv_content view give null and are skipped.
            TextView t = labels.getChildAt(i).findViewById(R.id.tv_content);
            if (t != null && t.getText().toString().equals(label)) click(t);
        }
        // Only the seeded post carries this label.
        await("label page", () -> rows(items, TC_Item3_ZC.class).size() == 1);
        RecyclerView list = feed.getView().findViewById(R.id.recyclerview);
        View post = row(list, 0);
        assertEquals("0人收藏", ((TextView) post.findViewById(R.id.tv_shoucangcount)).getText().toString());

        // collect it: the count and the collectors' pictures come back from the server
        click(post.findViewById(R.id.ll_choucang));
        // Polls the row view captured above, so the new count must be written into that same view.
        await("collected", () -> "1人收藏".equals(((TextView) post.findViewById(R.id.tv_shoucangcount)).getText().toString()));
        TC_Item3_ZC item = rows(items, TC_Item3_ZC.class).get(0);
        assertEquals("1", item.getIs_collect());
        // The path is built from the collector's uid: uid 7 gives /Public/uploads/img/7.jpg.
        assertEquals("/Public/uploads/img/" + uid(me) + ".jpg", item.getCollect_img());

        // 收藏 on the community tab: my collections list it
        click(tab.getView().findViewById(R.id.lin_shoucang));
        // Robolectric does not launch started activities, so the intent that home fired is opened
        // here by hand.
        Intent mine = ShequTestSupport.next(home, SheQu_ZC_ShouCangActivity.class);
        SheQu_ZC_ShouCangActivity shelf = open(SheQu_ZC_ShouCangActivity.class, mine);
        List<Fragment> pages = field(shelf, "fragments");
        // Page 1 holds collections and page 0 holds my posts. Rows here are TC_Item3_DSZC, not the
        // feed's TC_Item3_ZC.
        List<ViewItem> collected = field(pages.get(1), "items");
        await("my collections", () -> !rows(collected, TC_Item3_DSZC.class).isEmpty());
        assertEquals(item.getGid(), rows(collected, TC_Item3_DSZC.class).get(0).getGid());
    }

    /**
     * The picture is checked before the label. The post then shows in my posts with the chosen
     * label and the uploaded url, and deleting it there empties it on the server.
     */
    @Test
    public void publishWithAPictureThenDeleteItFromMyPosts() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        // The tap below picks index 1, the second of these labels.
        ShequTestSupport.grassLabels("约会穿搭", "约会圣地");

        SheQu_Publish_ZhongCaoActivity p = open(SheQu_Publish_ZhongCaoActivity.class, new Intent());
        ((EditText) p.findViewById(R.id.et_content)).setText("周末去看海");
        click(p.findViewById(R.id.publish_zhongcao2));
        // Text without a picture stops at the picture check.
        assertEquals("种草图片内容不能为空", ShadowToast.getTextOfLatestToast());

        // the add cell opens the photo picker; one picture comes back
        GridView grid = p.findViewById(R.id.gallery);
        // Cell 0 is the add cell; a fresh view of it is built from the adapter and its image is
        // clicked.
        click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_image));
        ShequTestSupport.pickImage(p);
        // One picked picture plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        click(p.findViewById(R.id.publish_zhongcao2));
        assertEquals("种草标签内容不能为空", ShadowToast.getTextOfLatestToast());
        LinearLayout tags = p.findViewById(R.id.shuipinggundong);
        click(tags.getChildAt(1).findViewById(R.id.tv_content));
        click(p.findViewById(R.id.publish_zhongcao2));
        // Finishing marks a successful publish.
        await("published", p::isFinishing);
        assertEquals("审核通过后自动发布", ShadowToast.getTextOfLatestToast());

        // my posts: the picture the app uploaded, the label chosen; then deleted
        SheQu_ZC_ShouCangActivity shelf = open(SheQu_ZC_ShouCangActivity.class, new Intent().putExtra("key", "0"));
        List<Fragment> pages = field(shelf, "fragments");
        List<ViewItem> posts = field(pages.get(0), "items");
        await("my posts", () -> rows(posts, TC_Item3_DSZC.class).size() == 1);
        TC_Item3_DSZC mine = rows(posts, TC_Item3_DSZC.class).get(0);
        assertEquals("周末去看海", mine.getText());
        assertEquals("约会圣地", mine.getLabel());
        // The newest upload the server recorded. Matching it shows the app uploaded the picked
        // picture and posted the url it got back.
        String uploaded = ShequTestSupport.store(st -> Store.str(st.uploads.get(st.uploads.size() - 1), "url"));
        assertEquals(uploaded, mine.getImg());
        assertTrue(ShequTestSupport.store(st -> st.files.containsKey(uploaded)));

        RecyclerView list = pages.get(0).getView().findViewById(R.id.recyclerview);
        // iv_shanchu deletes the post.
        click(row(list, 0).findViewById(R.id.iv_shanchu));
        await("deleted", () -> rows(posts, TC_Item3_DSZC.class).isEmpty());
        // Checked on the server too.
        assertEquals(0, as(me, "grass/myGrass", "page", "1").getAsJsonArray().size());
    }

    /**
     * Labels seeded after the publish screen opens must still show there without reopening the
     * screen.
     */
    @Test
    public void publishScreenOpenedBeforeTheLabelsArriveShowsThemOnceLoaded() {
        ShequTestSupport.loginMe("阿强", "男");
        com.belbetro.jianduixiang.utils.AppState.saixuan.setGrass_label(null); // home has not loaded the labels yet

        SheQu_Publish_ZhongCaoActivity p = open(SheQu_Publish_ZhongCaoActivity.class, new Intent());
        LinearLayout tags = p.findViewById(R.id.shuipinggundong);
        assertEquals(0, tags.getChildCount());
        ShequTestSupport.grassLabels("约会穿搭", "约会圣地");
        // Advances the main looper's clock three seconds, running the tasks due by then; the
        // labels must show within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, tags.getChildCount());
    }
}
