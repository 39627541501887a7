/*
 * Read-only result of a chat request; status, type and is_friend are kept as strings, so checks
 * against them compare text such as "1", not numbers.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 发起聊天的结果：status "1" 可以聊天；否则 type 说明原因，content 为提示文字。
 */
public class FaQiLiaoTian implements Serializable {
    String status;
    String type;
    String content;
    String is_friend;
    String wx;

    public String getContent() {
        return content;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getWx() {
        return wx;
    }
}
