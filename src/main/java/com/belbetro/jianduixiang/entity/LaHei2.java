/*
 * Read-only single-field result; rid is a string, checked against the text "0".
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 解除拉黑的结果：rid 不为 "0" 表示已解除。
 */
public class LaHei2 implements Serializable {
    String rid;

    public String getRid() {
        return rid;
    }
}
