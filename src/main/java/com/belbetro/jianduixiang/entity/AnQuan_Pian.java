/*
 * Read-only pair of a case title and an image reference, both strings.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 防骗案例。
 */
public class AnQuan_Pian implements Serializable {
    String title;
    String img;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }
}
