package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 实力认证（车、房、荣誉）的可选项：id 购买时提交。
 */
public class XiaLaShiLi implements Serializable {
    String id;

    public String getId() {
        return id;
    }
}
