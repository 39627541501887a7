/*
 * Read-only status; code is a string, so success means comparing it with "0" as text.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 接口状态：code "0" 为成功，msg 为说明。
 */
public class New_Status implements Serializable {
    String code;
    String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
