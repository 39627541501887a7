/*
 * Holds one post card drawn with layout activity_shequ_danshen2 and type 1. Each field is a string
 * preset to a sample value, so an item that is never filled still has a complete set of values;
 * the setters overwrite these defaults one by one. toString prints only gid, rid, text and
 * nack_name.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class TC_Item3_DSZC implements Serializable, ViewItem<TC_Item3_DSZC> {

    /**
     * The ids are strings, not numbers, so comparing two items needs equals rather than ==.
     */
    String gid = "1";               //作品id
    String rid = "1";               //主题id
    /**
     * By default text holds two phrases joined by a semicolon, so a reader that splits on ';' gets
     * two parts.
     */
    String text = "约会这样穿;分分钟拿下约会对象";               //作品内容
    /**
     * The default holds two relative paths separated by ';'. String.split(";") yields two entries
     * for it, and yields one empty entry for an empty string.
     */
    String img = "/Public/default_img.png;/Public/default_img.png";                //作品笔记
    /**
     * label uses the same ';' separator as img.
     */
    String label = "约会穿搭;约会圣地";                //标签
    String head_img = "/Uploads2017/api/img/2026-02-12/600_698d576564de8.jpg";           //头像地址
    String nack_name = "Fresh";         //昵称
    /**
     * age is display text whose default carries a unit suffix after the digits, so it is not a
     * number to compute with directly.
     */
    String age = "18岁";                //年龄
    /**
     * Unlike most fields, sex defaults to an empty string, as does collect_img.
     */
    String sex = "";                    //用户性
    /**
     * degree, is_collect and collect_count hold numbers as text and default to "0", so parse them
     * before any arithmetic.
     */
    String degree = "0";                //作品等级
    String location_address = "成都市";        //定位地址
    String is_collect = "0";                //是否收藏
    String collect_count = "0";             //收藏数量
    String collect_img = "";                //收藏用户头像
 
    public String getAge() {
        return age;
    }

    public String getCollect_count() {
        return collect_count;
    }

    public String getCollect_img() {
        return collect_img;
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

    @Override
    public int getViewType() {
        // The layout is the only difference from TC_Item3_ZC, which holds the same fields and
        // defaults.
        return R.layout.activity_shequ_danshen2;
    }

    @Override
    public TC_Item3_DSZC getdata() {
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

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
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

    @Override
    public String toString() {
        // Leaves out img, label, location and the collect data, so log output shows only the ids
        // and the text.
        return "TC_Item31{" +
                "gid='" + gid + '\'' +
                ", rid='" + rid + '\'' +
                ", text='" + text + '\'' +
                ", nack_name='" + nack_name + '\'' +
                '}';
    }
}
