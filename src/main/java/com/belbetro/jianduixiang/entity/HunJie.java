/*
 * Read-only store record of three strings, name, img and address, none of which has a setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 同城婚介列表的一项（STD.sj）：实体店名称、图片、地址，由 HunJieAdapter 显示。
 */
public class HunJie implements Serializable {
    String name;
    String img;
    String address;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getAddress() {
        return address;
    }
}
