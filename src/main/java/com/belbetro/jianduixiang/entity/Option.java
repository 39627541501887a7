/*
 * Choice entry whose k and v can be replaced through setters. begin, end and interval are
 * primitive ints, so on any option that never received them they read as 0.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 选项：k 为提交给服务器的值，v 为显示文字；数值型字段的第一个选项用 begin/end/interval 给出范围。
 */
public class Option implements Serializable {
    String k;
    String v;
    int begin;
    int end;
    int interval;

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public int getInterval() {
        return interval;
    }

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setV(String v) {
        this.v = v;
    }
}
