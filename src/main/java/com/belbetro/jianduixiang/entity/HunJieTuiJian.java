/*
 * Read-only recommended-member record; age is a string, so sorting or filtering by age needs
 * parsing, and no field has a setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 婚介推荐的会员。
 */
public class HunJieTuiJian implements Serializable {
    String head_img;
    String name;
    String age;
    String address;

    public String getAddress() {
        return address;
    }

    public String getAge() {
        return age;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getName() {
        return name;
    }
}
