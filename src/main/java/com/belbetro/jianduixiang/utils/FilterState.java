/*
 * Static flag that lives only for the life of the process.
 */
package com.belbetro.jianduixiang.utils;

/**
 * 视频通话美颜开关，关闭页面后保留上次的选择。
 */
public class FilterState {
    public static boolean enabled = false;
}
