/*
 * Follows one block from the profile menu to the blacklist screen and back. At each step it checks
 * the stub server's blacks list and the server's answer to the blocked user. blocked() looks for a
 * record from the first user to the second, so argument order matters. Both screens' controllers
 * are kept in fields for tearDown, which closes the profile screen first.
 */
package com.belbetro.jianduixiang.setting;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_DetailsUserActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_LaHeiActivity;
import com.belbetro.jianduixiang.mine.MineTestSupport;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Block a user from her profile page, see her in the blacklist, unblock her there. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
    private ActivityController<?> details, blacklist;

    @After
    public void tearDown() {
        if (details != null) details.pause().stop().destroy();
        if (blacklist != null) blacklist.pause().stop().destroy();
    }

    /**
     * True when some entry in st.blacks has a's uid as uid and b's uid as to_uid; a record of a
     * blocking b says nothing about b blocking a.
     */
    static boolean blocked(JsonObject a, JsonObject b) {
        return store(st -> st.blacks.stream().anyMatch(x -> Store.str(x, "uid").equals(uid(a)) && Store.str(x, "to_uid").equals(uid(b))));
    }

    @Test
    public void blockFromProfileThenUnblockInTheBlacklist() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        JsonObject her = MineTestSupport.other("小美", "女");

        // her page: menu → 拉黑 → confirm
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mine_DetailsUserActivity.class).putExtra("rid", uid(her));
        ActivityController<Mine_DetailsUserActivity> c = MineTestSupport.open(Mine_DetailsUserActivity.class, intent);
        details = c;
        Mine_DetailsUserActivity page = c.get();
        // The menu is tapped only after the profile's name has loaded from the server.
        await("profile shown", () -> ((TextView) page.findViewById(R.id.tv_name)).getText().toString().equals("小美"));
        tap(page.findViewById(R.id.iv_set));
        // The menu is a PopupWindow held in the activity's sharePopup field, so its item is
        // reached through the popup's content view.
        PopupWindow menu = MineTestSupport.field(page, "sharePopup");
        menu.getContentView().findViewById(R.id.lin_car_empty).performClick();
        Dialog confirm = MineTestSupport.dialog();
        confirm.findViewById(R.id.button2).performClick();
        await("blocked on the server", () -> blocked(me, her));
        // The profile screen finishes itself once the block is done.
        await("her page left", page::isFinishing);
        // she can no longer see my page
        try {
            MineTestSupport.as(her, "Resources/resources_view", "rid", uid(me));
            // An AssertionError is not an IllegalStateException, so it escapes the catch below and
            // fails the test if the call returns.
            throw new AssertionError("a blocked user saw the page");
        } catch (IllegalStateException expected) {
            // The server's refusal reaches the test as the exception's message.
            assertTrue(expected.getMessage().contains("对方已将你拉黑"));
        }

        // Settings → 黑名单 lists her
        ActivityController<Setting_LaHeiActivity> l = MineTestSupport.open(Setting_LaHeiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Setting_LaHeiActivity.class));
        blacklist = l;
        RecyclerView list = l.get().findViewById(R.id.recyclerview);
        await("blacklist loaded", () -> list.getAdapter().getItemCount() == 2); // her row and the footer
        TextView name = MineTestSupport.row(list, 0).findViewById(R.id.tv_name);
        assertEquals("小美", name.getText().toString());

        // 移除: gone from the list and from the server
        tap(MineTestSupport.row(list, 0).findViewById(R.id.huifu));
        // Unblocking drops her row and leaves only the footer.
        await("row removed", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(blocked(me, her));
        // No try here, so the test now fails if the server still refuses her.
        MineTestSupport.as(her, "Resources/resources_view", "rid", uid(me));
    }
}
