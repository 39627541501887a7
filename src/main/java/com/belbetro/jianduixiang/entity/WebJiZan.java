/*
 * A serializable holder for three public String fields, img_url, str and url, whose getters and
 * setters are optional since the fields are directly writable.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class WebJiZan implements Serializable {
    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String img_url;
    public String str;
    public String url;
}
