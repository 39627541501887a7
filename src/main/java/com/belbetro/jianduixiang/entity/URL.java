/*
 * Holds one address string; its name clashes with java.net.URL.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 上传后返回的地址。
 */
public class URL implements Serializable {
    String url;

    public String getUrl() {
        return url;
    }
}
