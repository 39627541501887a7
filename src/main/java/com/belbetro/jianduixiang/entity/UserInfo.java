/*
 * Holds one user account's data as a serializable, mutable object: ids, nickname and images,
 * balance strings, location, VIP level, counters, payment and message switches, and a nested
 * Resources profile. Nearly every member is a plain getter or setter. The exceptions derive values
 * on read: getIs_vip, getIs_vip1 and getIs_vip2 classify vipdengji, getHead_img swaps the default
 * avatar path by the profile's sex, and getResourcesfield replaces a null with "0". Many fields
 * start as "" or "0", so their getters return non-null on a fresh instance, while the rest start
 * null. getHead_img's result depends on whether setResources has been called.
 */
package com.belbetro.jianduixiang.entity;

import com.belbetro.jianduixiang.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * With Java serialization, writing an instance also writes the Resources, Option and Lable2
 * objects it references, so those must be serializable too for the write to succeed.
 */
public class UserInfo implements Serializable {
    /**
     * Starts as the string "8" rather than empty, so a fresh instance does not look blank to a
     * check for an empty uid; setUid replaces it.
     */
    String uid = "8";// 我的UID
    String video = "";//视频地址
    String nack_name = "";//昵称
    /**
     * Backs two getter/setter pairs: getCollection and getCollection_img both read it, and
     * setCollection and setCollection_img both write it, so whichever setter runs last wins.
     */
    String collection_img;


    String head_img = "";//头像
    String expand6 = "";
    String address = "";// 详细地址
    /**
     * Amounts are held as text starting at "0.00"; this class never parses, rounds or compares
     * money and freeze_money.
     */
    String money = "0.00";// 可用金额
    String freeze_money = "0.00";// 冻结金额
    /**
     * Coordinates are strings that start empty, not numbers, so an unset location reads as ""
     * rather than 0.
     */
    String lng = "";// 经度
    String lat = "";// 纬度
    String ucode = "";
    String create_time = "";// 用户注册时间
    /**
     * May be null; getHead_img checks for that before reading the sex, and toString prints it
     * through its own toString.
     */
    Resources resources;//资料信息
    String phone = "";// 电话
    String key = "";
    String province_privacy;//省份是否私密

    String resources_status = "";
    String msg_open = "0";
    String msg_duixiang = "0";
    String viptou = "";
    /**
     * Read through getVipdengji by all three VIP checks; the default of 0 makes every one of them
     * return false.
     */
    int vipdengji = 0;//vip等级
    int collection_count = 0;//收藏数
    int boom_count = 0;//炸开值
    String boomHeadImg = "";//炸开图片
    /**
     * Defaults to "0", and getResourcesfield restores "0" on read if a setter stored null.
     */
    String resourcesfield = "0";//有无资料信息的标示
    String is_wx = "0";//是否有微信
    String wx_fixed = "0";
    String is_exposed = "";
    String service_charge;//服务费
    /**
     * A float defaulting to 0.0f, stored separately from the service_charge string; neither is
     * computed from the other here.
     */
    float service_charge_proportion;//服务费比例
    /**
     * Unlike most status strings here, which start as "" or "0", this one starts as "1".
     */
    String audit_text = "1";//资料是否在审核
    String vipExplain = "";
    String svipExplain = "";
    String visitHeadImg = "";
    int visitCount = 0;//访客数量
    String voice = "";
    String voice_status = "";// 形象语音审核状态
    String voice_time = "";
    String contact_switch = "0";//联系方式开关
    /**
     * Integer bounds defaulting to 0; they are separate from the highage and lowage strings, and
     * no code here keeps the two pairs in step.
     */
    int age_min = 0;//同龄起
    int age_max = 0;//同龄止
    /**
     * Null until setMood_img, unlike label_v1 and bias_v1, which start as empty lists.
     */
    ArrayList<String> mood_img;//生活照

    String location_address = "";//街道详细地址

    ArrayList<Option> occupation_list;//我的职业头衔
    String occupation;//职业id

    String highage;
    String lowage;

    /**
     * Start as empty lists so their getters never return null on a fresh instance; the getters
     * hand out the stored list itself, so edits by callers change this object, and the setters may
     * replace it with null.
     */
    ArrayList<Lable2> label_v1 = new ArrayList<>();
    ArrayList<Lable2> bias_v1 = new ArrayList<>();

    String receive_key = "";
    String new_user_num = ""; //	新人消息数

    String wx_pay = "";//微信支付是否开启
    String ali_pay = "";//支付宝支付是否开启
    String default_pay = "";

    String msg_code = "";

    String pull_wire = "";//牵线主题
    String pull_wire_img = "";//牵线图片
    String pull_wire_title = "";//牵线标题
    String pull_wire_text = "";//牵线文案
    String pull_wire_num = "";//牵线统计数量
    String mbti_status = "";// 性格测试状态

    String message_filter;

    /**
     * Plain ints defaulting to 0; timer is one of the few fields toString prints.
     */
    int timer = 0;
    int rate = 0;

    String zhq_switch = "";
    String yys_switch = "";


    String msg_page_switch = "";
    String msg_page_back = "";
    String msg_page_reply = "";

    /**
     * Kept apart from head_img and nack_name; the default-avatar swap in getHead_img does not
     * apply to examine_head_img.
     */
    String examine_head_img = "";//资料审核未通过时候需要修改的照片
    String examine_nack_name = "";//资料审核未通过时候需要修改的昵称

    String cooperation;

    public ArrayList<Lable2> getLabel_v1() {
        return label_v1;
    }

    public ArrayList<Lable2> getBias_v1() {
        return bias_v1;
    }

    public ArrayList<String> getMood_img() {
        return mood_img;
    }

    public void setMood_img(ArrayList<String> mood_img) {
        this.mood_img = mood_img;
    }

    public ArrayList<Option> getOccupation_list() {
        return occupation_list;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public int getAge_min() {
        return age_min;
    }

    public int getAge_max() {
        return age_max;
    }

    public String getHighage() {
        return highage;
    }

    public String getLowage() {
        return lowage;
    }

    public String getContact_switch() {
        return contact_switch;
    }

    public void setContact_switch(String contact_switch) {
        this.contact_switch = contact_switch;
    }

    public String getVoice_status() {
        return voice_status;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoice_time() {
        return voice_time;
    }

    public String getUid() {
        return uid;
    }

    public String getVideo() {
        return video;
    }

    public String getNack_name() {
        return nack_name;
    }


    public String getIs_exposed() {
        return is_exposed;
    }

    public String getFreeze_money() {
        return freeze_money;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    /**
     * True for any non-zero level, including negative ones; for example, -1 gives true here while
     * getIs_vip1 and getIs_vip2 both give false.
     */
    public boolean getIs_vip() {
        return getVipdengji() != 0;
    }

    /**
     * True only for levels 1, 2 and 3; for 0 the && stops after the first call, otherwise
     * getVipdengji runs twice and logs twice.
     */
    public boolean getIs_vip1() {
        return getVipdengji() > 0 && getVipdengji() < 4;
    }

    /**
     * True only for exactly 4; level 5 makes getIs_vip true but both getIs_vip1 and this check
     * false.
     */
    public boolean getIs_vip2() {
        return getVipdengji() == 4;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCooperation() {
        return cooperation;
    }

    public Resources getResources() {
        return resources;
    }

    public String getPhone() {
        return phone;
    }

    public String getKey() {
        return key;
    }

    public String getResources_status() {
        return resources_status;
    }

    public String getMsg_open() {
        return msg_open;
    }

    public String getMsg_duixiang() {
        return msg_duixiang;
    }

    public String getViptou() {
        return viptou;
    }

    /**
     * Logs on every read, including the reads made by the three VIP checks, so one check can write
     * one or two debug lines.
     */
    public int getVipdengji() {
        LogUtil.logDebug("getVipdengji", "vipdengji:" + vipdengji);
        return vipdengji;
    }

    public int getCollection_count() {
        return collection_count;
    }

    public int getBoom_count() {
        return boom_count;
    }

    public String getBoomHeadImg() {
        return boomHeadImg;
    }

    /**
     * Returns collection_img, the same field getCollection_img returns.
     */
    public String getCollection() {
        return collection_img;
    }

    public String getCollection_img() {
        return collection_img;
    }

    /**
     * A getter with a side effect: after setResourcesfield(null), the first read writes "0" back
     * to the field and returns it, so later reads also see "0".
     */
    public String getResourcesfield() {
        if (resourcesfield == null) {
            resourcesfield = "0";
        }
        return resourcesfield;
    }

    public String getIs_wx() {
        return is_wx;
    }

    public String getWx_fixed() {
        return wx_fixed;
    }

    public String getService_charge() {
        return service_charge;
    }

    public float getService_charge_proportion() {
        return service_charge_proportion;
    }

    public String getAudit_text() {
        return audit_text;
    }

    public String getVipExplain() {
        return vipExplain;
    }

    public String getSvipExplain() {
        return svipExplain;
    }


    public String getVisitHeadImg() {
        return visitHeadImg;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public String getAddress() {
        return address;
    }

    public String getMoney() {
        return money;
    }

    public String getMessage_filter() {
        return message_filter;
    }

    public String getProvince_privacy() {
        return province_privacy;
    }


    //微信支付是否开启
    public String getWx_pay() {
        return wx_pay;
    }

    //支付宝支付是否开启
    public String getAli_pay() {
        return ali_pay;
    }

    public String getDefault_pay() {
        return default_pay;
    }

    public String getMbti_status() {
        return mbti_status;
    }


    //默认头像按性别换成对应的默认图片
    public String getHead_img() {
        // Only an exact match on this path is swapped; any other value, including an empty string,
        // is returned unchanged. Any sex other than "男", and a missing profile or sex, gets the
        // woman image.
        if (head_img.equals("/Public/default_img.png")) {
            if (getResources() != null && "男".equals(getResources().getSex())) {
                return "/Public/img/default_man.png";
            }
            return "/Public/img/default_woman.png";
        }
        return head_img;
    }

    public String getNew_user_num() {
        return new_user_num;
    }

    public String getMsg_code() {
        return msg_code;
    }

    public int getRate() {
        return rate;
    }


    public int getTimer() {
        return timer;
    }

    public String getExpand6() {
        return expand6;
    }

    public String getPull_wire() {
        return pull_wire;
    }

    public String getPull_wire_img() {
        return pull_wire_img;
    }


    public String getPull_wire_title() {
        return pull_wire_title;
    }

    public String getPull_wire_text() {
        return pull_wire_text;
    }

    public String getPull_wire_num() {
        return pull_wire_num;
    }


    public String getZhq_switch() {
        return zhq_switch;
    }

    public String getYys_switch() {
        return yys_switch;
    }

    public String getMsg_page_switch() {
        return msg_page_switch;
    }

    public String getMsg_page_back() {
        return msg_page_back;
    }

    public String getMsg_page_reply() {
        return msg_page_reply;
    }

    public String getHi_open() {
        return hi_open;
    }

    public String getHi_text() {
        return hi_text;
    }


    public String getExamine_head_img() {
        return examine_head_img;
    }

    public String getExamine_nack_name() {
        return examine_nack_name;
    }

    public String getReceive_key() {
        return receive_key;
    }

    public String getUcode() {
        return ucode;
    }

    /**
     * Both start null and stay so until setHi_open and setHi_text are called.
     */
    String hi_open;
    String hi_text;

    /**
     * Does nothing itself; every starting value comes from the field initializers above.
     */
    public UserInfo() {

    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public void setVideo(String video) {
        this.video = video;
    }

    public void setMsg_page_switch(String msg_page_switch) {
        this.msg_page_switch = msg_page_switch;
    }

    public void setMsg_page_back(String msg_page_back) {
        this.msg_page_back = msg_page_back;
    }

    public void setMsg_page_reply(String msg_page_reply) {
        this.msg_page_reply = msg_page_reply;
    }

    public void setHighage(String highage) {
        this.highage = highage;
    }

    public void setLowage(String lowage) {
        this.lowage = lowage;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setService_charge_proportion(float service_charge_proportion) {
        this.service_charge_proportion = service_charge_proportion;
    }

    public void setLabel_v1(ArrayList<Lable2> label_v1) {
        this.label_v1 = label_v1;
    }

    public void setBias_v1(ArrayList<Lable2> bias_v1) {
        this.bias_v1 = bias_v1;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }


    public void setOccupation_list(ArrayList<Option> occupation_list) {
        this.occupation_list = occupation_list;
    }


    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setMbti_status(String mbti_status) {
        this.mbti_status = mbti_status;
    }

    /**
     * Stores the raw path; the swap to a gender image happens only inside getHead_img, so the
     * stored value stays the default path.
     */
    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }



    public void setAddress(String address) {
        this.address = address;
    }

    public void setCooperation(String cooperation) {
        this.cooperation = cooperation;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFreeze_money(String freeze_money) {
        this.freeze_money = freeze_money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * Changing or clearing the profile changes which default image getHead_img returns, without
     * touching head_img itself.
     */
    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setHi_open(String hi_open) {
        this.hi_open = hi_open;
    }

    public void setHi_text(String hi_text) {
        this.hi_text = hi_text;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMsg_open(String msg_open) {
        this.msg_open = msg_open;
    }

    public void setMsg_duixiang(String msg_duixiang) {
        this.msg_duixiang = msg_duixiang;
    }

    public void setViptou(String viptou) {
        this.viptou = viptou;
    }

    public void setUcode(String ucode) {
        this.ucode = ucode;
    }

    /**
     * Accepts any int with no range check; the three VIP checks then classify whatever value is
     * stored.
     */
    public void setVipdengji(int vipdengji) {
        this.vipdengji = vipdengji;
    }

    /**
     * Writes collection_img, the same field setCollection_img writes.
     */
    public void setCollection(String collection_img) {
        this.collection_img = collection_img;
    }

    public void setCollection_img(String collection_img) {
        this.collection_img = collection_img;
    }

    public void setCollection_count(int collection_count) {
        this.collection_count = collection_count;
    }

    public void setBoom_count(int boom_count) {
        this.boom_count = boom_count;
    }

    public void setBoomHeadImg(String boomHeadImg) {
        this.boomHeadImg = boomHeadImg;
    }


    /**
     * Stores null as given; the replacement with "0" happens only when getResourcesfield is next
     * called.
     */
    public void setResourcesfield(String resourcesfield) {
        this.resourcesfield = resourcesfield;
    }

    public void setIs_wx(String is_wx) {
        this.is_wx = is_wx;
    }

    public void setWx_fixed(String wx_fixed) {
        this.wx_fixed = wx_fixed;
    }

    public void setResources_status(String resources_status) {
        this.resources_status = resources_status;
    }

    public void setIs_exposed(String is_exposed) {
        this.is_exposed = is_exposed;
    }

    public void setService_charge(String service_charge) {
        this.service_charge = service_charge;
    }


    public void setAudit_text(String audit_text) {
        this.audit_text = audit_text;
    }

    public void setVipExplain(String vipExplain) {
        this.vipExplain = vipExplain;
    }

    public void setSvipExplain(String svipExplain) {
        this.svipExplain = svipExplain;
    }


    public void setVisitHeadImg(String visitHeadImg) {
        this.visitHeadImg = visitHeadImg;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoice_status(String voice_status) {
        this.voice_status = voice_status;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    public void setAge_min(int age_min) {
        this.age_min = age_min;
    }

    public void setAge_max(int age_max) {
        this.age_max = age_max;
    }

    public void setExpand6(String expand6) {
        this.expand6 = expand6;
    }


    public void setReceive_key(String receive_key) {
        this.receive_key = receive_key;
    }

    public void setNew_user_num(String new_user_num) {
        this.new_user_num = new_user_num;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setWx_pay(String wx_pay) {
        this.wx_pay = wx_pay;
    }

    public void setAli_pay(String ali_pay) {
        this.ali_pay = ali_pay;
    }

    public void setDefault_pay(String default_pay) {
        this.default_pay = default_pay;
    }

    public void setMsg_code(String msg_code) {
        this.msg_code = msg_code;
    }

    public void setPull_wire(String pull_wire) {
        this.pull_wire = pull_wire;
    }

    public void setPull_wire_img(String pull_wire_img) {
        this.pull_wire_img = pull_wire_img;
    }


    public void setPull_wire_title(String pull_wire_title) {
        this.pull_wire_title = pull_wire_title;
    }

    public void setPull_wire_text(String pull_wire_text) {
        this.pull_wire_text = pull_wire_text;
    }

    public void setPull_wire_num(String pull_wire_num) {
        this.pull_wire_num = pull_wire_num;
    }

    public void setMessage_filter(String message_filter) {
        this.message_filter = message_filter;
    }

    public void setProvince_privacy(String province_privacy) {
        this.province_privacy = province_privacy;
    }

    public void setZhq_switch(String zhq_switch) {
        this.zhq_switch = zhq_switch;
    }

    public void setYys_switch(String yys_switch) {
        this.yys_switch = yys_switch;
    }

    public void setExamine_head_img(String examine_head_img) {
        this.examine_head_img = examine_head_img;
    }

    public void setExamine_nack_name(String examine_nack_name) {
        this.examine_nack_name = examine_nack_name;
    }


    /**
     * Prints only ucode, uid, timer and resources, so log output built from it leaves out every
     * other field.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "ucode='" + ucode + '\'' +
                "uid='" + uid + '\'' +
                ", timer=" + timer +
                ", resources=" + resources +
                '}';
    }
}
