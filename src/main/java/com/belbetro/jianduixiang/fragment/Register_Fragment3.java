/*
 * A registration screen. Tapping the avatar posts "1" on the TAG_TOUXIANGXUANZE bus tag, and a
 * subscriber on that same tag shows the new image once a path string arrives. Tapping submit turns
 * each entry of AppConfig.resourceMap into a name/value pair and sends them as a JSON array, with
 * the user's ucode, to the add_resources endpoint. On success it saves city and nick name locally,
 * sets the shared user's resources_status to "1", and posts the chosen sex and the number 5 on two
 * other tags.
 */
package com.belbetro.jianduixiang.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_register3)
public class Register_Fragment3 extends BaseFragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 选择头像
     *
     * @param view
     */
    @Event(value = R.id.touxiang)
    private void chooseAvatar(View view) {
        // Posts "1", not a path; this fragment's own subscriber ignores "1", so only other
        // subscribers to this tag can react to it.
        EventBus.getDefault().post("1", "TAG_TOUXIANGXUANZE");
    }

    @ViewInject(R.id.touxiang)
    private XCRoundRectImageView avatarView;

    /**
     * 修改头像
     *
     * @param name
     */

    @Subscriber(tag = "TAG_TOUXIANGXUANZE")
    private void onAvatarSelected(String name) {
        // The tag carries both requests and results: "0" and "1" leave the view unchanged, while
        // any other string is treated as a server-relative image path, e.g. "/up/a.jpg" is loaded
        // from the site address followed by "/up/a.jpg".
        switch (name) {
            case "0":
            case "1":
                break;
            default:
                //显示新头像
                avatarBackground.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("https://www.datingapp.example" + name, avatarView, MyApplication.getInstance().imageOptions);
                break;
        }

    }

    @ViewInject(R.id.touxiang_beijing)
    private ImageView avatarBackground;

    @Override
    protected void initData() {

    }

    /**
     * 提交用户信息和资源
     *
     * @param view
     */
    @Event(R.id.submmit)
    private void submitResources(View view) {

        // Each map entry becomes one Root, so {city=X, sex=Y} is sent as
        // [{"name":"city","value":"X"},{"name":"sex","value":"Y"}] in the map's iteration order;
        // an empty map sends [].
        List<Root> roots = new ArrayList<>();

        Iterator<Map.Entry<String, String>> iterator = AppConfig.resourceMap.entrySet().iterator();


        while (iterator.hasNext()) {
            Root root = new Root();
            Map.Entry<String, String> next = iterator.next();
            root.name = next.getKey();
            root.value = next.getValue();
            roots.add(root);
        }

        String json = new Gson().toJson(roots);
        RequestParams requestParams = new RequestParams();
        requestParams.put("jsontext", json);
        requestParams.put("ucode", getUcode());
        new HttpRequest(getActivity(), "https://www.datingapp.example/api.php/Resources/add_resources", requestParams, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void handleResponse(Message response) {
                // Only what == 0 is handled; any other result does nothing here.
                if (response.what == 0) {
                    // Values are read back from resourceMap under the keys city, nick_name and
                    // sex, and a missing key gives null. An exception here, such as one from a
                    // null user in CommParam, is caught and only printed.
                    try {
                        UserUtil.saveUserInfo(getActivity(), "address", AppConfig.resourceMap.get("city"), "nack_name", AppConfig.resourceMap.get("nick_name"));
                        CommParam.getInstance().getUser().setResources_status("1");
                        EventBus.getDefault().post(AppConfig.resourceMap.get("sex"), "tag_selectsex");
                        EventBus.getDefault().post(5, "TAG_ZHUCEFANHUI");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * 资源容器
     */
    class Root implements Serializable {
        /**
         * name holds the resourceMap key and value holds its value; Gson writes these two fields
         * as the JSON properties.
         */
        String name;
        String value;
    }
}
