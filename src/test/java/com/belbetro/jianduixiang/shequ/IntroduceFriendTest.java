package com.belbetro.jianduixiang.shequ;

import static com.belbetro.jianduixiang.shequ.ShequTestSupport.as;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.await;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.click;
import static com.belbetro.jianduixiang.shequ.ShequTestSupport.row;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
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

/** Job 32: introductions of single friends (介绍对象): the list, and a friend's WeChat unlocked with a key. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceFriendTest {
    private ActivityController<SheQu_JSDX_Activity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void listedIntroductionsWeChatCostsAKeyOnce() {
        JsonObject me = ShequTestSupport.loginMe("阿强", "男");
        JsonObject her = ShequTestSupport.user("小美", "女", "上海");
        ShequTestSupport.member(her);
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
        assertEquals("您的钥匙数量不足,无法查看微信", ShequTestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // one key opens it, and copying puts it on the clipboard; a second look costs nothing
        ShequTestSupport.store(st -> {
            st.users.get(ShequTestSupport.uid(me)).addProperty("key", "1");
            return null;
        });
        ShadowDialog.reset();
        click(row(list, 0).findViewById(R.id.lianxifangshi));
        assertEquals("wx_xiaoli", ShequTestSupport.dialogMessage());
        ShequTestSupport.dismissDialog();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx_xiaoli", cm.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowDialog.reset();
        click(row(list, 0).findViewById(R.id.lianxifangshi));
        assertEquals("wx_xiaoli", ShequTestSupport.dialogMessage());
        assertEquals("0", ShequTestSupport.store(st -> Store.str(st.users.get(ShequTestSupport.uid(me)), "key")));
    }
}
