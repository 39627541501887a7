/*
 * Lazily creates the WeChat API object in MyApplication.wxApi and registers the app id with it.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;

import com.belbetro.jianduixiang.MyApplication;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 用户同意隐私协议后才初始化的服务：微信 SDK（图片加载器在 MyApplication 启动时初始化）。重复调用只初始化一次。
 */
public class AppInitializer {

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // The null check under the class lock makes repeated or concurrent calls create nothing
        // new.
        if (MyApplication.wxApi == null) {
            MyApplication.wxApi = WXAPIFactory.createWXAPI(app, MyApplication.wxAppId, true);
            MyApplication.wxApi.registerApp(MyApplication.wxAppId);
        }
    }
}
