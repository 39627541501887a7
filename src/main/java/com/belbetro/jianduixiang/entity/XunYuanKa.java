/*
 * A serializable holder for twelve String properties, each with a plain getter and setter. Every
 * field starts as the empty string, so a fresh instance returns an empty string rather than null
 * from any getter. A setter can still store null, after which that getter returns null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form's version is computed from the class and
 * changes whenever a field is added or removed.
 */
public class XunYuanKa implements Serializable {
    /**
     * The empty-string defaults let callers concatenate or call length on a field without a null
     * check, as long as no setter has been passed null.
     */
    String uid="";
    String rid="";
    String head_img="";
    String nack_name="";
    String sex="";
    String age="";
    String location_address="";
    String height="";
    String degree="";
    String recommendation="";
    String expand6="";
    String mbti="";

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getExpand6() {
        return expand6;
    }

    public void setExpand6(String expand6) {
        this.expand6 = expand6;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public String getMbti() {
        return mbti;
    }

    public void setMbti(String mbti) {
        this.mbti = mbti;
    }

    public String getNack_name() {
        return nack_name;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
