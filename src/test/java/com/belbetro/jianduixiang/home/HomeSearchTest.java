/*
 * Searches users by nickname. It logs a man in, registers two women whose names start with a
 * random key and a third whose name holds only the key's digits, then opens home, taps the search
 * entry and submits the key padded with spaces. It expects exactly the two prefixed users, in
 * registration order, with their labelled nickname and region lines. So the padding must not stop
 * the match, and the third name must not match.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.home.Home_SearchActivity;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Searching users by nickname, from the home tab's 搜索 entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeTestSupport.PHONE)
public class HomeSearchTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        HomeTestSupport.close(screens);
    }

    @Test
    public void searchByNickname() {
        // Two characters then 0 to 999999 from the nanosecond clock, so runs are unlikely to share
        // a key.
        String key = "寻觅" + System.nanoTime() % 1000000;
        String city = HomeTestSupport.newCity();
        HomeTestSupport.loginMan(city);
        HomeTestSupport.woman(key + "甲", "25", "北京", "", "");
        HomeTestSupport.woman(key + "乙", "26", "上海", "", "");
        // substring(2) drops the two-character prefix, so for key 寻觅123 this name is 别人123, which
        // shares digits but not the whole key.
        HomeTestSupport.woman("别人" + key.substring(2), "26", "上海", "", "");
        ActivityController<HomeActivity> home = HomeTestSupport.openHome();
        screens.add(home);
        // tap waits 350 ms first, past the 300 ms window in which the bound handler ignores a
        // repeat tap.
        HomeTestSupport.tap(home.get().findViewById(R.id.tv_home_search));
        ActivityController<Home_SearchActivity> search = HomeTestSupport.open(home.get(), Home_SearchActivity.class);
        screens.add(search);

        ((EditText) search.get().findViewById(R.id.et_query)).setText(" " + key + " ");
        HomeTestSupport.tap(search.get().findViewById(R.id.tv_search));
        XRecyclerView list = search.get().findViewById(R.id.recyclerview_data);
        // Waits for exactly two rows with a name view; a third row would keep the await failing.
        await("results", () -> HomeTestSupport.texts(list, R.id.tv_name).size() == 2);
        // The order is the women's registration order, and each text carries the screen's label
        // before the value.
        assertEquals(List.of("昵称： " + key + "甲", "昵称： " + key + "乙"), HomeTestSupport.texts(list, R.id.tv_name));
        assertEquals(List.of("地区： 北京", "地区： 上海"), HomeTestSupport.texts(list, R.id.tv_address));
    }
}
