/*
 * Holds two strings, wx and friend, with getters and setters; both are null until set.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Chat implements Serializable {
    String wx;
    String friend;

    public String getFriend() {
        return friend;
    }

    public String getWx() {
        return wx;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
