/*
 * Read-only profile record with no setters; images is a single string that callers split on
 * commas, so "a.jpg,b.jpg" gives two addresses.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 用户的征婚资料：images 为逗号分隔的图片地址。
 */
public class Matrimonial implements Serializable {
    String uid;
    String content;
    String images;
    String create_time;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getImages() {
        return images;
    }

    public String getUid() {
        return uid;
    }
}
