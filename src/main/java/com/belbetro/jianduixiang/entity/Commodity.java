/*
 * Product record whose explain and unit_price can be rewritten through setters, while id, type,
 * company and red stay read-only. unit_price is a string, so price arithmetic must parse it first.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 商品（会员、牵线卡、超级曝光等套餐）：id 下单时提交，type 为服务类型，red 为角标文字。
 */
public class Commodity implements Serializable {
    String id;
    String type;
    String explain;
    String unit_price;
    String company;
    String red;

    public String getCompany() {
        return company;
    }

    public String getExplain() {
        return explain;
    }

    public String getId() {
        return id;
    }

    public String getRed() {
        return red;
    }

    public String getType() {
        return type;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }
}
