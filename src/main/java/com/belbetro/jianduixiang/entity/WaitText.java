/*
 * Read-only holder for a single text string, with no setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 匹配等待时显示的文字。
 */
public class WaitText implements Serializable {
    String text;

    public String getText() {
        return text;
    }
}
