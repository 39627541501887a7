/*
 * Read-only holder for one selectable option: id, name and money are all strings, exposed by
 * getters, with no setters in this class.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 实力认证（车、房、荣誉）的可选项：id 购买时提交；name、money 显示在下拉列表里。
 */
public class XiaLaShiLi implements Serializable {
    String id;
    String name;
    String money;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getId() {
        return id;
    }
}
