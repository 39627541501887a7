/*
 * Sets up Umeng push in two stages. preInit runs at process start and registers only the app key
 * and channel; init runs after privacy consent, fully initialises the SDK and registers the device
 * for push. start runs init on a new thread so the caller is not blocked. Every SDK call is
 * wrapped in catch Throwable, so failures, errors included, end up in the log and never reach the
 * caller.
 */
package com.belbetro.jianduixiang.utils.helper;

import android.content.Context;

import com.belbetro.jianduixiang.utils.ChannelHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 友盟推送。preInit 在 Application 启动时调用（不采集信息），同意隐私协议后才 init 并注册推送。
 * SDK 出错（如在 JVM 上运行时缺少原生库）只记录日志。
 */
public class PushHelper {

    private static final String TAG = "PushHelper";
    /**
     * 友盟 AppKey 与推送 Message Secret（占位值）
     */
    public static final String APP_KEY = "YOUR_UMENG_APPKEY";
    /**
     * Passed with the app key to UMConfigure.init.
     */
    public static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    public static void preInit(Context context) {
        try {
            UMConfigure.preInit(context, APP_KEY, ChannelHelper.getChannel(context));
        } catch (Throwable e) {
            LogUtil.logError(TAG, "preInit:" + e);
        }
    }

    public static void init(Context context) {
        try {
            UMConfigure.init(context, APP_KEY, ChannelHelper.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, MESSAGE_SECRET);
            // The registration result arrives asynchronously; both outcomes are only logged, and
            // the device token is not kept.
            PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    LogUtil.logDebug(TAG, "register success deviceToken=" + deviceToken);
                }

                @Override
                public void onFailure(String code, String desc) {
                    LogUtil.logError(TAG, "register failure code=" + code + " desc=" + desc);
                }
            });
        } catch (Throwable e) {
            LogUtil.logError(TAG, "init:" + e);
        }
    }

    /**
     * 刚同意隐私协议时调用，在后台线程初始化
     */
    public static void start(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(context);
            }
        }).start();
    }
}
