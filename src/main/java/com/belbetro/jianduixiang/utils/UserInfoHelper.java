/*
 * Finds the current user. It checks the in-memory copy held by CommParam, then JSON read through
 * PrefsUtils.getDecrypted from the private "user_share" preferences, then JSON stored by SpUtils
 * under "jdx_userInfo". The first user found in a stored source is cached back into CommParam.
 * When no source yields a user, a guest with uid "-1" is built fresh on each call and is not
 * cached. hasCustomAvatar builds on this lookup to decide whether the current user has an avatar
 * of their own.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.common.CommParam;

import org.simple.eventbus.EventBus;

public class UserInfoHelper {

    public static String getUCode(Activity context) {
        // Returns "" when no code is stored under "jdx_ucode".
        return SpUtils.get(
                context,
                "jdx_ucode",
                "").toString();
    }

    public static UserInfo getCurrentUser(Context context) {
        UserInfo user = CommParam.getInstance().getUser();
        if (user == null) {
            SharedPreferences mySharedPreferences = context.getSharedPreferences("user_share", Activity.MODE_PRIVATE);
            //读取userinfo
            String userinfo = PrefsUtils.getDecrypted(mySharedPreferences, "user_detail");
            // An empty value is treated as nothing saved.
            if (!userinfo.equals("")) {
                try {
                    user = new Gson().fromJson(userinfo, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is logged, and user stays null so the next source is tried.
                    e.printStackTrace();
                }
                if (null != user) {
                    CommParam.getInstance().setUser(user);
                }
            }
        }
        if (user==null) {
            // The default is "", so userinfo is a string here and Gson parses whatever is stored.
            String userinfo= (String) SpUtils.get(context, "jdx_userInfo","");
            if (userinfo!=null) {
                user = new Gson().fromJson(userinfo, UserInfo.class);
                CommParam.getInstance().setUser(user);
            }
        }
        //未登录时使用默认用户
        if (null == user) {
            // Guest values: uid "-1", balance "0", timer 30000 and the default avatar path.
            user = new UserInfo();
            user.setUid("-1");
            user.setIs_wx("1");
            user.setHi_open("0");
            user.setMoney("0");
            user.setTimer(30000);
            user.setHead_img("/Public/default_img.png");
            user.setResources_status("0");
            user.setVipdengji(0);
        }
        return user;
    }

    public static boolean hasCustomAvatar(Activity context) {
        boolean hasAvatar = false;
        UserInfo user = getCurrentUser(context);
        if (user != null) {
            //  判断是否有头像
            if (!user.getHead_img().contains("default_")) {
                hasAvatar = true;
            } else {
                // Posts "重置头像" with tag "TAG_SHANGCHUANTOUXIANG" to EventBus subscribers of that
                // tag.
                EventBus.getDefault().post("重置头像", "TAG_SHANGCHUANTOUXIANG");
            }
        } else {
            UserApi.refreshUserInfo(context);
        }
        return hasAvatar;
    }
}
