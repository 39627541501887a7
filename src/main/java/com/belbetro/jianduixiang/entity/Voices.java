/*
 * A serializable holder for twenty-nine String properties, each with a plain getter and setter
 * that copy the reference in or out without validation. Only good has a starting value, the text
 * 0%, and every other field is null until set. Beyond the accessors, the class adds only a
 * toString that summarises a subset of the fields.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, Java serialization computes one from the fields and
 * methods, so changing the field list breaks reading of previously serialized instances.
 */
public class Voices implements Serializable {
    /**
     * age is declared apart from the other fields, which sit after the accessors; field order has
     * no effect on the accessors or on toString.
     */
    String age;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBean() {
        return bean;
    }

    public void setBean(String bean) {
        this.bean = bean;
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

    /**
     * Returns the stored text unchanged, with no parsing of the percent sign, so any comparison or
     * arithmetic on it needs the caller to parse it.
     */
    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getHear() {
        return hear;
    }

    public void setHear(String hear) {
        this.hear = hear;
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

    public String getIs_youke() {
        return is_youke;
    }

    public void setIs_youke(String is_youke) {
        this.is_youke = is_youke;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getNack_name() {
        return nack_name;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public String getNot_good() {
        return not_good;
    }

    public void setNot_good(String not_good) {
        this.not_good = not_good;
    }

    /**
     * praise_rate, like good and not_good, is kept as a String, so any numeric use needs the
     * caller to parse it.
     */
    public String getPraise_rate() {
        return praise_rate;
    }

    public void setPraise_rate(String praise_rate) {
        this.praise_rate = praise_rate;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getSay() {
        return say;
    }

    public void setSay(String say) {
        this.say = say;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSzid() {
        return szid;
    }

    public void setSzid(String szid) {
        this.szid = szid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Like age, these fields have package access, so same-package code may set them directly and
     * skip the setters.
     */
    String bean;
    String card_car;
    String client_id;
    String degree;
    String examine;
    /**
     * good starts as the string 0%, so getGood returns that text rather than null on a fresh
     * instance, while not_good and praise_rate start null.
     */
    String good="0%";
    String head_img;
    String hear;
    String height;
    String is_room;
    String is_youke;
    String location_address;
    String marital_status;
    String mid;
    String minute;
    String nack_name;
    String not_good;
    String praise_rate;
    String rid;
    String role;
    String room_id;
    String say;
    String sex;
    String szid;
    String time;
    String title;
    String type;
    String uid;

    @Override
    public String toString() {
        // Prints eight fields in a fixed order: uid, nack_name, age, degree, location_address,
        // is_room, room_id and marital_status; the other twenty-one are left out, and null values
        // appear as the word null.
        return "Voices{" +
                "uid='" + uid + '\'' +
                ", nack_name='" + nack_name + '\'' +
                ", age='" + age + '\'' +
                ", degree='" + degree + '\'' +
                ", location_address='" + location_address + '\'' +
                ", is_room='" + is_room + '\'' +
                ", room_id='" + room_id + '\'' +
                ", marital_status='" + marital_status + '\'' +
                '}';
    }
}
