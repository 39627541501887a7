/*
 * Tests the marriage wall reached from the square card on the home screen. Two women post entries
 * through the server, and the test checks that the wall opened for a man lists the newest first
 * with its view count, and that the invite row rejects an empty entry. It then goes through the
 * publish screen: an empty photo is refused, a picture is picked, and a non-member is sent to the
 * membership page. After the user becomes a member, the entry is checked on the server, and a
 * reopened wall passes the entry along for editing. open() records every controller so tearDown
 * destroys the screens newest first.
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

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_VIPActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_Publish_ZhengHunQiangActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_ZHQ_Activity;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.modeview.ZhengHunQiang;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The marriage wall: browse from the square (two entries and the card to put mine up), publish my entry (members only), see it as mine. */
@RunWith(RobolectricTestRunner.class)
public class MarriageWallTest {
    /**
     * Controllers in the order opened; index 0 is home and index 1 is the first wall, which the
     * test relies on.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = ShequTestSupport.open(c, intent);
        screens.add(controller);
        return controller.get();
    }

    /**
     * Keeps only the entry rows from the wall's item list, in their order, dropping other row
     * kinds such as the invite card.
     */
    static List<ZhengHunQiang> entries(SheQu_ZHQ_Activity a) {
        List<ViewItem> items = field(a, "items");
        List<ZhengHunQiang> out = new ArrayList<>();
        for (ViewItem i : items) if (i instanceof ZhengHunQiang) out.add((ZhengHunQiang) i);
        return out;
    }

    @Test
    public void browseThenPublishMyEntryAsAMember() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        JsonObject other = ShequTestSupport.user("小丽", "女", "杭州");
        ShequTestSupport.member(other);
        as(other, "Matrimonial/addMatrimonial", "content", "喜欢旅行和猫", "images", "/Public/uploads/img/z2.jpg", "contact", "wx_xiaoli");
        JsonObject her = ShequTestSupport.user("小美", "女", "上海");
        ShequTestSupport.member(her);
        // Posted last, so it is expected first on the wall.
        as(her, "Matrimonial/addMatrimonial", "content", "想找一个一起看海的人", "images", "/Public/uploads/img/z1.jpg", "contact", "wx_xiaomei");

        // the square's 征婚墙 card: the wall of women (the opposite sex) opens
        HomeActivity home = open(HomeActivity.class, new Intent());
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("home_tab_2");
        RecyclerView[] list = new RecyclerView[1];
        // the square loads when the main screen starts; the tab is tapped once it is in
        await("square loaded", () -> (list[0] = tab.getView().findViewById(R.id.xlb_nmb_listview)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 11);
        click(home.findViewById(R.id.home_tab_3));
        RecyclerView square = list[0];
        click(row(square, 1).findViewById(R.id.ctl_item));
        Intent intent = ShequTestSupport.next(home, SheQu_ZHQ_Activity.class);
        // The wall is opened for the opposite sex of the logged-in man.
        assertEquals("女", intent.getStringExtra("sex"));
        // "0" while the user has no entry; after publishing, the same card passes "1".
        assertEquals("0", intent.getStringExtra("params"));
        SheQu_ZHQ_Activity wall = open(SheQu_ZHQ_Activity.class, intent);
        ZhengHunQiang first = entries(wall).get(0);
        assertEquals("想找一个一起看海的人", first.getContent());
        assertEquals(uid(her), first.getUid());
        // The count is "1" because the wall was opened by this user only.
        assertEquals("1", first.getNum()); // seen once, by me
        // with two entries or more and none of mine, the wall's third row invites me to put mine up
        RecyclerView rows = wall.findViewById(R.id.recyclerview);
        // Row 2 is the invite card; clicking it with no entry content only toasts.
        click(row(rows, 2).findViewById(R.id.tv_shangqiang));
        assertEquals("介绍内容不能为空", ShadowToast.getTextOfLatestToast());

        // publish: a blank entry of mine, with a picture; not a member yet, so the membership page opens
        click(wall.findViewById(R.id.zh1_fabu));
        Intent edit = ShequTestSupport.next(wall, SheQu_Publish_ZhengHunQiangActivity.class);
        // "0" asks for a new entry; the edit case below passes "1".
        assertEquals("0", edit.getStringExtra("type"));
        SheQu_Publish_ZhengHunQiangActivity p = open(SheQu_Publish_ZhengHunQiangActivity.class, edit);
        ((EditText) p.findViewById(R.id.publish_edittext)).setText("92年，程序员，想认真谈一场恋爱");
        ((EditText) p.findViewById(R.id.tv_lianxi)).setText("wx_aqiang");
        // rightButtonText is the publish screen's send button; with no picture yet it only toasts.
        click(p.rightButtonText);
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        GridView grid = p.findViewById(R.id.zh_gallery);
        // Clicking the gallery's first cell starts the system picker, which pickImage then
        // answers.
        click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_image));
        ShequTestSupport.pickImage(p);
        // The adapter reaching 2 cells marks the uploaded picture as added.
        await("picture uploaded", () -> grid.getAdapter().getCount() == 2);
        click(p.rightButtonText);
        ShequTestSupport.next(p, Mine_VIPActivity.class);
        assertEquals("开通会员后才能发布征婚", ShadowToast.getTextOfLatestToast());

        // (the wall, left behind, would reload on the publish event and then scroll without end; it is closed here)
        ActivityController<?> wallScreen = screens.remove(1);
        wallScreen.pause().stop().destroy();
        ShequTestSupport.member(me);
        // The same publish screen is reused; the text and picture are still set.
        click(p.rightButtonText);
        await("published", p::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The server returns the user's single entry, which must match what was typed.
        JsonObject mine = as(me, "Matrimonial/myMatrimonial").getAsJsonObject();
        assertEquals("92年，程序员，想认真谈一场恋爱", mine.get("content").getAsString());
        assertEquals("wx_aqiang", mine.get("contact").getAsString());
        assertTrue(mine.get("images").getAsString().startsWith("/Public/uploads/"));
        // the wall, opened again, knows I have an entry: publishing now edits it
        click(row(square, 1).findViewById(R.id.ctl_item));
        Intent reopened = ShequTestSupport.next(home, SheQu_ZHQ_Activity.class);
        assertEquals("1", reopened.getStringExtra("params"));
        SheQu_ZHQ_Activity wall2 = open(SheQu_ZHQ_Activity.class, reopened);
        click(wall2.findViewById(R.id.zh1_fabu));
        Intent again = ShequTestSupport.next(wall2, SheQu_Publish_ZhengHunQiangActivity.class);
        assertEquals("1", again.getStringExtra("type"));
        // The existing entry travels as the serializable "zhq" extra, so the edit screen starts
        // from its contact.
        assertEquals("wx_aqiang", ((com.belbetro.jianduixiang.adapter.base.modeview.ZhengHunQiang) again.getSerializableExtra("zhq")).getContact());
    }
}
