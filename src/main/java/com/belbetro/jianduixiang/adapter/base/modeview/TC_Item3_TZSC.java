/*
 * Describes one post card for layout activity_shequ_tongzhi, type 1. It has the same preset sample
 * values as TC_Item3_DSZC plus uid, create_time, images, voice and voice_time. The added fields
 * default to empty strings, except uid, which starts at "1". Each setter overwrites a single
 * field, and toString reports only gid, rid, text and nack_name.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class TC_Item3_TZSC implements Serializable, ViewItem<TC_Item3_TZSC> {

    /**
     * gid, rid and uid all default to "1", so by id alone an unfilled item cannot be told apart
     * from a record that really has those ids.
     */
    String gid = "1";               //作品id
    String rid = "1";               //主题id
    /**
     * The default is two relative paths separated by ';', the same shape as label below.
     */
    String img = "/Public/default_img.png;/Public/default_img.png";                //作品笔记
    String label = "约会穿搭;约会圣地";                //标签
    String uid = "1";               //用户id
    String nack_name = "Fresh";         //昵称
    String head_img = "/Uploads2017/api/img/2026-02-12/600_698d576564de8.jpg";           //头像地址
    String sex = "";                    //用户性
    String age = "18岁";                //年龄
    /**
     * create_time starts empty, so anything that formats it must handle an empty string.
     */
    String create_time = "";            //发布时间
    String text = "约会这样穿;分分钟拿下约会对象";               //作品内容
    String degree = "0";                //作品等级
    String location_address = "成都市";        //定位地址
    /**
     * is_collect and collect_count are text defaulting to "0"; nothing here keeps the count in
     * step with the flag or with collect_img.
     */
    String is_collect = "0";                //是否收藏
    String collect_count = "0";             //收藏数量
    String collect_img = "";                //收藏用户头像
    /**
     * images is separate from img and starts empty, so a card can have img set while images is
     * blank.
     */
    String images = "";
    /**
     * voice and voice_time both start empty and are set independently; nothing here keeps the two
     * consistent.
     */
    String voice = "";
    String voice_time = "";

    public String getAge() {
        return age;
    }

    public String getCollect_count() {
        return collect_count;
    }

    public String getCollect_img() {
        return collect_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDegree() {
        return degree;
    }

    public String getGid() {
        return gid;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getImages() {
        return images;
    }

    public String getImg() {
        return img;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public String getLabel() {
        return label;
    }

    public String getLocation_address() {
        return location_address;
    }

    public String getNack_name() {
        return nack_name;
    }

    public String getRid() {
        return rid;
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

    @Override
    public int getViewType() {
        // The layout is the only view-level difference from TC_Item3_ZC and TC_Item3_DSZC; all
        // three return type 1.
        return R.layout.activity_shequ_tongzhi;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoice_time() {
        return voice_time;
    }

    @Override
    public TC_Item3_TZSC getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 1;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCollect_count(String collect_count) {
        this.collect_count = collect_count;
    }

    public void setCollect_img(String collect_img) {
        this.collect_img = collect_img;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setRid(String rid) {
        this.rid = rid;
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

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    @Override
    public String toString() {
        // Omits uid, create_time and the media fields.
        return "TC_Item31{" +
                "gid='" + gid + '\'' +
                ", rid='" + rid + '\'' +
                ", text='" + text + '\'' +
                ", nack_name='" + nack_name + '\'' +
                '}';
    }
}
