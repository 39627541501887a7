/*
 * Read-only exchange record; time stays a string, so formatting it as a date is left to callers.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 签到兑换记录：time 为时间戳字符串。
 */
public class DuiHuan implements Serializable {
    String explain;
    String time;
    String img;

    public String getExplain() {
        return explain;
    }

    public String getImg() {
        return img;
    }

    public String getTime() {
        return time;
    }
}
