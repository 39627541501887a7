/*
 * Holds one post for layout item_vertical, type 1, made of author fields, content, images, city,
 * contact, traits and participation data. Unlike the TC_Item3 cards, most strings start as null;
 * only type starts at "1" and trait_v1 at an empty list. Accessors read and write the fields
 * directly. toString lists author and post fields but leaves out age, sex, traits, type, num and
 * create_time.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.entity.Lable2;

import java.io.Serializable;
import java.util.ArrayList;

public class ZhengHunQiang implements Serializable, ViewItem<ZhengHunQiang> {

    /**
     * These string fields have no initializer, so each getter returns null until its setter runs.
     */
    String nack_name;            //昵称
    String head_img;             //头像
    String content;              //发布内容
    String images;               //发布图片
    String city;                 //城市
    String contact;              //联系方式
    String uid;
    /**
     * age and sex share one declaration, and both start null.
     */
    String age,sex;
    /**
     * Created eagerly so getTrait_v1 is never null unless setTrait_v1 is given null.
     */
    ArrayList<Lable2> trait_v1 = new ArrayList<>();     //征婚宣言标签
    /**
     * Held as text, so a check against it must use equals("1") rather than a numeric test.
     */
    String type = "1";  //参与状态
    /**
     * num has no default, so it is null, not "0", until it is set.
     */
    String num;     //参与人数
    String create_time;

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getImages() {
        return images;
    }

    public String getNack_name() {
        return nack_name;
    }

    public String getNum() {
        return num;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this post's traits.
     */
    public ArrayList<Lable2> getTrait_v1() {
        return trait_v1;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int getViewType() {
        return R.layout.item_vertical;
    }

    @Override
    public ZhengHunQiang getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 1;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTrait_v1(ArrayList<Lable2> trait_v1) {
        this.trait_v1 = trait_v1;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "ZhengHunQiang{" +
                "nack_name='" + nack_name + '\'' +
                ", head_img='" + head_img + '\'' +
                ", content='" + content + '\'' +
                ", images='" + images + '\'' +
                ", city='" + city + '\'' +
                ", contact='" + contact + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
