/*
 * Read-only banner or promoted-app item holding eight strings and no setters. One class covers
 * both uses, and any field never assigned reads as null, so app_* values need a check before use.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 轮播图 / 推广应用：type "1" 打开 title 命名的页面，其他类型打开 url；app_* 为推广应用信息。
 */
public class FindImage implements Serializable {
    String type;
    String title;
    String url;
    String img;
    String app_name;
    String app_icon;
    String app_large_img;
    String app_desc;

    public String getApp_desc() {
        return app_desc;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getApp_large_img() {
        return app_large_img;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
