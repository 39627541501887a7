/*
 * Read-only FAQ entry holding a title string and its text, with no setters.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 常见问题。
 */
public class ChangJian implements Serializable {
    String title;
    String text;

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
