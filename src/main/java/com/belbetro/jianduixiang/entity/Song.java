/*
 * Read-only reward record holding only its id as a string.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 签到奖励。
 */
public class Song implements Serializable {
    String id;

    public String getId() {
        return id;
    }
}
