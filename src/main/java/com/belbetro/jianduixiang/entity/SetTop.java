/*
 * Read-only package entry of five strings. shijian and hunting_count stay null on entries that
 * never received them, and unit_price must be parsed before arithmetic.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 服务套餐（置顶、钥匙等）：前几项为可购买的选项，后面一项带已拥有的 shijian / hunting_count。
 */
public class SetTop implements Serializable {
    String id;
    String explain;
    String unit_price;
    String shijian;
    String hunting_count;

    public String getExplain() {
        return explain;
    }

    public String getHunting_count() {
        return hunting_count;
    }

    public String getId() {
        return id;
    }

    public String getShijian() {
        return shijian;
    }

    public String getUnit_price() {
        return unit_price;
    }
}
