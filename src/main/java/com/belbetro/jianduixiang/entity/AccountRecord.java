/*
 * Holds one account detail record as five text fields with plain getters and setters. It is
 * Serializable, so a record can be passed whole, for example as a Bundle extra.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 账户明细记录
 */

public class AccountRecord implements Serializable {

    private String type; //类型
    private String status;
    private String desc; //描述
    /**
     * The amount is kept as text, so any arithmetic or formatting must parse it first.
     */
    private String money; //金额
    /**
     * The creation time is a string in whatever form it was set; nothing here parses it.
     */
    private String create_time;

    public String getCreate_time() {
        return create_time;
    }

    public String getDesc() {
        return desc;
    }

    public String getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
