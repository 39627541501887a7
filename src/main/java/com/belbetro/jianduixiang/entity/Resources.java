/*
 * Holds a large set of string values, plus two Lable2 lists and one ShiPinID list, behind getters
 * and setters so that an instance can be filled field by field and passed around or serialized.
 * Only getDefault_img computes its result, and it reads both default_img and sex at call time.
 * When default_img equals one fixed placeholder path, it returns a man or woman default path
 * chosen from sex instead. No call order is required. Until the setters run, each getter returns
 * "", "0" or null depending on that field's initializer. A few fields can also be reached directly
 * without the accessors.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because the class implements Serializable, Java serialization writes every non-transient field
 * here, including the three ArrayList fields. Any object placed in those lists must therefore be
 * serializable too for serialization to succeed.
 */
public class Resources implements Serializable {
    /**
     * Most string fields start as the empty string, so their getters return "" rather than null
     * until a setter runs. A setter given null replaces that default with null.
     */
    private String rid = "";
    private String code = "";
    private String uid = "";
    private String publish_time = "";
    private String login_time = "";
    private String recommendation = "";
    private String status = "";
    private String pay_ordernum = "";
    private String praise = "";
    private String say_number = "";
    private String say_success_number = "";
    private String default_img = "";
    private String sex = "";
    private String nexus = "";
    private String city = "";
    private String age = "";
    private String distance = "";
    private String open_phone = "";
    private String viptou = "";
    /**
     * zaixian, active_time and hudong_num start at "0" where the neighbouring string fields start
     * empty, so a record that was never set reports "0" for these three.
     */
    private String zaixian = "0";
    private String active_time = "0";
    private String hudong_num = "0";
    private String is_svip = "";
    private String video = "";
    private String visitor_num = "";
    private String collection_num = "";
    private String community_num = "";
    private String card_study = "";
    private String card_work = "";
    private String card_car = "";
    private String huoyue = "";
    private String hunting = "";
    private String is_offlinedel = "";
    private String is_like = "";
    private String likeMe = "";
    /**
     * From examine through is_zhiding, and for status_index, there is no initializer, so these
     * getters return null until the matching setter is called.
     */
    private String examine;
    private String is_privacy;
    private String house_certification;
    private String honour_certification;
    private String automobile_certification;
    private String is_zhiding;
    /**
     * nack_name is public, so other code may read or assign it directly as well as through
     * getNack_name and setNack_name. Both routes touch the same field.
     */
    public String nack_name = "";
    private String status_index;

    /**
     * Reads expand6, which is declared further down and is also public. Java allows this forward
     * use because expand6 is an instance field.
     */
    public String getExpand6() {
        return expand6;
    }

    public void setExpand6(String expand6) {
        this.expand6 = expand6;
    }

    /**
     * degree and occupation have no initializer, so getDegree and getOccupation return null until
     * set.
     */
    private String degree;
    /**
     * occupation, label_v1 and bias_v1 have package access, so other classes in the same package
     * can use them without the accessors.
     */
    String occupation;
    public String expand6 = "";
    /**
     * label_v1 and bias_v1 start as empty lists, so their getters return a list that can be
     * iterated or appended to at once, unless a setter has stored null.
     */
    ArrayList<Lable2> label_v1 = new ArrayList<>();
    ArrayList<Lable2> bias_v1 = new ArrayList<>();
    /**
     * video_list has no initializer, so getVideo_list returns null until setVideo_list is called.
     */
    private ArrayList<ShiPinID> video_list;

    public String getRid() {
        return rid;
    }

    public String getCode() {
        return code;
    }

    public String getSex() {
        return sex;
    }

    public String getNexus() {
        return nexus;
    }

    public String getCity() {
        return city;
    }

    public String getAge() {
        return age;
    }

    public String getDegree() {
        return degree;
    }

    public String getHuoyue() {
        return huoyue;
    }

    public String getVisitor_num() {
        return visitor_num;
    }

    public String getCollection_num() {
        return collection_num;
    }

    public String getCommunity_num() {
        return community_num;
    }

    public String getHouse_certification() {
        return house_certification;
    }

    public String getHonour_certification() {
        return honour_certification;
    }

    public String getAutomobile_certification() {
        return automobile_certification;
    }

    /**
     * Returns the stored list itself, not a copy, so items a caller adds or removes are seen by
     * every later reader of this object.
     */
    public ArrayList<ShiPinID> getVideo_list() {
        return video_list;
    }

    public String getPay_ordernum() {
        return pay_ordernum;
    }

    public String getPraise() {
        return praise;
    }

    public String getSay_number() {
        return say_number;
    }

    public String getSay_success_number() {
        return say_success_number;
    }

    public String getDistance() {
        return distance;
    }

    public String getUid() {
        return uid;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getViptou() {
        return viptou;
    }

    public String getVideo() {
        return video;
    }

    public String getOpen_phone() {
        return open_phone;
    }

    public String getStatus() {
        return status;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getLogin_time() {
        return login_time;
    }

    public String getCard_study() {
        return card_study;
    }

    public String getCard_work() {
        return card_work;
    }

    public String getCard_car() {
        return card_car;
    }

    public void setZaixian(String zaixian) {
        this.zaixian = zaixian;
    }

    public String getZaixian() {
        return zaixian;
    }

    public String getHudong_num() {
        return hudong_num;
    }

    public String getActive_time() {
        return active_time;
    }

    public String getIs_svip() {
        return is_svip;
    }

    public String getHunting() {
        return hunting;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNexus(String nexus) {
        this.nexus = nexus;
    }

    public ArrayList<Lable2> getLabel_v1() {
        return label_v1;
    }

    /**
     * Keeps the caller's list object as is, so later changes the caller makes to that list show
     * through getLabel_v1.
     */
    public void setLabel_v1(ArrayList<Lable2> label_v1) {
        this.label_v1 = label_v1;
    }

    public ArrayList<Lable2> getBias_v1() {
        return bias_v1;
    }

    public void setBias_v1(ArrayList<Lable2> bias_v1) {
        this.bias_v1 = bias_v1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Returns default_img unchanged unless it equals exactly "/Public/default_img.png". In that
     * case a path is chosen from sex when this method runs, so setting sex after setDefault_img
     * still takes effect. For example, the placeholder with sex "男" gives
     * "/Public/img/default_man.png", and the placeholder with sex "" gives
     * "/Public/img/default_woman.png". Any other default_img value, such as "/a.jpg", comes back
     * as stored.
     */
    public String getDefault_img() {
        // equals is called on default_img and then on sex, so both must be non-null here. Their ""
        // initializers keep that true unless a setter passes null.
        if (default_img.equals("/Public/default_img.png")) {
            if (sex.equals("男")) {
                return "/Public/img/default_man.png";
            } else {
                return "/Public/img/default_woman.png";
            }
        } else {
            return default_img;
        }
    }

    public String getLikeMe() {
        return likeMe;
    }

    public void setLikeMe(String likeMe) {
        this.likeMe = likeMe;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setVisitor_num(String visitor_num) {
        this.visitor_num = visitor_num;
    }

    public void setCollection_num(String collection_num) {
        this.collection_num = collection_num;
    }

    public void setCommunity_num(String community_num) {
        this.community_num = community_num;
    }

    public void setHouse_certification(String house_certification) {
        this.house_certification = house_certification;
    }

    public void setHonour_certification(String honour_certification) {
        this.honour_certification = honour_certification;
    }

    public void setAutomobile_certification(String automobile_certification) {
        this.automobile_certification = automobile_certification;
    }

    public void setVideo_list(ArrayList<ShiPinID> video_list) {
        this.video_list = video_list;
    }

    public void setPay_ordernum(String pay_ordernum) {
        this.pay_ordernum = pay_ordernum;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public void setSay_number(String say_number) {
        this.say_number = say_number;
    }

    public void setSay_success_number(String say_success_number) {
        this.say_success_number = say_success_number;
    }

    /**
     * Stores the value exactly as given. The placeholder swap happens only when getDefault_img is
     * read, so the field itself keeps the placeholder path.
     */
    public void setDefault_img(String default_img) {
        this.default_img = default_img;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setViptou(String viptou) {
        this.viptou = viptou;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setOpen_phone(String open_phone) {
        this.open_phone = open_phone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public void setCard_study(String card_study) {
        this.card_study = card_study;
    }

    public void setCard_work(String card_work) {
        this.card_work = card_work;
    }

    public void setCard_car(String card_car) {
        this.card_car = card_car;
    }

    public void setActive_time(String active_time) {
        this.active_time = active_time;
    }

    public void setHudong_num(String hudong_num) {
        this.hudong_num = hudong_num;
    }

    public void setIs_svip(String is_svip) {
        this.is_svip = is_svip;
    }

    public void setHuoyue(String huoyue) {
        this.huoyue = huoyue;
    }

    public void setHunting(String hunting) {
        this.hunting = hunting;
    }

    public String getExamine() {
        return examine;
    }

    public void setExamine(String examine) {
        this.examine = examine;
    }

    public String getIs_offlinedel() {
        return is_offlinedel;
    }

    public void setIs_offlinedel(String is_offlinedel) {
        this.is_offlinedel = is_offlinedel;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getIs_privacy() {
        return is_privacy;
    }

    public void setIs_privacy(String is_privacy) {
        this.is_privacy = is_privacy;
    }

    public String getIs_zhiding() {
        return is_zhiding;
    }

    public void setIs_zhiding(String is_zhiding) {
        this.is_zhiding = is_zhiding;
    }

    public String getStatus_index() {
        return status_index;
    }

    public void setStatus_index(String status_index) {
        this.status_index = status_index;
    }

    public String getNack_name() {
        return nack_name;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }
}
