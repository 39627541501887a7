/*
 * Tag set once through its only constructor. No setters exist, so code outside this package that
 * needs a different tag must build a new Lable2.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 标签 / 偏好：id 提交给服务器（资料页自己拼的标签用 "1"、"0" 区分样式），img 为图标，label 为文字。
 */
public class Lable2 implements Serializable {
    String id;
    String img;
    String label;

    public Lable2(String id, String img, String label) {
        this.id = id;
        this.img = img;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getLabel() {
        return label;
    }
}
