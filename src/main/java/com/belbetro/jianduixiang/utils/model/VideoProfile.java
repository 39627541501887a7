/*
 * Holds the channel name and own uid of the current video call.
 */
package com.belbetro.jianduixiang.utils.model;

/**
 * 当前视频通话所在的频道和自己的 uid，加入频道时写入，离开时清空
 */
public class VideoProfile {
    public String channel;
    public int uid;
}
