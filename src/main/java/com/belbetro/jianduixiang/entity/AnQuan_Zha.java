/*
 * Read-only guide entry; id, count and create_time are all strings, so any numeric or date use
 * needs parsing by the caller.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 防骗指南文章。
 */
public class AnQuan_Zha implements Serializable {
    String id;
    String title;
    String count;
    String create_time;
    String img;

    public String getCount() {
        return count;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }
}
