package com.belbetro.jianduixiang.utils;

import android.content.Context;

import com.belbetro.jianduixiang.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 用户同意隐私协议后才初始化的服务：图片加载器和微信 SDK。重复调用只初始化一次。
 */
public class AppInitializer {

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(app));
        }
        MyApplication application = MyApplication.getInstance();
        if (application.displayImageOptions == null) {
            application.displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        if (MyApplication.wxApi == null) {
            MyApplication.wxApi = WXAPIFactory.createWXAPI(app, MyApplication.wxAppId, true);
            MyApplication.wxApi.registerApp(MyApplication.wxAppId);
        }
    }
}
