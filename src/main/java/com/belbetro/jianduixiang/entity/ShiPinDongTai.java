/*
 * Holds one feed item as String fields plus one nested ContentBean2, with a getter and a setter
 * for each field and no validation or parsing. Values that look numeric, such as age, distance,
 * counts and voice_time, stay Strings, so callers must parse them and handle null or non-numeric
 * text themselves. Java serialization writes every field, so a non-null content object must itself
 * be Serializable or writing fails with NotSerializableException. No serialVersionUID is declared,
 * so the stream ID comes from the class shape, and adding or removing fields makes earlier
 * serialized instances unreadable.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ShiPinDongTai implements Serializable {
    /**
     * Fields carry no access modifier, so other classes in this package can read and write them
     * directly, bypassing the setters.
     */
    String uid;
    String head_img;        //头像
    String nack_name;       //昵称
    String age;
    String location_address;        //位置
    String distance;        //距离
    String marital_status;//婚姻状况
    String degree;      //学历（最高）
    String recommendation;  //签名（介绍）
    String browse;  //浏览数
    String create_time; //创建时间
    /**
     * Stored as text, so arithmetic on it needs Integer.parseInt or similar, which throws
     * NumberFormatException on null, empty or non-numeric text.
     */
    String voice_time; //语音时间单位(秒),
    String voice;  //语音网址,
    String praise;//点赞数,
    String status;
    String information; //文字内容,
    String show;    //显示权限,
    String rid;
    String city;
    String card_work;   //工作认证状态,
    String card_study; //学生认证状态,
    String ok;
    /**
     * The only non-String field. It stays null until setContent runs, and getContent returns the
     * same object, so changes made through it show up here.
     */
    ContentBean2 content;
    String praised;

    public String getAge() {
        return age;
    }

    public String getBrowse() {
        return browse;
    }

    public String getCard_study() {
        return card_study;
    }

    public String getCard_work() {
        return card_work;
    }

    public String getCity() {
        return city;
    }

    public ContentBean2 getContent() {
        return content;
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

    public String getInformation() {
        return information;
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

    public String getOk() {
        return ok;
    }

    public String getPraise() {
        return praise;
    }

    public String getPraised() {
        return praised;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getRid() {
        return rid;
    }

    public String getShow() {
        return show;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoice_time() {
        return voice_time;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public void setCard_study(String card_study) {
        this.card_study = card_study;
    }

    public void setCard_work(String card_work) {
        this.card_work = card_work;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContent(ContentBean2 content) {
        this.content = content;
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

    public void setInformation(String information) {
        this.information = information;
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

    public void setOk(String ok) {
        this.ok = ok;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    @Override
    public String toString() {
        // Prints only nine fields, with age placed after distance rather than in declaration
        // order. Content, voice, counts and status fields are left out, and any unset field
        // appears as the text null.
        return "ShiPinDongTai{" +
                "uid='" + uid + '\'' +
                ", head_img='" + head_img + '\'' +
                ", nack_name='" + nack_name + '\'' +
                ", location_address='" + location_address + '\'' +
                ", distance='" + distance + '\'' +
                ", age='" + age + '\'' +
                ", marital_status='" + marital_status + '\'' +
                ", degree='" + degree + '\'' +
                ", recommendation='" + recommendation + '\'' +
                '}';
    }


}
