/*
 * Holds seven strings, each starting as the empty string, so the getters return "" rather than
 * null until a value is set. The setters can still store null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 更多用户信息
 */
public class Chat_Head implements Serializable {
    /**
     * Each name in this single declaration has its own = "" initializer; a name added without one
     * would start as null.
     */
    String uid = "", nack_name = "", head_img = "", age = "", sex = "", location_address = "", marital_status = "";

    public String getAge() {
        return age;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getLocation_address() {
        return location_address;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getNack_name() {
        return nack_name;
    }

    public String getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
