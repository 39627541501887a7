/*
 * One class serves both the outer and inner levels: data nests another UrlResponse, so on the
 * inner object data stays null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 上传文件的返回：{"code":0,"data":{"url":"..."}}。
 * 解析 data 部分时直接用 getUrl()；解析整个返回时用 getData().getUrl()。
 */
public class UrlResponse implements Serializable {
    String url;
    UrlResponse data;

    public UrlResponse getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }
}
