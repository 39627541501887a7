/*
 * Runs two community scenarios against the stub server's Store, mixing screen actions with
 * requests sent directly as a given user. as(user, path, key, value…) returns the server's JSON,
 * and it throws IllegalStateException carrying the server's message when the server refuses. await
 * polls a condition while the app works. Each result is checked twice: on the rows the screens
 * show, and in the Store's posts through ShequTestSupport.store. Controllers are collected so
 * tearDown can end them newest first.
 */
package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.shequ.ShequTestSupport.as;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.await;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.click;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.row;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_DetailsUserActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_NMB_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_Publish_DongTaiActivity;
import com.belbetro.jianduixiang.entity.GossipBar;
import com.belbetro.jianduixiang.stubserver.Store;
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

/** The anonymous board (vote, read, like), publishing a post, deleting it from one's own profile. */
@RunWith(RobolectricTestRunner.class)
public class AnonymousBoardTest {
    /**
     * Same reverse-order teardown list as in the other screen tests.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    /** The board on topic id, opened as the square's topic row opens it. */
    SheQu_NMB_Activity openBoard(String id, String title) {
        // The extras carry the topic id, its title and an image path built from the id, so id "3"
        // gives "/Public/huati/3.jpg".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheQu_NMB_Activity.class);
        intent.putExtra("huatiid", id);
        intent.putExtra("huati_title", title);
        intent.putExtra("huati_img", "/Public/huati/" + id + ".jpg");
        ActivityController<SheQu_NMB_Activity> c = ShequTestSupport.open(SheQu_NMB_Activity.class, intent);
        screens.add(c);
        return c.get();
    }

    /**
     * The activity's private list is read by its field name, so renaming "gossipBars" breaks this
     * at run time rather than at compile time.
     */
    static List<GossipBar> posts(SheQu_NMB_Activity a) {
        return ShequTestSupport.field(a, "gossipBars");
    }

    @Test
    public void voteOnceThenReadAndLikeAPostOnce() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        JsonObject her = ShequTestSupport.user("小美", "女", "上海");
        // Her post is made before the board opens, so the first load already contains it.
        as(her, "Community/public_community", "huati_id", "3", "content", "周末一起去爬山吗", "city", "上海");

        SheQu_NMB_Activity a = openBoard("3", "婚后生活");
        RecyclerView list = a.findViewById(R.id.recyclerview_nearby);
        await("posts loaded", () -> posts(a).size() > 0);
        // her post is the newest on the topic
        GossipBar post = posts(a).get(0);
        assertEquals("周末一起去爬山吗", post.getContent().getContent());
        // Row 0 of the list is the vote header, so post 0 appears at row 1.
        View postRow = row(list, 1);
        assertEquals("周末一起去爬山吗", ((TextView) postRow.findViewById(R.id.love_content)).getText().toString());

        // the vote: two choices, not voted yet
        View header = row(list, 0);
        assertEquals("婚后愿意和父母同住吗？", ((TextView) header.findViewById(R.id.toupiao_title)).getText().toString());
        click(header.findViewById(R.id.radioBtn2));
        // counted once; the header then shows the shares and takes no other choice
        await("vote shown", () -> ((TextView) row(list, 0).findViewById(R.id.tv_male2)).getText().toString().startsWith("男:"));
        // The vote state is fetched as me; is_tou "2" records the second choice, matching
        // radioBtn2.
        JsonObject vote = as(me, "Community/anonymous", "sid", "3").getAsJsonObject();
        assertEquals("2", vote.get("is_tou").getAsString());
        // The header is looked up again because the adapter may have rebound it to a new view
        // after the vote.
        header = row(list, 0);
        assertEquals("男:" + vote.get("male2").getAsString() + "%", ((TextView) header.findViewById(R.id.tv_male2)).getText().toString());
        assertTrue(((RadioButton) header.findViewById(R.id.radioBtn2)).isChecked());
        assertFalse(header.findViewById(R.id.radioBtn1).isClickable());
        // voting again is refused by the server too
        try {
            // If the server accepts the second vote, the AssertionError is thrown, and the catch,
            // which takes only IllegalStateException, lets it fail the test.
            as(me, "Community/huati_toupiao", "sid", "3", "choice", "Choice1");
            throw new AssertionError("second vote accepted");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().contains("您已经投过票了"));
        }

        // a like counts once; the row tapped shows the new count
        View liked = row(list, 1);
        click(liked.findViewById(R.id.allprise));
        await("liked", () -> likers(post.getId()).contains(uid(me)));
        assertEquals("1", ((TextView) liked.findViewById(R.id.love_dianzan)).getText().toString());
        click(liked.findViewById(R.id.allprise));
        // The second tap is refused on the device with a toast.
        assertEquals("只能赞一次哟", ShadowToast.getTextOfLatestToast());
        // Settling lets any request sent by the second tap finish before the store is counted.
        ShequTestSupport.settle();
        assertEquals(1, likers(post.getId()).size());
    }

    @Test
    public void publishAPostThenDeleteItFromMyProfile() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        JsonObject her = ShequTestSupport.user("小美", "女", "上海");
        as(her, "Community/public_community", "huati_id", "1", "content", "异地三年了", "city", "上海");

        SheQu_NMB_Activity board = openBoard("1", "异地恋");
        await("posts loaded", () -> posts(board).size() > 0);
        // The release button starts the publish screen; next returns the intent the board started,
        // and it is opened by hand because Robolectric does not launch started activities.
        click(board.findViewById(R.id.nmb_release));
        Intent intent = ShequTestSupport.next(board, SheQu_Publish_DongTaiActivity.class);
        assertEquals("1", intent.getStringExtra("huati_id"));
        ActivityController<SheQu_Publish_DongTaiActivity> pc = ShequTestSupport.open(SheQu_Publish_DongTaiActivity.class, intent);
        screens.add(pc);
        SheQu_Publish_DongTaiActivity p = pc.get();

        // nothing written: refused on the screen
        click(p.rightButtonText);
        assertEquals("发表的内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.ed_pk)).setText("距离不是问题，见面才是");
        click(p.rightButtonText);
        // The publish screen finishes itself once the server accepts the post.
        await("published", () -> p.isFinishing());
        assertEquals("审核通过后自动发布", ShadowToast.getTextOfLatestToast());
        // the board reloads and shows it first
        await("board shows it", () -> !posts(board).isEmpty() && "距离不是问题，见面才是".equals(posts(board).get(0).getContent().getContent()));
        String mine = posts(board).get(0).getId();
        // my profile (mine tab → my card) lists my post with its delete button; a tap deletes it
        ActivityController<HomeActivity> home = ShequTestSupport.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        screens.add(home);
        click(home.get().findViewById(R.id.home_tab_5));
        click(home.get().findViewById(R.id.shouye_shiming));
        // My card on the mine tab starts the profile screen, which is opened from the intent it
        // was sent.
        ActivityController<Mine_DetailsUserActivity> dc = ShequTestSupport.open(Mine_DetailsUserActivity.class, ShequTestSupport.next(home.get(), Mine_DetailsUserActivity.class));
        screens.add(dc);
        RecyclerView list = dc.get().findViewById(R.id.detial_recyclerview);
        await("my topics", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("距离不是问题，见面才是", ((TextView) row(list, 0).findViewById(R.id.love_content)).getText().toString());
        click(row(list, 0).findViewById(R.id.tv_huati_delete));
        // Deleting the only topic hides the whole ll_user_huati section.
        await("deleted", () -> dc.get().findViewById(R.id.ll_user_huati).getVisibility() == View.GONE);
        // My post is gone from the store while hers remains, so the delete removed only the post
        // with that id.
        assertFalse(ShequTestSupport.store(st -> st.posts.stream().anyMatch(o -> Store.str(o, "id").equals(mine))));
        assertTrue(ShequTestSupport.store(st -> st.posts.stream().anyMatch(o -> Store.str(o, "uid").equals(uid(her)))));
    }

    /**
     * Gathers the uids in the "likers" array of the post with this id, giving an empty set when no
     * post has that id.
     */
    static java.util.Set<String> likers(String postId) {
        return ShequTestSupport.store(st -> {
            java.util.Set<String> out = new java.util.HashSet<>();
            for (JsonObject o : st.posts)
                if (Store.str(o, "id").equals(postId)) o.getAsJsonArray("likers").forEach(e -> out.add(e.getAsString()));
            return out;
        });
    }
}
