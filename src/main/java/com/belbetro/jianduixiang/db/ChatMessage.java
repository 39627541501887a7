/*
 * Holds one chat message as a row of the t_chatMessage table: the @Table and @Column annotations
 * name the table and each column, and @Id marks cId as the key. Beside the message text, type,
 * time and ids, each row repeats profile details for both sides, with from_ fields for the sender
 * and to_ fields for the receiver. Six fields, token, tokentime, is_friend, jp, wx and game, carry
 * no @Column annotation and so are not declared as columns. Being Serializable, an instance can be
 * passed whole through Java serialization.
 */
package com.belbetro.jianduixiang.db;

import com.belbetro.jianduixiang.db.annotation.Column;
import com.belbetro.jianduixiang.db.annotation.Id;
import com.belbetro.jianduixiang.db.annotation.Table;

import java.io.Serializable;

/**
 * 聊天消息
 */

@Table(name = "t_chatMessage")
public class ChatMessage implements Serializable {

    /**
     * The key is the int cId, which is 0 on a new instance until setcId is called.
     */
    @Id
    @Column(name = "cId")
    private int cId;                 //id
    /**
     * mid is a string id kept apart from the numeric key cId; toString prints it last.
     */
    @Column(length = 100, name = "mid")
    private String mid;              //消息id
    @Column(name = "content")
    private String content;          //内容
    /**
     * type is an int code whose values are not interpreted anywhere in this class.
     */
    @Column(length = 100, name = "type")
    private int type;                //类型
    /**
     * addtime is a long, yet toString prints it inside quotes like the string fields.
     */
    @Column(length = 100, name = "addtime")
    private long addtime;            //添加时间

    /**
     * jump is held as a String, not a boolean, so its marker values are text.
     */
    @Column(length = 100, name = "jump")
    private String jump;               //是否插入时间
    @Column(length = 100, name = "touid_name")
    private String touid_name;       //接受方姓名（聊天对象姓名）
    @Column(length = 100, name = "uid_name")
    private String uid_name;         //发送方姓名（自己的姓名）
    /**
     * The four verification flags from_sprz, to_sprz, from_sfrz and to_sfrz are ints with no
     * initializer, so each is 0 on a new instance.
     */
    @Column(length = 100, name = "from_sprz")
    private int from_sprz;           //发送方是否视频认证
    @Column(length = 100, name = "to_sprz")
    private int to_sprz;             //接收方视频认证
    @Column(length = 100, name = "from_sfrz")
    private int from_sfrz;           //发送方身份认证
    @Column(length = 100, name = "to_sfrz")
    private int to_sfrz;             //接收方身份认证
    /**
     * from_uid and to_uid hold the two parties' ids as strings, separate from the name and avatar
     * fields.
     */
    @Column(length = 100, name = "from_uid")
    private String from_uid;         //发送方UID
    @Column(length = 100, name = "to_uid")
    private String to_uid;           //接收方UID
    @Column(length = 100, name = "touid_logo")
    private String touid_logo;       //接受方头像（聊天对象头像）
    @Column(length = 100, name = "uid_logo")
    private String uid_logo;         //发送方头像（自己的头像）
    @Column(length = 100, name = "distance")
    private String distance;         //距离
    /**
     * is_contacts holds its code as a string, so compare it with "0", "1" or "2", not with ints.
     */
    @Column(length = 100, name = "is_contacts")
    private String is_contacts;         //是否在我的好友（ 0我的好友，1临时会话，2陌生人）
    /**
     * is_repeat, like is_xiuqiu below, starts as an empty string, so a fresh instance returns ""
     * rather than null from its getter.
     */
    @Column(length = 100, name = "is_repeat")
    private String is_repeat = "";         //是否有重复语音
    @Column(length = 100, name = "from_city")
    private String from_city;        //发送方城市
    @Column(length = 100, name = "to_city")
    private String to_city;          //接受方城市
    @Column(length = 100, name = "from_degree")
    private String from_degree;      //发送方学历
    @Column(length = 100, name = "to_degree")
    private String to_degree;        //接收方学历
    @Column(length = 100, name = "sign")
    private String sign;             //个性简介
    @Column(length = 100, name = "is_xiuqiu")
    private String is_xiuqiu = "";            //会话类型
    @Column(length = 100, name = "from_vip")
    private String from_vip;           //发送方会员类型
    @Column(length = 100, name = "to_vip")
    private String to_vip;             //接收方会员类型
    /**
     * age defaults to 未知 (unknown), which getAge returns until setAge is called.
     */
    @Column(length = 100, name = "age")
    private String age = "未知";                  //年龄
    /**
     * from_wx and to_wx are counts that start at 0; to_phone is also set to 0, and from_phone,
     * having no initializer, is 0 as an int field.
     */
    @Column(length = 100, name = "from_wx")
    private int from_wx = 0;            //发送方微信数量
    @Column(length = 100, name = "to_wx")
    private int to_wx = 0;              //接收方微信数量
    private String token;
    private String tokentime;
    @Column(length = 100, name = "from_phone")
    private int from_phone;          //发送方鉴定状态
    @Column(length = 100, name = "to_phone")
    private int to_phone = 0;            //接收方鉴定状态
    private String is_friend = "";        //是否为好友
    @Column(length = 100, name = "oid")
    private String oid;
    private String jp = "";
    private String wx = "";                 //微信
    private int game = 0;                 //游戏
    /**
     * The getters and setters that follow read and write the fields directly with no checks, so
     * any String field may be set to null.
     */
    public long getAddtime() {
        return addtime;
    }

    public String getAge() {
        return age;
    }

    public String getContent() {
        return content;
    }

    public String getDistance() {
        return distance;
    }

    public String getFrom_city() {
        return from_city;
    }

    public String getFrom_degree() {
        return from_degree;
    }

    public int getFrom_phone() {
        return from_phone;
    }

    public int getFrom_sfrz() {
        return from_sfrz;
    }

    public int getFrom_sprz() {
        return from_sprz;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public String getFrom_vip() {
        return from_vip;
    }

    public int getFrom_wx() {
        return from_wx;
    }

    public int getGame() {
        return game;
    }

    public String getIs_contacts() {
        return is_contacts;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public String getIs_repeat() {
        return is_repeat;
    }

    public String getIs_xiuqiu() {
        return is_xiuqiu;
    }

    public String getJp() {
        return jp;
    }

    public String getJump() {
        return jump;
    }

    public String getMid() {
        return mid;
    }

    public String getOid() {
        return oid;
    }

    public String getSign() {
        return sign;
    }

    public String getTo_city() {
        return to_city;
    }

    public String getTo_degree() {
        return to_degree;
    }

    public int getTo_phone() {
        return to_phone;
    }

    public int getTo_sfrz() {
        return to_sfrz;
    }

    public int getTo_sprz() {
        return to_sprz;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public String getTo_vip() {
        return to_vip;
    }

    public int getTo_wx() {
        return to_wx;
    }

    public String getToken() {
        return token;
    }

    public String getTokentime() {
        return tokentime;
    }

    public String getTouid_logo() {
        return touid_logo;
    }

    public String getTouid_name() {
        return touid_name;
    }

    public int getType() {
        return type;
    }

    public String getUid_logo() {
        return uid_logo;
    }

    public String getUid_name() {
        return uid_name;
    }

    public String getWx() {
        return wx;
    }

    public int getcId() {
        return cId;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFrom_city(String from_city) {
        this.from_city = from_city;
    }

    public void setFrom_degree(String from_degree) {
        this.from_degree = from_degree;
    }

    public void setFrom_phone(int from_phone) {
        this.from_phone = from_phone;
    }

    public void setFrom_sfrz(int from_sfrz) {
        this.from_sfrz = from_sfrz;
    }

    public void setFrom_sprz(int from_sprz) {
        this.from_sprz = from_sprz;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public void setFrom_vip(String from_vip) {
        this.from_vip = from_vip;
    }

    public void setFrom_wx(int from_wx) {
        this.from_wx = from_wx;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public void setIs_contacts(String is_contacts) {
        this.is_contacts = is_contacts;
    }

    public void setIs_friend(String is_friend) {
        this.is_friend = is_friend;
    }

    public void setIs_repeat(String is_repeat) {
        this.is_repeat = is_repeat;
    }

    public void setIs_xiuqiu(String is_xiuqiu) {
        this.is_xiuqiu = is_xiuqiu;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTo_city(String to_city) {
        this.to_city = to_city;
    }

    public void setTo_degree(String to_degree) {
        this.to_degree = to_degree;
    }

    public void setTo_phone(int to_phone) {
        this.to_phone = to_phone;
    }

    public void setTo_sfrz(int to_sfrz) {
        this.to_sfrz = to_sfrz;
    }

    public void setTo_sprz(int to_sprz) {
        this.to_sprz = to_sprz;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public void setTo_vip(String to_vip) {
        this.to_vip = to_vip;
    }

    public void setTo_wx(int to_wx) {
        this.to_wx = to_wx;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokentime(String tokentime) {
        this.tokentime = tokentime;
    }

    public void setTouid_logo(String touid_logo) {
        this.touid_logo = touid_logo;
    }

    public void setTouid_name(String touid_name) {
        this.touid_name = touid_name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid_logo(String uid_logo) {
        this.uid_logo = uid_logo;
    }

    public void setUid_name(String uid_name) {
        this.uid_name = uid_name;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    /**
     * Builds a short log line from only type, both names, content, addtime, is_contacts,
     * is_repeat, from_wx and mid; every other column is left out.
     */
    @Override
    public String toString() {
        return "type=" + type + '\'' +
                ", 发送方='" + uid_name + '\'' +
                ", 收到方='" + touid_name + '\'' +
                ", content='" + content + '\'' +
                ", addtime='" + addtime + '\'' +
                ", is_contacts='" + is_contacts + '\'' +
                ", is_repeat='" + is_repeat + '\'' +
                ", from_wx='" + from_wx + '\'' +
                ", mid=" + mid;
    }
}
