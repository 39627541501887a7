/*
 * Summary holder in which only count can change after creation, through setCount. It shares its
 * simple name with java.util.Collection, so code using both must qualify one.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 喜欢我的汇总：count 人数，name 最近一位的昵称，time 时间。
 */
public class Collection implements Serializable {
    String count;
    String name;
    String time;

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
