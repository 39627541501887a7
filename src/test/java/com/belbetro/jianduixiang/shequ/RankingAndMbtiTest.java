/*
 * Robolectric tests for two community screens, run against the stub server: the charm ranking by
 * sex, and the MBTI match cards. Each test first builds server state by calling endpoints as
 * chosen users: posts, likes and personality-test answers. It then opens a screen through open()
 * and reads private fields of the activity, its fragments and adapters by name through field.
 * Because the lists load asynchronously, every assertion on them waits in await first. Each opened
 * controller is kept in screens so tearDown can close it after the test, whatever the outcome.
 */
package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.shequ.ShequTestSupport.as;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.await;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.click;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.field;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.shequ.SheQu_MeiLiBang_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_XunYuanKa_Activity;
import com.belbetro.jianduixiang.adapter.PaiHangAdapter;
import com.belbetro.jianduixiang.entity.MeiLi;
import com.belbetro.jianduixiang.entity.MeiLiOther;
import com.belbetro.jianduixiang.entity.XunYuanKa;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The charm ranking by sex, and the MBTI match card: users matched by personality type. */
@RunWith(RobolectricTestRunner.class)
public class RankingAndMbtiTest {
    /**
     * Controllers of the screens opened through open(), in the order they were opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        // Walks from the last screen opened back to the first, taking each through pause, stop and
        // destroy.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        // The controller is recorded before its activity is returned, so tearDown still closes the
        // screen when a later assertion fails.
        ActivityController<T> controller = ShequTestSupport.open(c, intent);
        screens.add(controller);
        return controller.get();
    }

    /** u posts on the anonymous board; each of fans likes it. */
    static void liked(JsonObject u, JsonObject... fans) {
        as(u, "Community/public_community", "huati_id", "1", "content", "大家好", "city", "北京");
        String id = ShequTestSupport.store(st -> {
            // Scans the posts from the end, so the post u has just made is found rather than an
            // older one by the same user; with no post by u the id is null.
            for (int i = st.posts.size() - 1; i >= 0; i--)
                if (com.belbetro.jianduixiang.stubserver.Store.str(st.posts.get(i), "uid").equals(uid(u)))
                    return com.belbetro.jianduixiang.stubserver.Store.str(st.posts.get(i), "id");
            return null;
        });
        // One praise per fan: six fans give the post a count of 6, which charmRankingBySex
        // expects.
        for (JsonObject f : fans) as(f, "community/add_praise", "c_id", id);
    }

    @Test
    public void charmRankingBySex() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        JsonObject star = ShequTestSupport.user("人气王", "女", "北京");
        ShequTestSupport.user("小美", "女", "上海");
        ShequTestSupport.user("小丽", "女", "广州");
        JsonObject[] fans = new JsonObject[6];
        for (int i = 0; i < fans.length; i++) fans[i] = ShequTestSupport.user("粉丝" + i, "男", "北京");
        liked(star, fans);
        liked(me, star);

        SheQu_MeiLiBang_Activity a = open(SheQu_MeiLiBang_Activity.class, new Intent());
        List<Fragment> pages = field(a, "fragments");
        // Page 0 is taken as the women's list and page 1 as the men's list, as the assertions
        // below rely on.
        await("both lists", () -> field(pages.get(0), "rankData") != null && field(pages.get(1), "rankData") != null);

        // women: the most liked first, at the top of the page
        List<MeiLiOther> top = field(field(pages.get(0), "rankAdapter"), "topList");
        assertEquals(uid(star), top.get(0).getRid());
        assertEquals("6", top.get(0).getCount());
        // men: I am on it with my one like; the header shows my charm and (from the men's page) my place
        MeiLi men = field(pages.get(1), "rankData");
        assertEquals("1", men.getInfo().getCount());
        // The rank is 1-based, so place 1 is index 0 of the men's list.
        int place = Integer.parseInt(men.getInfo().getRank());
        assertTrue(place >= 1);
        List<MeiLiOther> all = new ArrayList<>(men.getList());
        assertEquals(uid(me), all.get(place - 1).getRid());
        assertEquals("1", ((TextView) a.findViewById(R.id.meili_love)).getText().toString());
        String shown = ((TextView) a.findViewById(R.id.meili_paiming)).getText().toString();
        // The header shows either the place, as 第N名, or 未上榜; both are accepted.
        assertTrue(shown, shown.equals("第" + place + "名") || shown.equals("未上榜"));

        // turned (the screen is made anew): the restored pages list the same sexes
        ActivityController<?> controller = screens.get(screens.size() - 1).recreate();
        List<Fragment> restored = new ArrayList<>(((SheQu_MeiLiBang_Activity) controller.get()).getSupportFragmentManager().getFragments());
        assertEquals(2, restored.size());
        await("both lists again", () -> field(restored.get(0), "rankData") != null && field(restored.get(1), "rankData") != null);
        List<String> tops = new ArrayList<>();
        for (Fragment f : restored) tops.add(((MeiLi) field(f, "rankData")).getList().get(0).getRid());
        // The two restored pages must have different leaders, one of them the star, so both sexes
        // are still listed, in either order.
        assertTrue(tops.toString(), tops.contains(uid(star)) && !tops.get(0).equals(tops.get(1)));
    }

    @Test
    public void aRankingOfFewerThanThreeFillsOnlyItsPlaces() {
        ShequTestSupport.loginMe("阿强", "男");
        JsonObject only = ShequTestSupport.user("独秀", "女", "北京");
        // only she has a finished profile among the women, for this test
        List<JsonObject> hidden = ShequTestSupport.store(st -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : st.users.values())
                if (u != st.users.get(uid(only)) && "1".equals(Store.str(u, "resources_status"))
                        && "女".equals(Store.str(u.getAsJsonObject("resources"), "sex"))) list.add(u);
            for (JsonObject u : list) u.addProperty("resources_status", "0");
            return list;
        });
        try {
            SheQu_MeiLiBang_Activity a = open(SheQu_MeiLiBang_Activity.class, new Intent());
            List<Fragment> pages = field(a, "fragments");
            await("women's list", () -> field(pages.get(0), "rankData") != null);
            // Waits for the list to reach the views before the name is read.
            ShequTestSupport.settle();
            View page = pages.get(0).getView();
            // With one woman ranked, the first slot holds her name and topList has exactly one
            // entry.
            assertEquals("独秀", ((TextView) page.findViewById(R.id.tv_name1)).getText().toString());
            assertEquals(1, ((List<?>) field(field(pages.get(0), "rankAdapter"), "topList")).size());
        } finally {
            ShequTestSupport.store(st -> {
                for (JsonObject u : hidden) u.addProperty("resources_status", "1");
                return null;
            });
        }
    }

    /** Answers the personality test (mbti/mbtiList, mbti/selected) with "a" except the given question ids. */
    static void takeTest(JsonObject u, int... bAnswers) {
        // The number of questions comes from the server, and the question ids run from 1 to n.
        int n = as(u, "mbti/mbtiList").getAsJsonArray().size();
        for (int q = 1; q <= n; q++) {
            String sel = "a";
            // Each id listed in bAnswers is answered "b"; ids outside 1..n have no effect.
            for (int b : bAnswers) if (b == q) sel = "b";
            as(u, "mbti/selected", "mid", String.valueOf(q), "selected", sel);
        }
    }

    static List<String> names(SheQu_XunYuanKa_Activity a) {
        List<XunYuanKa> items = field(a, "items");
        List<String> out = new ArrayList<>();
        for (XunYuanKa x : items) out.add(x.getUid());
        return out;
    }

    @Test
    public void mbtiCardsByType() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        takeTest(me); // every answer "a": the first letter of each pair
        // Fetches my profile again after the test and saves it as the login, so the app holds the
        // profile as it stands after the test.
        JsonObject fresh = AppTestSupport.call("userinfo/my", "ucode", me.get("ucode").getAsString()).getAsJsonObject();
        AppTestSupport.saveLogin(fresh, "pw123456");
        JsonObject same = ShequTestSupport.user("同型", "女", "北京");
        takeTest(same);
        JsonObject ideal = ShequTestSupport.user("合拍", "女", "北京");
        takeTest(ideal, 1, 2); // the other first letter: the type the test calls ideal for me
        JsonObject other = ShequTestSupport.user("互补", "女", "北京");
        takeTest(other, 1, 2, 7, 8); // first and last letters the other way: complementary
        JsonObject untested = ShequTestSupport.user("没测", "女", "北京");

        SheQu_XunYuanKa_Activity a = open(SheQu_XunYuanKa_Activity.class, new Intent());
        // Waits for the last answering user's card, because the cards load asynchronously.
        await("cards", () -> names(a).contains(uid(other)));
        // MBTI: every woman who took the test
        assertTrue(names(a).containsAll(List.of(uid(same), uid(ideal), uid(other))));
        // A user without answers must not get a card.
        assertFalse(names(a).contains(uid(untested)));

        LinearLayout tabs = a.findViewById(R.id.shuipinggundong);
        // Tab 1 is expected to show only the ideal type and tab 2 the complementary type, as the
        // awaits below check.
        click(tab(tabs, 1));
        await("合拍的人", () -> names(a).contains(uid(ideal)) && !names(a).contains(uid(same)));
        assertFalse(names(a).contains(uid(other)));
        click(tab(tabs, 2));
        await("互补吸引", () -> names(a).contains(uid(other)) && !names(a).contains(uid(ideal)));
    }

    static View tab(LinearLayout tabs, int i) {
        // The clickable view is the tv_content text inside child i of the tab row.
        return tabs.getChildAt(i).findViewById(R.id.tv_content);
    }
}
