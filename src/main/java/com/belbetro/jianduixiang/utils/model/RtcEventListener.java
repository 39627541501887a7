package com.belbetro.jianduixiang.utils.model;

/**
 * 视频通话页接收的 RTC 事件（由 AppComponent.EventHandler 转发）
 */
public interface RtcEventListener {

    /**
     * 对方离开频道（onUserOffline）
     */
    void onUserEvent(int uid, int reason);

    /**
     * 引擎报错（onError），args[0] 为错误码
     */
    void onEvent(int event, Object... args);

    /**
     * 收到对方第一帧视频（onFirstRemoteVideoDecoded），可以显示对方画面
     */
    void onStatus(int uid, int width, int height, int elapsed);

    /**
     * 自己加入频道成功（onJoinChannelSuccess）
     */
    void onError(String channel, int uid, int elapsed);
}
