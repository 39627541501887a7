/*
 * Checks the own-profile editor reached from home's mine tab. It covers nickname changes limited
 * to one a day, submitting the profile with its photos intact, picking a degree and an occupation
 * from the server's option lists, and choosing tags on the label screen. Each test logs a user in
 * through MineTestSupport.loginMe and opens home, either directly or through the splash screen. It
 * then taps the mine tab and its profile card, drives the editor, and reads results back from the
 * server's store by the user's uid.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.AppTestSupport.find;
import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.tap;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.WelcomeActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_Edit_Activity;
import com.belbetro.jianduixiang.activity.mine.Mine_Edit_LableActivity;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * From the mine tab to the profile editor; a new nickname, once a day; the profile submitted; a field picked from
 * the server's option lists; and the tags.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * Set only by the test that starts from the splash screen, so it stays null otherwise, hence
     * the null checks in tearDown.
     */
    private ActivityController<WelcomeActivity> welcome;
    private ActivityController<HomeActivity> home;
    private ActivityController<Mine_Edit_Activity> edit;

    @After
    public void tearDown() {
        // Destroyed in reverse order of opening: the editor, then home, then the splash screen.
        if (edit != null) edit.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        if (welcome != null) welcome.pause().stop().destroy();
    }

    /** Mine tab → 资料卡: the editor, opened with my profile as the server sends it. */
    Mine_Edit_Activity openEditor() {
        // The default path opens home with a plain intent and skips the splash screen.
        return openEditor(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    Mine_Edit_Activity openEditor(Intent toHome) {
        home = MineTestSupport.open(HomeActivity.class, toHome);
        // The tab button is home_tab_5, while editorFromMine looks up the fragment tagged
        // home_tab_4.
        tap(home.get().findViewById(R.id.home_tab_5));
        return editorFromMine();
    }

    /** Taps the mine tab's profile card; returns the editor it opens. */
    Mine_Edit_Activity editorFromMine() {
        View tab = home.get().getSupportFragmentManager().findFragmentByTag("home_tab_4").getView();
        tap(tab.findViewById(R.id.card_shiming_jump));
        Intent next = MineTestSupport.next(home.get());
        assertEquals(Mine_Edit_Activity.class.getName(), next.getComponent().getClassName());
        // This overwrites edit, so a test that opens the editor twice must destroy the first
        // editor itself, as the occupation test does.
        edit = MineTestSupport.open(Mine_Edit_Activity.class, next);
        return edit.get();
    }

    /**
     * Reads a top-level field of the user's server record, found by uid.
     */
    static String field(JsonObject u, String k) {
        return store(st -> Store.str(st.users.get(uid(u)), k));
    }

    /**
     * Like field, but reads inside the record's resources object.
     */
    static String resField(JsonObject u, String k) {
        return store(st -> Store.str(st.users.get(uid(u)).getAsJsonObject("resources"), k));
    }

    /**
     * Row 0 of the basic list is the nickname row; its dialog's ed_name input is filled and
     * button1 confirms.
     */
    void rename(Mine_Edit_Activity a, String name) {
        RecyclerView basic = a.findViewById(R.id.rv_jiben);
        MineTestSupport.row(basic, 0).findViewById(R.id.ll_item).performClick();
        Dialog d = MineTestSupport.dialog();
        ((EditText) d.findViewById(R.id.ed_name)).setText(name);
        d.findViewById(R.id.button1).performClick();
    }

    @Test
    public void newNicknameOnceADayAndProfileSubmitted() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        Mine_Edit_Activity a = openEditor();
        RecyclerView basic = a.findViewById(R.id.rv_jiben);
        assertEquals("昵称", ((TextView) MineTestSupport.row(basic, 0).findViewById(R.id.tv_title)).getText().toString());

        rename(a, "强哥");
        // Polls until the store shows the new name.
        await("renamed on the server", () -> field(me, "nack_name").equals("强哥"));

        // a second change the same day is refused on the device
        rename(a, "大强");
        // The toast is checked at once because the daily limit is enforced on the device.
        assertEquals("每天只能修改一次哦", ShadowToast.getTextOfLatestToast());
        // settle lets pending work run, so a request sent anyway would already have changed the
        // store before the next check.
        MineTestSupport.settle();
        assertEquals("强哥", field(me, "nack_name"));

        // 提交: the profile goes back as it was edited
        tap(a.findViewById(R.id.tv_tijiao));
        await("saved", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        // edit_time is set by the submit; only its presence is checked.
        assertFalse(resField(me, "edit_time").isEmpty());
        assertEquals("男", resField(me, "sex"));
        // This test never sets age or city, so these values come from the profile loginMe created,
        // and show that unedited fields are sent back.
        assertEquals("28", resField(me, "age"));
        assertEquals("北京", resField(me, "city"));
        // After a successful submit the editor finishes itself.
        await("editor closed", a::isFinishing);
    }

    @Test
    public void submittingTheProfileKeepsAllPhotos() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        // Two comma-separated paths are written straight into the store before the editor opens,
        // so the editor loads them from the server.
        String photos = "/Public/uploads/img/a1.jpg,/Public/uploads/img/a2.jpg";
        store(st -> {
            st.users.get(uid(me)).getAsJsonObject("resources").addProperty("imgs", photos);
            return null;
        });
        Mine_Edit_Activity a = openEditor();
        tap(a.findViewById(R.id.tv_tijiao));
        await("saved", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        // The exact string comes back, with both photos in the same order.
        assertEquals(photos, resField(me, "imgs"));
    }

    @Test
    public void degreePickedFromTheServersOptionsAfterTheAppStartIsSaved() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        // the app started as the user starts it: the splash screen logs in with the saved account and opens home
        welcome = MineTestSupport.open(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        Intent toHome = MineTestSupport.next(welcome.get());
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        Mine_Edit_Activity a = openEditor(toHome);

        RecyclerView basic = a.findViewById(R.id.rv_jiben);
        basic.scrollToPosition(5); // the list is 240dp high: the row comes into sight on the next layout pass
        // Idling the main looper runs that layout pass, so a holder exists at position 5.
        shadowOf(Looper.getMainLooper()).idle();
        View row = basic.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("学历", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.findViewById(R.id.ll_item).performClick();
        Dialog d = MineTestSupport.dialog();
        View picker = d.getWindow().getDecorView();
        // The wheel is the first visible NumberPicker under the dialog's decor view; hidden
        // pickers are skipped.
        NumberPicker wheel = (NumberPicker) find(picker, v -> v instanceof NumberPicker && v.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("高中及以下", "大专", "本科", "硕士", "博士"), Arrays.asList(wheel.getDisplayedValues()));
        // Index 2 of the five values is 本科.
        assertEquals(2, wheel.getValue()); // 本科 preselected
        // Index 3 is 硕士.
        wheel.setValue(3);
        // The confirm button is found by its text; performClick returns true only when a click
        // listener ran.
        assertTrue(find(picker, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("确定")).performClick());
        assertFalse(d.isShowing());
        assertEquals("硕士", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        tap(a.findViewById(R.id.tv_tijiao));
        await("saved", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", resField(me, "degree")); // the option's key
    }

    @Test
    public void occupationPickedFromTheServersListIsSaved() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        // occupationRow scrolls to row 6 and checks its title before returning the row.
        View row = occupationRow(openEditor());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_content)).getText().toString()); // none set yet
        row.findViewById(R.id.ll_item).performClick();
        ViewGroup jobs = MineTestSupport.dialog().findViewById(R.id.container);
        assertEquals(7, jobs.getChildCount()); // 学生 … 个体经营
        View teacher = find(jobs, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("教师"));
        // Picking a job saves it right away, without the 提交 button.
        teacher.performClick();
        await("saved", () -> field(me, "occupation").equals("教师"));
        // The locally held current user must also pick up the new occupation, not only the server.
        await("own profile reloaded", () -> "教师".equals(UserInfoHelper.getCurrentUser(edit.get()).getOccupation()));
        // the editor opened again shows it
        edit.pause().stop().destroy();
        assertEquals("教师", ((TextView) occupationRow(editorFromMine()).findViewById(R.id.tv_content)).getText().toString());
    }

    /**
     * Row 6 lies beyond the list's visible area, so it is scrolled to and the looper idled before
     * its holder is fetched; the title check catches rows that moved.
     */
    static View occupationRow(Mine_Edit_Activity a) {
        RecyclerView basic = a.findViewById(R.id.rv_jiben);
        basic.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        View row = basic.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("职业", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        return row;
    }

    @Test
    public void tagsPickedFromTheServersListShowInTheEditorAndAreSaved() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        Mine_Edit_Activity a = openEditor();
        // With no tags set yet, the add link is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_add_biaoqian).getVisibility());

        tap(a.findViewById(R.id.tv_add_biaoqian));
        Intent next = MineTestSupport.next(a);
        assertEquals(Mine_Edit_LableActivity.class.getName(), next.getComponent().getClassName());
        // The label screen gets its title through the "title" extra.
        assertEquals("标签", next.getStringExtra("title"));
        ActivityController<Mine_Edit_LableActivity> tags = MineTestSupport.open(Mine_Edit_LableActivity.class, next);
        GridView grid = tags.get().findViewById(R.id.grid_list);
        assertEquals(5, grid.getAdapter().getCount()); // the first group, 性格
        // getView builds a fresh row for position 1, so its click listener can be run without
        // laying out the grid.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_item).performClick(); // 开朗
        // The selection is held in the static list AppState.selectedLabels, which outlives the
        // label screen.
        assertEquals(1, AppState.selectedLabels.size());
        assertEquals("开朗", AppState.selectedLabels.get(0).getLabel());
        tags.pause().stop().destroy();

        // After the label screen is destroyed, settle lets the editor react: the add link is
        // hidden and the tag area is shown.
        MineTestSupport.settle();
        assertEquals(View.GONE, a.findViewById(R.id.tv_add_biaoqian).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_biaoqian).getVisibility());
        // The tags are saved as a JSON array of objects with id, img and label.
        await("saved on the server", () -> resField(me, "label_v1").equals("[{\"id\":\"2\",\"img\":\"\",\"label\":\"开朗\"}]"));
    }
}
