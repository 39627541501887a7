/*
 * Robolectric tests of the community square page inside the home screen, served by the stub store.
 * openSquare opens the home screen, waits until the square's list holds its eleven rows, and only
 * then taps the tab. The tests then read rows at fixed positions. The first test checks the wall
 * count and a topic's participants, the publish dialog the tab's first showing starts, and the
 * screens opened by a topic and by the random-user card. The second follows the first banner to a
 * partner screen and its copy button. tearDown destroys the partner screen before the home screen.
 */
package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.shequ.ShequTestSupport.await;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.click;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_DetailsUserActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_MSR_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_NMB_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_Public_DialogActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.simple.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The community square (banners, entry cards, topics, random user) and a partner banner. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySquareTest {
    private ActivityController<HomeActivity> home;
    private ActivityController<SheQu_MSR_Activity> promo;

    @After
    public void tearDown() {
        if (promo != null) promo.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
    }

    /**
     * The main screen on the community tab; returns the square's list. The square loads its page when the main
     * screen starts, while its tab is still hidden; the tab is tapped once the page is in, as a user would.
     */
    RecyclerView openSquare() {
        home = ShequTestSupport.open(HomeActivity.class, new Intent());
        Fragment tab = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_2");
        // A one-element array lets the await lambda keep the list it found, since a lambda can
        // only change the contents of an effectively final variable.
        RecyclerView[] list = new RecyclerView[1];
        // banner, four entry cards, the wall and ranking cards, the topics heading, three topics
        await("square loaded", () -> (list[0] = tab.getView().findViewById(R.id.xlb_nmb_listview)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 11);
        // Tapped only after loading, so the page is known to have filled while hidden.
        click(home.get().findViewById(R.id.home_tab_3));
        return list[0];
    }

    @Test
    public void squareShowsEntriesTopicsAndOpensARandomUser() {
        ShequTestSupport.loginMe("阿强", "男");
        JsonObject her = ShequTestSupport.user("小美", "女", "上海");
        // Her vote on topic 2 gives that topic at least one participant, which row 9's count must
        // reflect.
        ShequTestSupport.as(her, "Community/huati_toupiao", "sid", "2", "choice", "Choice1");

        RecyclerView list = openSquare();
        // the marriage-wall card tells how many are on the wall
        assertTrue(text(row(list, 1), R.id.frjz_content).matches("\\d+位单身正在征婚"));
        // the topics of the anonymous board, with how many took part (she voted on the second)
        assertEquals("# 第一次约会", text(row(list, 9), R.id.nmb_content_title));
        String joined = text(row(list, 9), R.id.nmb_content_num);
        // The count is parsed from text such as 5人参与 and must be at least 1 because of her vote;
        // the text itself is the failure message.
        assertTrue(joined, joined.matches("\\d+人参与") && Integer.parseInt(joined.replace("人参与", "")) >= 1);

        // the tab's first showing brings up the publish dialog with the topics to choose from, once per user
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent dialog = ShequTestSupport.next(home.get(), SheQu_Public_DialogActivity.class);
        assertEquals(3, ((List<?>) dialog.getSerializableExtra("nmb_list")).size());
        EventBus.getDefault().post("", "TAG_FAXIANTANCHUANG");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the TAG_FAXIANTANCHUANG event and another second of idling, nothing new has
        // started, so the dialog does not come a second time.
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // a topic opens the anonymous board on it
        click(row(list, 9).findViewById(R.id.nmb_content_item));
        Intent board = ShequTestSupport.next(home.get(), SheQu_NMB_Activity.class);
        // Row 9 carries topic id 2, the one she voted on.
        assertEquals("2", board.getStringExtra("huatiid"));

        // 在线捡: a random woman's profile opens
        click(row(list, 4).findViewById(R.id.ctl_item));
        Intent details = ShequTestSupport.next(home.get(), Mine_DetailsUserActivity.class);
        String rid = details.getStringExtra("rid");
        // The random pick is checked in the store: the user behind rid must have sex 女 in
        // resources, while the logged-in user is a man.
        assertEquals("女", ShequTestSupport.store(st -> Store.str(st.users.get(rid).getAsJsonObject("resources"), "sex")));
    }

    @Test
    public void partnerBannerOpensItsPageAndCopiesTheName() {
        ShequTestSupport.loginMe("阿强", "男");
        RecyclerView list = openSquare();

        // the first banner (type 1) names its screen; tapping it opens that screen with the banner
        ViewPager pager = row(list, 0).findViewById(R.id.banner).findViewById(R.id.viewPager);
        // The first banner page is built directly through the adapter into a throwaway
        // FrameLayout, giving a view whose img can be tapped.
        View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(home.get()), 0);
        click(page.findViewById(R.id.img));
        Intent intent = ShequTestSupport.next(home.get(), SheQu_MSR_Activity.class);
        promo = ShequTestSupport.open(SheQu_MSR_Activity.class, intent);

        click(promo.get().findViewById(R.id.btn_copy));
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button put the banner's name on the system clipboard, read back here.
        assertEquals("美食日记", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    static String text(View row, int id) {
        // Fails with an exception when the row has no view with this id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
