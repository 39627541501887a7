/*
 * Read-only privilege line pairing an icon reference, img2, with its text.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 会员特权说明：img2 为图标，text 为文字。
 */
public class Vip implements Serializable {
    String img2;
    String text;

    public String getImg2() {
        return img2;
    }

    public String getText() {
        return text;
    }
}
