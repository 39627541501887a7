/*
 * Serializable record of another user as shown in a list: avatar and default image, name, age,
 * sex, city and address, timestamps, and status strings such as mutual, is_like, super_like and
 * collection. It holds data only. Every field has a plain getter and setter, and no method reads
 * any field other than its own.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class MyLove implements Serializable {

	/**
	 * head_img, create_time, degree, expand6 and location_address are private, while the other
	 * fields are package-private, so classes in this package can read or write those others
	 * directly without the accessors.
	 */
	private String head_img;
	private String create_time ;
	/**
	 * default_img, nack_name, lixian and phone start as empty strings; the other string fields
	 * start null, so checks on them need a null test.
	 */
	String default_img= "";
	private String degree ;
	private String expand6 ;
	String  city;
	private String location_address ;
	String uid;
	String age;
	String shouchangtime;
	String mutual;
	String huoyue;
	String status;
	String rid;
	String super_like;
	String super_zhiding;
	String collection;
	/**
	 * Like create_time and shouchangtime, this is kept as text, so ordering by it needs parsing
	 * first; as text, "9" compares after "10".
	 */
	String login_time;
	String is_like;
	/**
	 * A primitive int, so it reads 0 when unset and cannot show absence the way the string fields
	 * can with null.
	 */
	int visit_count;
	String nack_name ="";
	String lixian ="";
	String phone ="";
	/**
	 * Has no initializer, so sex is null until set, unlike nack_name and phone just above it.
	 */
	String sex;
	
	
	
	public String getAge() {
		return age;
	}
	public String getCity() {
		return city;
	}
	public String getCollection() {
		return collection;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getDefault_img() {
		return default_img;
	}
	public String getDegree() {
		return degree;
	}
	public String getExpand6() {
		return expand6;
	}
	public String getHead_img() {
		return head_img;
	}
	public String getHuoyue() {
		return huoyue;
	}
	public String getIs_like() {
		return is_like;
	}
	public String getLixian() {
		return lixian;
	}
	public String getLocation_address() {
		return location_address;
	}
	public String getLogin_time() {
		return login_time;
	}
	public String getMutual() {
		return mutual;
	}
	public String getNack_name() {
		return nack_name;
	}
	public String getPhone() {
		return phone;
	}
	public String getRid() {
		return rid;
	}
	public String getSex() {
		return sex;
	}
	public String getShouchangtime() {
		return shouchangtime;
	}
	public String getStatus() {
		return status;
	}
	public String getSuper_like() {
		return super_like;
	}
	public String getSuper_zhiding() {
		return super_zhiding;
	}
	public String getUid() {
		return uid;
	}
	public int getVisit_count() {
		return visit_count;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCollection(String collection) {
		this.collection = collection;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setDefault_img(String default_img) {
		this.default_img = default_img;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public void setExpand6(String expand6) {
		this.expand6 = expand6;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setHuoyue(String huoyue) {
		this.huoyue = huoyue;
	}
	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}
	public void setLixian(String lixian) {
		this.lixian = lixian;
	}
	public void setLocation_address(String location_address) {
		this.location_address = location_address;
	}
	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}
	public void setMutual(String mutual) {
		this.mutual = mutual;
	}
	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setShouchangtime(String shouchangtime) {
		this.shouchangtime = shouchangtime;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSuper_like(String super_like) {
		this.super_like = super_like;
	}
	public void setSuper_zhiding(String super_zhiding) {
		this.super_zhiding = super_zhiding;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setVisit_count(int visit_count) {
		this.visit_count = visit_count;
	}
	
	
	
}
