/*
 * Holds a user summary whose fields start from fixed defaults rather than null: uid and rid are
 * "8", status is "0", and the rest are empty strings.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class TuiJian implements Serializable {
    private String uid = "8";//用户id
    private String rid = "8";
    private String nack_name = "";//用户昵称
    private String age = "";//年纪
    private String location_address = "";
    private String default_img = "";//头像
    private String new_img = "";
    /**
     * The defaults hold only until a setter runs. Setters store whatever they receive, including
     * null, so getters can still return null.
     */
    private String status = "0";//状态
    public String getAge() {
        return age;
    }

    public String getDefault_img() {
        return default_img;
    }

    public String getLocation_address() {
        return location_address;
    }

    public String getNack_name() {
        return nack_name;
    }

    public String getNew_img() {
        return new_img;
    }

    public String getRid() {
        return rid;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setDefault_img(String default_img) {
        this.default_img = default_img;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setNew_img(String new_img) {
        this.new_img = new_img;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Returns the uid alone, so string concatenation or logging shows just that value, e.g.
        // "8" for a fresh instance. After setUid(null) this returns null.
        return uid;
    }
}
