/*
 * Read-only question holder with no setters; mid, title and both options are strings kept exactly
 * as assigned.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * MBTI 测试题：mid 为题目 id，a、b 为两个选项。
 */
public class CeShi implements Serializable {
    String mid;
    String title;
    String a;
    String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }
}
