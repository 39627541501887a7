/*
 * Serializable record of four strings, rid, head_img, age and location_address, each null until
 * its setter is called. Besides that storage, the class has only plain accessors.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ShiMing implements Serializable {
    String rid;
    String head_img;
    String age;
    String location_address;

    public String getRid() {
        return rid;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getAge() {
        return age;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }
}
