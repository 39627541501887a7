/*
 * An end-to-end Robolectric test of the marriage tree against the stub store. One user hangs a
 * note, and the logged-in user clears every other note so hers is the one picked. Opening it fails
 * as a non-member and succeeds as a member; the note then appears in "my notes". A new note
 * written on the note screen must then be findable by another member through onTree. Screens
 * opened through open() are kept in a list and destroyed in reverse order.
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
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_VIPActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_MyHeBao_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_YYSTC_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_YYS_Activity;
import com.belbetro.jianduixiang.entity.HeBao;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The marriage tree: pick and open someone's note (members), my notes, hang my own note. */
@RunWith(RobolectricTestRunner.class)
public class MarriageTreeTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        // Destroyed newest first, so each screen closes before the one that started it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = ShequTestSupport.open(c, intent);
        screens.add(controller);
        return controller.get();
    }

    @Test
    public void pickAndOpenANoteThenHangMyOwn() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        JsonObject her = ShequTestSupport.user("小美", "女", "上海");
        ShequTestSupport.member(her);
        // The nanoTime suffix makes this note's text distinct from notes hung on other runs
        // against the same store.
        String note = "愿有人陪你看细水长流" + System.nanoTime() % 1000;
        assertEquals("1", as(her, "Loves/add_loves", "content", note, "type", "1", "status", "1").getAsString());
        // only her note is on the tree for me: any others were opened already
        ShequTestSupport.member(me);
        // Each note picked that is not hers is saved as opened, so the next pick returns another
        // one. The loop stops when her note comes up, after 50 rounds, or when the reply is not a
        // JSON object, which makes Gson's getAsJsonObject throw IllegalStateException.
        for (int i = 0; i < 50; i++) {
            try {
                JsonObject n = as(me, "loves/look_loves", "city", "").getAsJsonObject();
                if (n.get("content").getAsString().equals(note)) break;
                as(me, "loves/save_loves", "sid", n.get("id").getAsString());
            } catch (IllegalStateException none) {
                break;
            }
        }
        // The picks above ran as a member. Setting vipdengji to 0 in the store makes the screen
        // treat me as a non-member for the first open attempt.
        ShequTestSupport.store(st -> {
            st.users.get(uid(me)).addProperty("vipdengji", 0);
            return null;
        });

        SheQu_YYS_Activity tree = open(SheQu_YYS_Activity.class, new Intent());
        click(tree.findViewById(R.id.bag4));
        Dialog[] d = new Dialog[1];
        // A one-element array lets the polling lambda hand the found dialog back to the test.
        await("a note picked", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].findViewById(R.id.tv_dakai) != null);
        TextView text = d[0].findViewById(R.id.love_content);
        View chat = d[0].findViewById(R.id.tv_liaotian);
        // the note and the chat button stay hidden until the bag is opened
        assertFalse(text.isShown());
        assertFalse(chat.isShown());
        // the bag opens once its entrance animation has run out; not a member: the membership page opens instead
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(d[0].findViewById(R.id.tv_dakai));
        ShequTestSupport.next(tree, Mine_VIPActivity.class);
        assertEquals("开通会员即可拆开荷包", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isShown());

        // Membership is restored, and the same dialog's open button now reveals the note and the
        // chat button.
        ShequTestSupport.member(me);
        click(d[0].findViewById(R.id.tv_dakai));
        await("opened", text::isShown);
        assertEquals(note, text.getText().toString());
        assertTrue(chat.isShown());

        // my notes: the one I opened
        click(tree.findViewById(R.id.ib_hebao));
        SheQu_MyHeBao_Activity mine = open(SheQu_MyHeBao_Activity.class, ShequTestSupport.next(tree, SheQu_MyHeBao_Activity.class));
        // Reads the screen's heBaoList and waits for it to fill, so the opened note shows with her
        // uid.
        List<HeBao> opened = field(mine, "heBaoList");
        await("my notes", () -> !opened.isEmpty());
        assertEquals(note, opened.get(0).getContent());
        assertEquals(uid(her), opened.get(0).getUid());

        // hang my own note: written on the note screen, sent back to the tree, kept by the server
        click(tree.findViewById(R.id.iv_shenmeb));
        SheQu_YYSTC_Activity write = open(SheQu_YYSTC_Activity.class, ShequTestSupport.next(tree, SheQu_YYSTC_Activity.class));
        // a voice take given up for text: its ✓ goes with it and is not there when the recorder is shown again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View toggle = write.findViewById(R.id.ll_voice_text);
        click(toggle);
        ShequTestSupport.settle();
        // Two taps on the record button finish a take and show the submit ✓.
        View record = write.findViewById(R.id.tv_voice_end), submit = write.findViewById(R.id.iv_tijiao);
        click(record);
        ShequTestSupport.settle();
        click(record);
        assertTrue(submit.isShown());
        // Toggling to text and back to voice discards the take: the record button returns and the
        // ✓ stays hidden.
        click(toggle);
        click(toggle);
        assertTrue(record.isShown());
        assertFalse(submit.isShown());
        click(toggle);
        // Sending from the text mode with no content shows the "请输入内容" toast and keeps the screen
        // open.
        click(write.findViewById(R.id.send));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.henao_content)).setText("希望遇见一个爱笑的你");
        click(write.findViewById(R.id.send));
        assertTrue(write.isFinishing());
        ShequTestSupport.settle();
        assertTrue(onTree(me, "希望遇见一个爱笑的你"));
    }

    /** Whether another member, picking notes off the tree until none is left, finds this one by u. */
    static boolean onTree(JsonObject u, String content) {
        JsonObject viewer = ShequTestSupport.user("路人", "女", "广州");
        ShequTestSupport.member(viewer);
        while (true) {
            JsonObject n;
            try {
                n = as(viewer, "loves/look_loves", "city", "").getAsJsonObject();
            } catch (IllegalStateException none) {
                return false;
            }
            if (n.get("uid").getAsString().equals(uid(u)) && n.get("content").getAsString().equals(content)) return true;
            as(viewer, "loves/save_loves", "sid", n.get("id").getAsString());
        }
    }
}
