/*
 * Message content that serializes itself: toString returns Gson JSON of all four fields, so any
 * toString call, including string concatenation or logging, yields JSON rather than a readable
 * summary.
 */
package com.belbetro.jianduixiang.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 系统消息的内容，以 JSON 存在 ChatMessage 的 content 中：title 标题，content 文字，images 图片地址。
 */
public class NeiRong implements Serializable {
    String title;
    String content;
    String images;
    String zjssb;

    public String getContent() {
        return content;
    }

    public String getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getZjssb() {
        return zjssb;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(String images) {
        this.images = images;
    }

    /**
     * 返回 JSON，存进消息后由 SystemRecyclerAdapter 用 Gson 解析回来
     */
    @Override
    public String toString() {
        // Creates a new Gson per call; with Gson defaults, null fields are left out of the output.
        return new Gson().toJson(this);
    }
}
