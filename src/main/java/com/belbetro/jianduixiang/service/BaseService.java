/*
 * Base Service that returns null from onBind and offers two lookups: the user code stored under
 * the "jdx_ucode" preference key, and the current UserInfo from UserInfoHelper.
 */
package com.belbetro.jianduixiang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserInfoHelper;

public class BaseService extends Service {
    public String getUserCode(){
        return SpUtils.get(this, "jdx_ucode", "").toString();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public UserInfo getUserInfo() {
        return UserInfoHelper.getCurrentUser(this);
    }
}
