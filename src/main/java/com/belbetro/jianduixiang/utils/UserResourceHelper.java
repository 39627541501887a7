/*
 * Gates the opening of another user's detail page on VIP status. Non-VIP users are sent to the VIP
 * page with AppState.vipType. For VIP users a request goes to the to_benren endpoint, and the rid
 * in its response opens Mine_DetailsUserActivity. A static requesting flag blocks overlapping
 * requests and is cleared half a second after each response.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.activity.mine.Mine_DetailsUserActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_VIPActivity;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import org.simple.eventbus.EventBus;

public class UserResourceHelper {


    public static String getUcode(Context context){
        return SpUtils.get(context, "jdx_ucode","").toString();
    }

    /**
     * Reads the VIP flag from the cached current user via getIs_vip2.
     */
    public static boolean isVip(Activity context){
        return UserInfoHelper.getCurrentUser(context).getIs_vip2();
    }


    public static void checkVipAndOpen(Activity context, String uid) {
        if(isVip(context)){
            loadBenrenResources(context, uid);
        } else {
            openVipPage(context, AppState.vipType);
        }
    }


    /**
     * Set while a to_benren request is in flight; repeated calls return at once until it is
     * cleared.
     */
    public static boolean requesting= false;

    public static void openVipPage(Activity activity, String type) {
        Intent vipIntent = new Intent(activity, Mine_VIPActivity.class);
        vipIntent.putExtra("type",type);
        activity.startActivity(vipIntent);
    }

    /**
     * Sends the target uid and the stored user code. Code 12345 does nothing, and code 0 opens
     * details for the rid in the response. Any other code posts uid under the
     * TAG_LAHEIXIAOHUISHUJU event.
     */
    public static void loadBenrenResources(Activity activity, String uid){
        if(requesting){
            return;
        }
        requesting = true;
        RequestParams param = new RequestParams();
        param.add("uid",uid);
        param.add("ucode", getUcode(activity));

        HttpRequest request = new HttpRequest(
                activity,
                "https://app.example/api.php/Resources/to_benren",
                param, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message m) {
                switch (m.what) {
                    case 12345:

                        break;
                    case 0:
                        String data = m.getData().getString("data");
                        LogUtil.logDebug("tupian","data="+data);
                        // A null or literal "null" body opens nothing.
                        if (data!=null && !data.equals("null")) {
                            if (!data.equals("null")) {
                                UserDetailsBean Resources = new Gson().fromJson(data, UserDetailsBean.class);
                                openUserDetails(activity,Resources.getRid());
                            }
                        }
                        break;
                    default:
                        EventBus.getDefault().post(uid, "TAG_LAHEIXIAOHUISHUJU");
                        break;

                }
                // The flag is reset 500 ms after the response rather than at once, so a quick
                // second tap is still ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requesting = false;
                    }
                }, 500);
            }
        });
    }

    /**
     * Passes the id under the extra key "rid".
     */
    public static void openUserDetails(Activity activity, String uid) {
        Intent intent = new Intent(activity, Mine_DetailsUserActivity.class);
        intent.putExtra("rid", uid);
        activity.startActivity(intent);
    }


    public static boolean pending = false;

}
