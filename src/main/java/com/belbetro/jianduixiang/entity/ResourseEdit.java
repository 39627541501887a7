/*
 * Read-only title and value pair of strings with no setters; either reads as null if never
 * assigned.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 资料编辑的一行：title 为名称，value 为当前值。
 */
public class ResourseEdit implements Serializable {
    String title;
    String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
