/*
 * Read-only score entry; num is a primitive int, so an unset score reads as 0, not null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * MBTI 结果的一个维度：text 为名称，num 为得分。
 */
public class Mbti2 implements Serializable {
    int num;
    String text;

    public int getNum() {
        return num;
    }

    public String getText() {
        return text;
    }
}
