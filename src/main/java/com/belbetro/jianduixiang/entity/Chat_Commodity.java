/*
 * Holds six private strings that are reached only through their getters and setters. All of them
 * are null until set.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Chat_Commodity implements Serializable {
    private String type;
    private String desc;
    /**
     * The amount is kept as text, so parse it before any arithmetic.
     */
    private String money;
    private String order_num;
    private String uid;
    /**
     * This is stored separately from type; nothing here keeps the two consistent.
     */
    private String type_desc;

    public String getDesc() {
        return desc;
    }

    public String getMoney() {
        return money;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getType() {
        return type;
    }

    public String getType_desc() {
        return type_desc;
    }

    public String getUid() {
        return uid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType_desc(String type_desc) {
        this.type_desc = type_desc;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
