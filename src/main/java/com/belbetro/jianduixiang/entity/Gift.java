/*
 * Read-only gift entry; every value, including unit_price and day, is a string, so price
 * comparisons or sums need parsing first, and no field has a setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 礼物：name 为图片路径，explain 为名称，unit_price 为价格，day 填入“超级喜欢”的提示文字。
 */
public class Gift implements Serializable {
    String id;
    String name;
    String explain;
    String unit_price;
    String day;

    public String getDay() {
        return day;
    }

    public String getExplain() {
        return explain;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit_price() {
        return unit_price;
    }
}
