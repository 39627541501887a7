/*
 * Serializable record of a user's review state and profile: review status, age, degree, status,
 * uid, nickname, sex, city, rid and a few other strings, each with a plain getter and setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 审核状态 对象
 * 
 */
public class Examine implements Serializable {
	// 审核状态
	String examine;
	// 年龄
	String age;
	// 学历
	String degree;
	// 状态
	String status;
	//用户id
	String uid;
	String card_car;
	// 昵称
	String nack_name = "";
	// 性别
	String sex;
	String expand6;
	// 默认头像url
	String default_img = "";
	//城市
	String city;
	String rid;
	

	public String getAge() {
		return age;
	}

	public String getCard_car() {
		return card_car;
	}

	public String getCity() {
		return city;
	}

	public String getDefault_img() {
		return default_img;
	}

	public String getDegree() {
		return degree;
	}

	public String getExamine() {
		return examine;
	}

	public String getExpand6() {
		return expand6;
	}

	/**
	 * Returns an empty string, not null, until a setter changes it, because the field starts as an
	 * empty string.
	 */
	public String getNack_name() {
		return nack_name;
	}

	public String getRid() {
		return rid;
	}

	public String getSex() {
		return sex;
	}

	public String getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setCard_car(String card_car) {
		this.card_car = card_car;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Stores the argument as given, so passing null replaces the empty-string default with null
	 * and getDefault_img then returns null.
	 */
	public void setDefault_img(String default_img) {
		this.default_img = default_img;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public void setExamine(String examine) {
		this.examine = examine;
	}

	public void setExpand6(String expand6) {
		this.expand6 = expand6;
	}

	/**
	 * Like setDefault_img, this stores the argument unchecked; setNack_name(null) undoes the
	 * empty-string default.
	 */
	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
