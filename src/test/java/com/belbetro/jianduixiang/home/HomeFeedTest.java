/*
 * Walks a male user's home feed: it pages through twelve women in a new city, likes one card and
 * starts a chat from it. cards and footer read the BaseRecyclerAdapter's items directly. cards
 * keeps only TC_Item3 entries and so skips the header and footer, and footer casts the last item
 * to FootBean. Server-side checks and edits go through HomeTestSupport.store, which also gives the
 * user the fields needed before a chat.
 */
package com.belbetro.jianduixiang.home;

import static com.belbetro.jianduixiang.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.FootBean;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab's feed of singles, page by page; like and chat from a card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeTestSupport.PHONE)
public class HomeFeedTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        HomeTestSupport.close(screens);
    }

    static List<TC_Item3> cards(RecyclerView list) {
        List<TC_Item3> out = new ArrayList<>();
        BaseRecyclerAdapter<?> a = (BaseRecyclerAdapter<?>) list.getAdapter();
        // Filtering by type skips the header and footer items, so index 0 is the first card.
        for (int i = 0; i < a.getItemCount(); i++) if (a.getItem(i) instanceof TC_Item3) out.add((TC_Item3) a.getItem(i));
        return out;
    }

    static String footer(RecyclerView list) {
        BaseRecyclerAdapter<?> a = (BaseRecyclerAdapter<?>) list.getAdapter();
        // The cast assumes the footer is the last item; if it is not there, the cast throws
        // ClassCastException.
        return ((FootBean) a.getItem(a.getItemCount() - 1)).getText();
    }

    @Test
    public void browsePagesThenLikeAndChat() {
        String city = HomeTestSupport.newCity();
        JsonObject me = HomeTestSupport.loginMan(city);
        // Ages run from 21 to 32, so the newest card, number 12, is 32, and that is the age the
        // detail text checks.
        for (int i = 1; i <= 12; i++) HomeTestSupport.woman("女士" + i, "" + (20 + i), city, "30.0", "120.0");
        HomeTestSupport.user("sex", "男", "age", "30", "nick_name", "男士", "city", city); // same sex: not shown
        String uid = me.get("uid").getAsString();

        Fragment tab = HomeTestSupport.openFeed(screens, city);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview_nearby);
        // page 1: ten cards, newest first, between the header and the "loading" footer
        assertEquals(10, cards(list).size());
        assertEquals("女士12", cards(list).get(0).getNack_name());
        // Row 1 is the first card because the header takes row 0.
        String detail = ((android.widget.TextView) HomeTestSupport.row(list, 1).findViewById(R.id.shouye_detial)).getText().toString();
        assertTrue(detail, detail.startsWith("32岁·" + city)); // no degree given: left out with its dot
        assertEquals("加载中……", footer(list));

        // scrolling to the end brings page 2 with the last two
        HomeTestSupport.row(list, list.getAdapter().getItemCount() - 1);
        await("second page", () -> cards(list).size() == 12);
        // Index 11 is the oldest, number 1. The empty footer text means no further pages.
        assertEquals("女士1", cards(list).get(11).getNack_name());
        assertEquals("", footer(list));

        // like the first card: the server keeps it, the card shows it
        TC_Item3 first = cards(list).get(0);
        HomeTestSupport.row(list, 1).findViewById(R.id.shouye_dianzan).performClick();
        // The awaited flag is on the TC_Item3 captured before the tap, so the card item must be
        // updated in place.
        await("liked", () -> "1".equals(first.getIs_like()));
        assertEquals("好感已发出，期待ta回复吧", ShadowToast.getTextOfLatestToast());
        // The like must pair the user's uid with the card's uid and carry type "1".
        assertTrue(HomeTestSupport.store(st -> st.likes.stream().anyMatch(l -> Store.str(l, "uid").equals(uid)
                && Store.str(l, "to_uid").equals(first.getUid()) && Store.str(l, "type").equals("1"))));

        // chat from the card (a verified user with a photo may start chats): the chat screen opens with her
        HomeTestSupport.store(st -> {
            // The stub record is edited directly; the lambda returns null only because store
            // expects a result.
            st.users.get(uid).addProperty("sfrz", "1");
            st.users.get(uid).addProperty("head_img", "/Public/uploads/img/me.jpg");
            return null;
        });
        HomeTestSupport.row(list, 1).findViewById(R.id.shouye_liaotian).performClick();
        Intent[] next = new Intent[1];
        // Each poll takes the next started activity, so any other activity started first is
        // skipped until ChatBoardActivity shows up.
        await("chat opened", () -> (next[0] = shadowOf(tab.getActivity()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ChatBoardActivity.class.getName()));
        assertEquals(first.getUid(), ((ChatMessage) next[0].getSerializableExtra("obj_send")).getTo_uid());
    }
}
