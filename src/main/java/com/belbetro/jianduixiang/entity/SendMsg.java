/*
 * Serializable envelope pairing a ChatMessage with a url string that defaults to
 * "Msg/Msgsend/one"; data stays null until setData is called.
 */
package com.belbetro.jianduixiang.entity;

import com.belbetro.jianduixiang.db.ChatMessage;

import java.io.Serializable;

public class SendMsg implements Serializable {
    private String url ="Msg/Msgsend/one";
    private ChatMessage data;

    public String getUrl() {
        return url;
    }

    public ChatMessage getData() {
        return data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setData(ChatMessage data) {
        this.data = data;
    }
}
