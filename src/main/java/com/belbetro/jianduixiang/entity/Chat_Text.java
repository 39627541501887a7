/*
 * Read-only line of membership text; both parts are strings and neither has a setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 会员说明的一行：t1 为文字，t2 为空时高亮其中的数字。
 */
public class Chat_Text implements Serializable {
    String t1;
    String t2;

    public String getT1() {
        return t1;
    }

    public String getT2() {
        return t2;
    }
}
