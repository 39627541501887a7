/*
 * Read-only order result; order_num is kept as a string, not a number.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 下单结果：order_num 为订单号。
 */
public class XiaDan implements Serializable {
    String order_num;

    public String getOrder_num() {
        return order_num;
    }
}
