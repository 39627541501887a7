/*
 * Last registration page: shows an example avatar for the chosen gender and submits every
 * collected form value once an avatar URL arrives. The button posts 点击 on TAG_CHUSHISHANGCHAUN, a
 * tag this fragment also subscribes to, and showAvatarFile ignores that value. Any other string
 * received there is treated as the image URL, stored under three form keys, and followed by
 * submitRegister. TAG_XINGBIECHULI3 resubmits the current form.
 */
package com.belbetro.jianduixiang.activity.login;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_register3)
public class Register_Fragment3 extends BaseFragment {

    @Subscriber(tag = "TAG_CHUSHISHANGCHAUN")
    private void showAvatarFile(final String url) {
        Log.e("chushi", "chushi2122222  url=" + url);
        // 点击 is the button's own request, received here too, so it is kept from being taken as a
        // URL.
        if (!url.equals("点击")) {
            AppState.formValues.put("default_img", url);
            AppState.formValues.put("imgs", url);
            AppState.formValues.put("head_img", url);
            hasAvatar = true;
            submitRegister(null);
        }
    }

    @Subscriber(tag = "TAG_XINGBIECHULI0")
    private void onGenderChanged(final int gender) {
        // 1 shows the female example and 2 the male one, matching Register_Fragment2, where 1 is
        // sent as 女; other values leave the image unchanged.
        switch (gender) {
            case 1: {
                avatarImage.setImageResource(R.mipmap.pic_eg_female);
                break;
            }
            case 2: {
                avatarImage.setImageResource(R.mipmap.pic_eg_male);
                break;
            }
        }
    }

    boolean hasAvatar = false;

    @Subscriber(tag = "TAG_XINGBIECHULI3")
    private void onRetry(final int v) {
        submitRegister(null);
    }

    @Event(R.id.bt_enter)
    private void onAvatarClick(final View v) {
        Log.e("chushi", "chushi  点击");
        EventBus.getDefault().post("点击", "TAG_CHUSHISHANGCHAUN");

    }

    /**
     * Gson serializes each form entry as an object with name and value fields.
     */
    class Root implements Serializable {
        String name;
        String value;
    }

    private void submitRegister(final View v) {
        if (v != null) {
            v.setEnabled(false);
        }
        // The whole form map becomes a list, so {age=30} is sent in jsontext as
        // [{"name":"age","value":"30"}].
        List<Root> roots = new ArrayList<>();
        Set<Map.Entry<String, String>> valueEntrySet = AppState.formValues.entrySet();
        for (Map.Entry<String, String> e : valueEntrySet) {
            Root root = new Root();
            root.name = e.getKey();
            root.value = e.getValue();
            roots.add(root);
        }
        String json = new Gson().toJson(roots);
        RequestParams params = new RequestParams();
        params.put("jsontext", json);
        params.put("ucode", getUcode());
        new HttpRequest(activity, "https://app.example/api.php/Resources/add_resources", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only a what of 0 counts as success. The nickname is then saved through UserApi,
                // and any exception it throws is printed rather than passed on.
                if (msg.what == 0) {
                    if (v != null) {
                        v.setEnabled(true);
                    }
                    try {
                        UserApi.editInfoThenRefresh(activity, "nack_name", AppState.formValues.get("nick_name"), "注册");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @ViewInject(R.id.iv_asdasd)
    private ImageView avatarImage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadData() {
    }
}
