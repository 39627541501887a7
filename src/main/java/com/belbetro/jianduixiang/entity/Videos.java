/*
 * A serializable value holder with fifteen String properties and one boolean. Each property has a
 * getter and setter that read or write the field directly, with no checks or conversion. The
 * String fields start as null and love starts false, so any getter result may be null until its
 * setter has run.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field makes earlier serialized instances unreadable.
 */
public class Videos implements Serializable {
    /**
     * Fields have package access, so other classes in this package can read or write them without
     * going through the accessors.
     */
    String age;
    String card_car;
    String client_id;
    String degree;
    String examine;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCard_car() {
        return card_car;
    }

    public void setCard_car(String card_car) {
        this.card_car = card_car;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getExamine() {
        return examine;
    }

    public void setExamine(String examine) {
        this.examine = examine;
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

    public String getIs_room() {
        return is_room;
    }

    public void setIs_room(String is_room) {
        this.is_room = is_room;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    /**
     * The boolean accessor uses the is-prefix, which bean-style tools recognise as the read method
     * for the love property.
     */
    public boolean isLove() {
        return love;
    }

    public void setLove(boolean love) {
        this.love = love;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public String getNack_name() {
        return nack_name;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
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

    String head_img;
    String height;

    String is_room;
    String location_address;
    boolean love = false;
    String marital_status;
    String nack_name;
    String rid;

    String room_id;
    String sex;
    String uid;

    @Override
    public String toString() {
        // Only uid, is_room and room_id appear in the text, and a null field prints as the word
        // null, e.g. Videos{uid='null', ...}.
        return "Videos{" +
                "uid='" + uid + '\'' +
                ", is_room='" + is_room + '\'' +
                ", room_id='" + room_id + '\'' +
                '}';
    }
}
