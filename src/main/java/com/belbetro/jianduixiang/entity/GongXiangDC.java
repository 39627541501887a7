/*
 * Serializable shared-post record that joins post content and image to the poster's profile. The
 * profile covers sid, uid, nickname, avatar, sex, age, weixin, city, relationship, interests,
 * occupation and distance, along with a creation time. Every value is a string with a plain getter
 * and setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 实体类 共享---->单传
 * */
public class GongXiangDC  implements Serializable{
	/**
	 * Every field here starts as an empty string, so getters return an empty string rather than
	 * null until set; only an explicit set to null makes a field null.
	 */
	private String sid="";//编号
	private String content="";//内容
	private String img="";//照片
	private String sex="";//性别
	private String age="";//年龄
	private String weixin="";//微信
	private String uid="";
	private String head_img="";//头像
	private String nack_name="";//昵称
	private String ctime="";//添加时间
	private String city="";//城市
	private String nexus="";//关系
	private String interest="";//兴趣
	private String occupation="";//职业
	/**
	 * distance is stored as text exactly as given; nothing in this class computes, converts or
	 * formats it.
	 */
	private String distance="";//距离
	public String getAge() {
		return age;
	}
	public String getCity() {
		return city;
	}
	public String getContent() {
		return content;
	}
	/**
	 * ctime is a plain string; no parsing, comparison or ordering of times happens here.
	 */
	public String getCtime() {
		return ctime;
	}
	public String getDistance() {
		return distance;
	}
	public String getHead_img() {
		return head_img;
	}
	public String getImg() {
		return img;
	}
	public String getInterest() {
		return interest;
	}
	public String getNack_name() {
		return nack_name;
	}
	public String getNexus() {
		return nexus;
	}
	public String getOccupation() {
		return occupation;
	}
	public String getSex() {
		return sex;
	}
	public String getSid() {
		return sid;
	}
	public String getUid() {
		return uid;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setInterest(String interest) {
		this.interest = interest;
	}
	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}
	public void setNexus(String nexus) {
		this.nexus = nexus;
	}
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
	
	
}
