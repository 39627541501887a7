/*
 * Pouch record shared by server entries and pouches created locally. setType, setContent and
 * setTime let the app turn an entry into a local voice pouch after construction, while id, uid,
 * rid and the profile fields stay read-only.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 姻缘树上的荷包：type "1" 为文字，"2" 为语音（content 为带 time 参数的地址）；本地新挂的语音荷包 type 为 "3"，content 为录音文件，time 为秒数。
 */
public class HeBao implements Serializable {
    String id;
    String uid;
    String rid;
    String head_img;
    String nack_name;
    String age;
    String city;
    String type;
    String content;
    String time;

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getContent() {
        return content;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getId() {
        return id;
    }

    public String getNack_name() {
        return nack_name;
    }

    public String getRid() {
        return rid;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Change type, content and time together, since each type uses content differently.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
