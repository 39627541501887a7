/*
 * Robolectric tests of the introduce-a-friend screens against the stub store. One test has a
 * member fill the publish form: an image, wheel pickers for sex, age and relation, text fields,
 * and a city chosen on the city list screen. It then checks the saved record through
 * share/share_list. The other lists another user's introduction and shows that viewing its WeChat
 * needs a key and spends one. A second look costs nothing. Each opened screen is kept in a field
 * so tearDown can destroy them, the last opened first.
 */
package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.AppTestSupport.find;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.as;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.await;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.click;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.home.Home_CityActivity;
import com.belbetro.jianduixiang.activity.shequ.Publish_GongXiang_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_JSDX_Activity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Introductions of single friends (介绍对象): the list, a friend's WeChat unlocked with a key, publishing one. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceFriendTest {
    private ActivityController<SheQu_JSDX_Activity> screen;
    /**
     * Any of these stays null when its test does not open it, and tearDown then skips it.
     */
    private ActivityController<?> home, form, cities;

    @After
    public void tearDown() {
        for (ActivityController<?> c : new ActivityController<?>[]{cities, form, screen, home})
            if (c != null) c.pause().stop().destroy();
    }

    /** Taps a picker row of the form and confirms the option at index in the wheel dialog it shows. */
    static void pick(View row, int index) {
        // Reset so getLatestDialog returns the dialog this tap shows, not one left from an earlier
        // pick.
        ShadowDialog.reset();
        click(row);
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(d.getWindow().getDecorView(), v -> v instanceof NumberPicker && v.getVisibility() == View.VISIBLE)).setValue(index);
        // The confirm button is found by its 确定 text within the dialog's views.
        click(find(d.getWindow().getDecorView(), v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())));
    }

    @Test
    public void memberPublishesAnIntroductionFilledInThroughTheForm() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        // The publishing user is made a member before any screen opens.
        ShequTestSupport.member(me);
        home = ShequTestSupport.open(HomeActivity.class, new Intent()); // the app's start loads the option lists
        // settle lets those option lists load before the form's pickers need them.
        ShequTestSupport.settle();
        screen = ShequTestSupport.open(SheQu_JSDX_Activity.class, new Intent());
        click(screen.get().findViewById(R.id.zh1_fabu));
        form = ShequTestSupport.open(Publish_GongXiang_Activity.class, ShequTestSupport.next(screen.get(), Publish_GongXiang_Activity.class));
        Publish_GongXiang_Activity a = (Publish_GongXiang_Activity) form.get();
        // The 发布 button is looked up among shown views by its text and kept for both submits.
        View submit = find(a.getWindow().getDecorView(), v -> v.isShown() && v instanceof TextView && "发布".contentEquals(((TextView) v).getText()));

        click(a.findViewById(R.id.gongxiang_image));
        ShequTestSupport.pickImage(a);
        pick(a.findViewById(R.id.ll_sex), 1);
        pick(a.findViewById(R.id.ll_age), 8);
        click(submit);
        // The toast asks for WeChat first, although relation, city, occupation and description are
        // still empty too.
        assertEquals("请填写Ta的微信", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.tv_weixin)).setText("wx_xiaoli");
        pick(a.findViewById(R.id.ll_nexus), 1);
        click(a.findViewById(R.id.ll_city));
        cities = ShequTestSupport.open(Home_CityActivity.class, ShequTestSupport.next(a, Home_CityActivity.class));
        RecyclerView list = cities.get().findViewById(R.id.recyclerView);
        // Waits for the full city list, more than 300 rows, before searching it.
        await("city list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 300);
        // Walks rows from the top until the form's city field is filled; tapping the 上海 title
        // writes it into the form and ends the loop, and rows without a title view are passed
        // over.
        for (int i = 0; ((TextView) a.findViewById(R.id.tv_city)).length() == 0; i++) {
            TextView title = row(list, i).findViewById(R.id.title);
            if (title != null && "上海".contentEquals(title.getText())) click(title);
        }
        ((EditText) a.findViewById(R.id.tv_zhiye)).setText("教师");
        ((EditText) a.findViewById(R.id.tv_shuoming)).setText("温柔爱笑，想找个踏实的人");
        click(submit);

        // Saving is asynchronous, so await polls until the success toast appears.
        await("introduction saved", () -> "已提交，审核通过后自动展示".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject mine = as(me, "share/share_list", "status", "1", "page", "1").getAsJsonArray().get(0).getAsJsonObject();
        // All seven fields are joined into one string so a mismatch shows them all; e.g. relation
        // index 1 arrives as 同事.
        assertEquals("女|26岁|同事|上海|教师|温柔爱笑，想找个踏实的人|wx_xiaoli", String.join("|", Store.str(mine, "sex"),
                Store.str(mine, "age"), Store.str(mine, "nexus"), Store.str(mine, "city"), Store.str(mine, "occupation"),
                Store.str(mine, "content"), Store.str(mine, "weixin")));
        // The picked image was uploaded, so the stored path lies under /Public/uploads/.
        assertTrue(Store.str(mine, "img").contains("/Public/uploads/"));
    }

    @Test
    public void listedIntroductionsWeChatCostsAKeyOnce() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        JsonObject her = ShequTestSupport.user("小美", "女", "上海");
        ShequTestSupport.member(her);
        // Her introduction is saved straight through the server, so the list has exactly one
        // entry.
        as(her, "share/save", "img", "/Public/uploads/img/s1.jpg", "sex", "女", "age", "26岁", "nexus", "同事",
                "city", "上海", "occupation", "教师", "content", "温柔爱笑，想找个踏实的人", "weixin", "wx_xiaoli");

        screen = ShequTestSupport.open(SheQu_JSDX_Activity.class, new Intent());
        RecyclerView list = screen.get().findViewById(R.id.recyclerview_nearby);
        await("introductions listed", () -> list.getAdapter().getItemCount() == 1);
        TextView who = row(list, 0).findViewById(R.id.tv_name);
        assertEquals("小美", who.getText().toString());
        assertEquals("温柔爱笑，想找个踏实的人", ((TextView) row(list, 0).findViewById(R.id.tv_content)).getText().toString());

        // no key: the WeChat stays hidden
        click(row(list, 0).findViewById(R.id.lianxifangshi));
        // A new account holds no key, so the tap shows this message instead of the WeChat.
        assertEquals("您的钥匙数量不足,无法查看微信", ShequTestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // one key opens it, and copying puts it on the clipboard; a second look costs nothing
        ShequTestSupport.store(st -> {
            // Gives me exactly one key by writing the store's user record directly.
            st.users.get(ShequTestSupport.uid(me)).addProperty("key", "1");
            return null;
        });
        // Reset so dialogMessage reads the dialog this tap opens.
        ShadowDialog.reset();
        click(row(list, 0).findViewById(R.id.lianxifangshi));
        assertEquals("wx_xiaoli", ShequTestSupport.dialogMessage());
        ShequTestSupport.dismissDialog();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Once the dialog is closed through dismissDialog, the WeChat id is on the clipboard.
        assertEquals("wx_xiaoli", cm.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowDialog.reset();
        click(row(list, 0).findViewById(R.id.lianxifangshi));
        assertEquals("wx_xiaoli", ShequTestSupport.dialogMessage());
        // The key count went from 1 to 0 over two looks, so only the first look spent a key.
        assertEquals("0", ShequTestSupport.store(st -> Store.str(st.users.get(ShequTestSupport.uid(me)), "key")));
    }
}
