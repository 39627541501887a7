/*
 * Detail record whose img and license getters return the stored ArrayList itself rather than a
 * copy, so a caller that modifies the list changes this object too.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 婚介机构详情：img、license 为图片路径列表。
 */
public class HunJieDetials implements Serializable {
    String desc;
    String address;
    ArrayList<String> img;
    ArrayList<String> license;

    public String getAddress() {
        return address;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<String> getImg() {
        return img;
    }

    public ArrayList<String> getLicense() {
        return license;
    }
}
