/*
 * Picked-image holder set only by its constructor; unlike the other entities it is not
 * Serializable, so it cannot be passed as a Serializable extra.
 */
package com.belbetro.jianduixiang.entity;

import android.graphics.Bitmap;

/**
 * 发布征婚墙时选中的一张图片：bitmap 用于显示，url 为本地文件路径（“添加”按钮那一项为空）。
 */
public class MyZH {
    Bitmap bitmap;
    String url;

    public MyZH(Bitmap bitmap, String url) {
        this.bitmap = bitmap;
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUrl() {
        return url;
    }
}
