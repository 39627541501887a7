/*
 * Holds five strings that each start as the empty string, with getters and setters. toString
 * prints text, img and desc, but not prizes or create_time.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ChouJiang implements Serializable {

    String text = "";
    String img = "";
    String desc = "";
    String prizes = "";
    String create_time = "";


    public String getCreate_time() {
        return create_time;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getPrizes() {
        return prizes;
    }

    public String getText() {
        return text;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setPrizes(String prizes) {
        this.prizes = prizes;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * prizes and create_time are left out here, so they do not appear in logged output.
     */
    @Override
    public String toString() {
        return "ChouJiang{" +
                "text='" + text + '\'' +
                ", img='" + img + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
