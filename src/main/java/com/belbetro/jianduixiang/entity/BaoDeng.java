/*
 * Holds eleven strings with plain getters and setters. Nine of them start as the empty string, so
 * their getters return "" rather than null until set. degree and boom have no initializer and stay
 * null until their setters run, and any setter can still store null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class BaoDeng implements Serializable {

    String uid = "";
    String nack_name = "";
    String head_img = "";
    String sex = "";
    String age = "";
    /**
     * The distance is kept as text; parse it before sorting or comparing by value.
     */
    String distance = "";
    String text = "";
    String contact = "";
    String create_time = "";
    /**
     * Unlike the fields above, this one starts as null.
     */
    String degree;
    /**
     * This field also starts as null, so check it before use.
     */
    String boom;

    public String getAge() {
        return age;
    }

    public String getBoom() {
        return boom;
    }

    public String getContact() {
        return contact;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDegree() {
        return degree;
    }

    public String getDistance() {
        return distance;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getNack_name() {
        return nack_name;
    }

    public String getSex() {
        return sex;
    }

    public String getText() {
        return text;
    }

    public String getUid() {
        return uid;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBoom(String boom) {
        this.boom = boom;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
