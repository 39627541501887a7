/*
 * Holds one conversation summary as a row of t_chatToUserRecorder: the other party's id, name and
 * avatar, the latest content, type and time, message counts, and that party's profile and
 * verification flags. belong_uid records which user owns the row and faqizhe who started the
 * conversation. Several field names differ from their column names (chatToUserId is chat_to_uid,
 * chatTouid_name is chat_to_uid_name, image is images, chatTouid_logo is chat_to_uid_logo), which
 * matters for any raw SQL written against this table.
 */
package com.belbetro.jianduixiang.db;

import com.belbetro.jianduixiang.db.annotation.Column;
import com.belbetro.jianduixiang.db.annotation.Id;
import com.belbetro.jianduixiang.db.annotation.Table;

import java.io.Serializable;

/**
 * 临时和本地会话数据表
 */
@Table(name = "t_chatToUserRecorder")
public class ChatToUserRecorder implements Serializable {

    @Id
    @Column(name = "ctid")
    private int ctid; //id

    @Column(name = "chat_to_uid")
    private String chatToUserId;  //会话对象id
    @Column(length = 100, name = "chat_to_uid_name")
    private String chatTouid_name;//会话对象姓名
    @Column(name = "content")
    private String content; //内容
    /**
     * num starts at 1, so a new row already counts one message; only num and new_num state an
     * explicit column type of int.
     */
    @Column(name = "num", type = "int")
    private int num = 1; //消息数
    /**
     * new_num starts at 0, so a new row shows no unread count until it is raised.
     */
    @Column(name = "new_num", type = "int")
    private int new_num = 0; //新消息数
    /**
     * The Java field is image but the column is images.
     */
    @Column(name = "images")
    private String image; //对方的头像
    @Column(length = 100, name = "distance")
    private String distance; //距离
    @Column(length = 100, name = "type")
    private int type; //消息类型
    @Column(length = 100, name = "addtime")
    private long addtime; //添加时间
    @Column(length = 100, name = "belong_uid")
    private String belong_uid; //归属用户ID
    /**
     * faqizhe holds an id string, kept separate from chatToUserId.
     */
    @Column(length = 100, name = "faqizhe")
    private String faqizhe; //发起者的id
    /**
     * The note on this annotation line applies to sfrz below, using the same 0 or 1 scheme as sprz
     * and wxrz.
     */
    @Column(length = 100, name = "sfrz") //身份认证0:未认证，1：认证
    private int sfrz;
    @Column(length = 100, name = "sprz")
    private int sprz; //视频认证0:未认证，1：认证
    @Column(length = 100, name = "wxrz")
    private int wxrz; //微信认证0:未认证，1：认证
    @Column(length = 100, name = "sbxydzd")
    private int sbxydzd = 0;

    @Column(length = 100, name = "is_contacts")
    private String is_contacts;         //是否在我的好友（ 0我的好友，1临时会话，2陌生人）
    /**
     * is_pingbi has no initializer, so it is null on a new instance.
     */
    @Column(length = 100, name = "is_pingbi")
    private String is_pingbi;  //是否被当前用户屏蔽 (0不屏蔽,1屏蔽,默认0)
    @Column(length = 100, name = "isvip")
    private String isvip;                //会员类型
    /**
     * user_phone is an int, unlike isvip, degree and city, which are strings.
     */
    @Column(length = 100, name = "user_phone")
    private int user_phone;            //鉴定状态
    @Column(length = 100, name = "degree")
    private String degree;         //学历
    @Column(length = 100, name = "city")
    private String city;         //用户注册城市
    /**
     * age defaults to 未知 (unknown), and record below defaults to "0", so neither is null on a new
     * instance.
     */
    @Column(length = 100, name = "age")
    private String age = "未知";   //年龄
    @Column(length = 100, name = "record")
    private String record = "0"; //录音
    @Column(length = 100, name = "is_repeat")
    private String is_repeat = ""; //是否有重复语音

    /**
     * The getters and setters below read and write the fields directly with no checks.
     */
    public long getAddtime() {
        return addtime;
    }

    public String getAge() {
        return age;
    }

    public String getBelong_uid() {
        return belong_uid;
    }

    public String getChatToUserId() {
        return chatToUserId;
    }

    /**
     * Returns the chatTouid_logo field, which is declared near the end of the class after the
     * setters.
     */
    public String getChatTouid_logo() {
        return chatTouid_logo;
    }

    public String getChatTouid_name() {
        return chatTouid_name;
    }

    public String getCity() {
        return city;
    }

    public String getContent() {
        return content;
    }

    public int getCtid() {
        return ctid;
    }

    public String getDegree() {
        return degree;
    }

    public String getDistance() {
        return distance;
    }

    public String getFaqizhe() {
        return faqizhe;
    }

    public String getImage() {
        return image;
    }

    public String getIs_contacts() {
        return is_contacts;
    }

    public String getIs_pingbi() {
        return is_pingbi;
    }

    public String getIs_repeat() {
        return is_repeat;
    }

    public String getIsvip() {
        return isvip;
    }

    public int getNew_num() {
        return new_num;
    }

    public int getNum() {
        return num;
    }

    public String getRecord() {
        return record;
    }

    public int getSbxydzd() {
        return sbxydzd;
    }

    public int getSfrz() {
        return sfrz;
    }

    public int getSprz() {
        return sprz;
    }

    public int getType() {
        return type;
    }

    public int getUser_phone() {
        return user_phone;
    }

    public int getWxrz() {
        return wxrz;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBelong_uid(String belong_uid) {
        this.belong_uid = belong_uid;
    }

    public void setChatToUserId(String chatToUserId) {
        this.chatToUserId = chatToUserId;
    }

    public void setChatTouid_logo(String chatTouid_logo) {
        this.chatTouid_logo = chatTouid_logo;
    }

    public void setChatTouid_name(String chatTouid_name) {
        this.chatTouid_name = chatTouid_name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtid(int ctid) {
        this.ctid = ctid;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFaqizhe(String faqizhe) {
        this.faqizhe = faqizhe;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_contacts(String is_contacts) {
        this.is_contacts = is_contacts;
    }

    public void setIs_pingbi(String is_pingbi) {
        this.is_pingbi = is_pingbi;
    }

    public void setIs_repeat(String is_repeat) {
        this.is_repeat = is_repeat;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    public void setNew_num(int new_num) {
        this.new_num = new_num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setSbxydzd(int sbxydzd) {
        this.sbxydzd = sbxydzd;
    }

    public void setSfrz(int sfrz) {
        this.sfrz = sfrz;
    }

    public void setSprz(int sprz) {
        this.sprz = sprz;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_phone(int user_phone) {
        this.user_phone = user_phone;
    }

    public void setWxrz(int wxrz) {
        this.wxrz = wxrz;
    }

    /**
     * Declared after the accessors but annotated like the rest, so it is still a column of the
     * table.
     */
    @Column(length = 100, name = "chat_to_uid_logo")
    private String chatTouid_logo;           //会话对象头像

    /**
     * Prints only the other party's id and name, content, type, addtime and belong_uid.
     */
    @Override
    public String toString() {
        return "ChatToUserRecorder{" +
                "chatToUserId='" + chatToUserId + '\'' +
                ", chatTouid_name='" + chatTouid_name + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", addtime=" + addtime +
                ", belong_uid='" + belong_uid + '\'' +
                '}';
    }
}
