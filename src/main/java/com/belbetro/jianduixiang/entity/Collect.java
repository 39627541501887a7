/*
 * Holds three strings with getters and setters; all are null until set, and the fields are
 * package-private.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Collect implements Serializable {

    /**
     * The count is stored as text; parse it before using it as a number.
     */
    String collect_count; //收藏次数
    String collect_type; //收藏类型
    String collect_img; //收藏图片

    public String getCollect_count() {
        return collect_count;
    }

    public String getCollect_img() {
        return collect_img;
    }

    public String getCollect_type() {
        return collect_type;
    }

    public void setCollect_count(String collect_count) {
        this.collect_count = collect_count;
    }

    public void setCollect_img(String collect_img) {
        this.collect_img = collect_img;
    }

    public void setCollect_type(String collect_type) {
        this.collect_type = collect_type;
    }
}
