/*
 * Carries one user's detailed profile as a mutable data holder. It extends Resources and adds many
 * string fields plus a few nested objects: a UserInfo, a Matrimonial, a CeShi_JG, a GeXingBiaoQian
 * and a list of HuaTi. Each field is exposed through a plain getter and setter with no validation
 * or conversion. Values such as height, income and yes/no style flags are kept as strings, so
 * callers do any parsing. Apart from toString, each method reads or writes a single field, so
 * fields can be filled in any order.
 */
package com.belbetro.jianduixiang.entity;

import java.util.ArrayList;

/**
 * Because it extends Resources, an instance can be passed wherever a Resources is expected, and it
 * carries the inherited fields next to the ones below; toString is the only method declared here
 * that overrides anything.
 */
public class UserDetailsBean extends Resources {

    /**
     * Package-private and defaulting to "0", so a fresh instance reports "0" until
     * setContact_switch or same-package code changes it; UserInfo keeps its own contact_switch,
     * and nothing here copies one into the other.
     */
    String contact_switch = "0";
    /**
     * A single string whose inner format, if any, is left entirely to callers; no splitting
     * happens in this class.
     */
    private String imgs;
    private String collection;
    private String isMyRes;

    private String house;// 是否买房
    private String car;// 是否买车
    private String marital_status;//婚姻状况
    /**
     * height and stature are separate strings; neither is parsed, range-checked or compared with
     * the other here.
     */
    private String height;
    private String stature;
    private String career;
    private String industry;
    /**
     * Kept as text, so no numeric format or range is enforced; a caller that needs a number must
     * parse it and handle failure itself.
     */
    private String monthly_profit;

    /**
     * Package-private with no initializer, so getMatrimonial returns null until setMatrimonial
     * runs, and callers must check before reading from it.
     */
    Matrimonial matrimonial;//相亲信息
    String claim_key;//征婚状态
    /**
     * Null until setMbti; mbti_status is an independent string and is not changed when mbti is
     * set, so the two can disagree unless both are set together.
     */
    CeShi_JG mbti;//性格测试结果
    String mbti_status;//性格测试状态
    /**
     * The f_-prefixed strings from here down to f_other have no defaults, so each reads as null
     * until its setter runs, and each is returned exactly as stored.
     */
    private String f_age;
    private String f_sex;
    private String f_stature;
    private String f_height;
    private String f_marital_status;
    private String f_hopeta;


    private String f_car;
    private String f_house;
    private String f_industry;
    private String f_career;
    private String f_city;
    private String f_degree;
    private String f_monthly_profit;
    private String f_other;//其他要求


    /**
     * Held as a plain string; no date parsing or time zone handling takes place in this class.
     */
    private String edit_time;
    private String life_situation;
    /**
     * Independent of life_situation: setting either one never fills in the other, so code that
     * needs both must set both.
     */
    GeXingBiaoQian life_situation_arr;
    private String furlough;
    private String cooperation;
    private String zodiac;// 生肖
    private String constellation;//星座
    private String super_like;//是否超级喜欢
    private String teshu_uid;
    private String see_ok;
    private String is_boom;//是否炸开

    private String voice;
    private String voice_time;
    /**
     * getHuati returns this same list object, so changes a caller makes to it show up in the bean;
     * it stays null until setHuati is called.
     */
    private ArrayList<HuaTi> huati;
    /**
     * A primitive, so it starts false and can never be null, unlike the string flags around it.
     */
    private boolean teshu_call;
    /**
     * Links to a separate UserInfo, which holds its own Resources; that Resources and the fields
     * this bean inherits are not kept in step by any code here.
     */
    private UserInfo userinfo;


    /**
     * Defaults to "0" like contact_switch, so a fresh bean reads as "0" rather than null before
     * setIs_friend is called.
     */
    String is_friend = "0";

    public String getImgs() {
        return imgs;
    }

    public String getCollection() {
        return collection;
    }

    public String getIsMyRes() {
        return isMyRes;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public String getHouse() {
        return house;
    }

    public String getCar() {
        return car;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getHeight() {
        return height;
    }

    public String getStature() {
        return stature;
    }

    public String getCareer() {
        return career;
    }

    public String getIndustry() {
        return industry;
    }

    public String getMonthly_profit() {
        return monthly_profit;
    }


    public void setIs_friend(String is_friend) {
        this.is_friend = is_friend;
    }

    public String getContact_switch() {
        return contact_switch;
    }

    public void setContact_switch(String contact_switch) {
        this.contact_switch = contact_switch;
    }

    public Matrimonial getMatrimonial() {
        return matrimonial;
    }

    public CeShi_JG getMbti() {
        return mbti;
    }

    public String getClaim_key() {
        return claim_key;
    }

    public String getMbti_status() {
        return mbti_status;
    }

    public String getF_age() {
        return f_age;
    }

    public String getF_sex() {
        return f_sex;
    }

    public String getF_stature() {
        return f_stature;
    }

    public String getF_height() {
        return f_height;
    }

    public String getF_marital_status() {
        return f_marital_status;
    }

    public String getF_hopeta() {
        return f_hopeta;
    }

    public String getF_car() {
        return f_car;
    }

    public String getF_house() {
        return f_house;
    }

    public String getF_industry() {
        return f_industry;
    }

    public String getF_career() {
        return f_career;
    }

    public String getF_city() {
        return f_city;
    }

    public String getF_degree() {
        return f_degree;
    }

    public String getF_monthly_profit() {
        return f_monthly_profit;
    }

    public String getF_other() {
        return f_other;
    }

    public String getEdit_time() {
        return edit_time;
    }

    public String getLife_situation() {
        return life_situation;
    }

    public GeXingBiaoQian getLife_situation_arr() {
        return life_situation_arr;
    }

    public String getFurlough() {
        return furlough;
    }

    public String getCooperation() {
        return cooperation;
    }

    public String getZodiac() {
        return zodiac;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getSuper_like() {
        return super_like;
    }

    public String getTeshu_uid() {
        return teshu_uid;
    }


    /**
     * Reads see_num, which is declared further down; in Java the order of field declarations does
     * not limit which methods can use them.
     */
    public String getSee_num() {
        return see_num;
    }

    public String getSee_ok() {
        return see_ok;
    }

    public String getIs_boom() {
        return is_boom;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoice_time() {
        return voice_time;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public ArrayList<HuaTi> getHuati() {
        return huati;
    }

    public boolean isTeshu_call() {
        return teshu_call;
    }

    public void setTeshu_call(boolean teshu_call) {
        this.teshu_call = teshu_call;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setIsMyRes(String isMyRes) {
        this.isMyRes = isMyRes;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public void setHuati(ArrayList<HuaTi> huati) {
        this.huati = huati;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    public void setIs_boom(String is_boom) {
        this.is_boom = is_boom;
    }

    public void setSee_ok(String see_ok) {
        this.see_ok = see_ok;
    }

    private String see_num;

    public void setSee_num(String see_num) {
        this.see_num = see_num;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setMonthly_profit(String monthly_profit) {
        this.monthly_profit = monthly_profit;
    }

    public void setCooperation(String cooperation) {
        this.cooperation = cooperation;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setMatrimonial(Matrimonial matrimonial) {
        this.matrimonial = matrimonial;
    }

    public void setClaim_key(String claim_key) {
        this.claim_key = claim_key;
    }

    public void setMbti(CeShi_JG mbti) {
        this.mbti = mbti;
    }

    public void setMbti_status(String mbti_status) {
        this.mbti_status = mbti_status;
    }

    public void setF_age(String f_age) {
        this.f_age = f_age;
    }

    public void setF_sex(String f_sex) {
        this.f_sex = f_sex;
    }

    public void setF_stature(String f_stature) {
        this.f_stature = f_stature;
    }

    public void setF_height(String f_height) {
        this.f_height = f_height;
    }

    public void setF_marital_status(String f_marital_status) {
        this.f_marital_status = f_marital_status;
    }

    public void setF_hopeta(String f_hopeta) {
        this.f_hopeta = f_hopeta;
    }

    public void setF_car(String f_car) {
        this.f_car = f_car;
    }

    public void setF_house(String f_house) {
        this.f_house = f_house;
    }

    public void setF_industry(String f_industry) {
        this.f_industry = f_industry;
    }

    public void setF_career(String f_career) {
        this.f_career = f_career;
    }

    public void setF_city(String f_city) {
        this.f_city = f_city;
    }

    public void setF_degree(String f_degree) {
        this.f_degree = f_degree;
    }

    public void setF_monthly_profit(String f_monthly_profit) {
        this.f_monthly_profit = f_monthly_profit;
    }

    public void setF_other(String f_other) {
        this.f_other = f_other;
    }

    public void setEdit_time(String edit_time) {
        this.edit_time = edit_time;
    }

    public void setLife_situation(String life_situation) {
        this.life_situation = life_situation;
    }

    public void setLife_situation_arr(GeXingBiaoQian life_situation_arr) {
        this.life_situation_arr = life_situation_arr;
    }

    public void setFurlough(String furlough) {
        this.furlough = furlough;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setSuper_like(String super_like) {
        this.super_like = super_like;
    }

    public void setTeshu_uid(String teshu_uid) {
        this.teshu_uid = teshu_uid;
    }

    public String getBusiness_travel() {
        return business_travel;
    }

    public void setBusiness_travel(String business_travel) {
        this.business_travel = business_travel;
    }

    private String business_travel;// 是否出差


    /**
     * Prints only imgs, collection, isMyRes and userinfo, so log output built from it leaves out
     * every other field here and all inherited Resources data; userinfo appears through
     * UserInfo.toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "UserDetailsBean{" +
                "imgs='" + imgs + '\'' +
                "collection='" + collection + '\'' +
                ", isMyRes='" + isMyRes + '\'' +
                ", userinfo=" + userinfo +
                '}';
    }
}
