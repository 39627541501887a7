/*
 * Read-only track entry pairing a title string with a url string.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 背景音乐：title 为歌名，url 为地址。
 */
public class Music implements Serializable {
    String title;
    String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
