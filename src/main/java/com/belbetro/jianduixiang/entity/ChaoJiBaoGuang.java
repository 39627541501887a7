/*
 * Holds a Status object, a list of Commodity items and nine strings, all null until set. toString
 * includes status, data, num, text, contact, day and type, but leaves out isSwitch, is_buy,
 * boomNum and exposureTotal. Flags and counts are kept as strings, so any check on them compares
 * or parses text.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChaoJiBaoGuang implements Serializable {

    Status status;
    /**
     * getData returns this same list, not a copy.
     */
    ArrayList<Commodity> data;
    String day;
    String num;
    String text;
    String contact;
    String type;
    /**
     * This is a string rather than a boolean, so any check on it compares text.
     */
    String isSwitch;
    String is_buy;
    /**
     * This count is text; parse it before doing arithmetic.
     */
    String boomNum;
    String exposureTotal;

    public String getBoomNum() {
        return boomNum;
    }

    public String getContact() {
        return contact;
    }

    public ArrayList<Commodity> getData() {
        return data;
    }

    public String getDay() {
        return day;
    }

    public String getExposureTotal() {
        return exposureTotal;
    }

    public String getIsSwitch() {
        return isSwitch;
    }

    public String getIs_buy() {
        return is_buy;
    }

    public String getNum() {
        return num;
    }

    public Status getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setBoomNum(String boomNum) {
        this.boomNum = boomNum;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setData(ArrayList<Commodity> data) {
        this.data = data;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setExposureTotal(String exposureTotal) {
        this.exposureTotal = exposureTotal;
    }

    public void setIsSwitch(String isSwitch) {
        this.isSwitch = isSwitch;
    }

    public void setIs_buy(String is_buy) {
        this.is_buy = is_buy;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * data is printed through ArrayList.toString, which calls each Commodity's own toString; a
     * null field prints as null.
     */
    @Override
    public String toString() {
        return "ChaoJiBaoGuang{" +
                "status=" + status +
                ", data=" + data +
                ", num='" + num + '\'' +
                ", text='" + text + '\'' +
                ", contact='" + contact + '\'' +
                ", day='" + day + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
