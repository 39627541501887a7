package com.belbetro.jianduixiang.utils.model;

/**
 * 通话音频设置，创建引擎时应用
 */
public class AudioModel {
    /**
     * 默认外放（扬声器）
     */
    public boolean defaultToSpeaker = true;
}
