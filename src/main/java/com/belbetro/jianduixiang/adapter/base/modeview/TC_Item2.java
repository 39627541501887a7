/*
 * Models one profile card drawn with item_home2, type 1. Every string field starts as an empty
 * string and both label lists start empty, so a fresh item returns no nulls until a setter is
 * given null. The getters and setters work on the fields directly. The list getters return the
 * stored lists themselves, so edits made through them change this item.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.entity.Lable2;

import java.io.Serializable;
import java.util.ArrayList;

public class TC_Item2 implements Serializable, ViewItem<TC_Item2> {

    /**
     * The defaults are empty strings rather than null, so callers can call String methods on a
     * fresh item without a null check.
     */
    String uid = "";
    String head_img = "";
    String imgs = "";
    String nack_name = "";
    String sex = "";
    String age = "";
    String occupation = "";
    String card_car = "";
    String card_study = "";
    String card_work = "";
    String examine = "";
    String location_address = "";
    /**
     * distance is kept as text, so any numeric formatting or comparison happens wherever it is
     * read.
     */
    String distance = "";
    String expand6 = "";
    String car = "";
    String house = "";
    /**
     * is_new, recommendation and is_like are strings, not booleans; their values are whatever the
     * code that fills this object writes into them.
     */
    String is_new = "";
    String recommendation = "";
    String is_like = "";

    /**
     * Both lists are created eagerly, so getLabel_v1 and getBias_v1 return an empty list rather
     * than null unless a setter replaces them with null.
     */
    ArrayList<Lable2> label_v1 = new ArrayList<Lable2>();
    ArrayList<Lable2> bias_v1 = new ArrayList<Lable2>();

    public String getAge() {
        return age;
    }

    /**
     * Returns the stored list, not a copy, so adding to it changes what this item holds.
     */
    public ArrayList<Lable2> getBias_v1() {
        return bias_v1;
    }

    public String getCar() {
        return car;
    }

    public String getCard_car() {
        return card_car;
    }

    public String getCard_study() {
        return card_study;
    }

    public String getCard_work() {
        return card_work;
    }

    public String getDistance() {
        return distance;
    }

    public String getExamine() {
        return examine;
    }

    public String getExpand6() {
        return expand6;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getHouse() {
        return house;
    }

    public String getImgs() {
        return imgs;
    }

    public String getIs_like() {
        return is_like;
    }

    public String getIs_new() {
        return is_new;
    }

    public ArrayList<Lable2> getLabel_v1() {
        return label_v1;
    }

    public String getLocation_address() {
        return location_address;
    }

    public String getNack_name() {
        return nack_name;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int getViewType() {
        return R.layout.item_home2;
    }

    @Override
    public TC_Item2 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        // Returns the same type value as TC_Item1, although the layout differs.
        return 1;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Replaces the list reference, so the old list is no longer held; passing null makes
     * getBias_v1 return null.
     */
    public void setBias_v1(ArrayList<Lable2> bias_v1) {
        this.bias_v1 = bias_v1;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setCard_car(String card_car) {
        this.card_car = card_car;
    }

    public void setCard_study(String card_study) {
        this.card_study = card_study;
    }

    public void setCard_work(String card_work) {
        this.card_work = card_work;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setExamine(String examine) {
        this.examine = examine;
    }

    public void setExpand6(String expand6) {
        this.expand6 = expand6;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list are visible
     * here.
     */
    public void setLabel_v1(ArrayList<Lable2> label_v1) {
        this.label_v1 = label_v1;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
