/*
 * Read-only holder of one string, weixin, with no setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 单身的微信号。
 */
public class WeiXin implements Serializable {
    String weixin;

    public String getWeixin() {
        return weixin;
    }
}
