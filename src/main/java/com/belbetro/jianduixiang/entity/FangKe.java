/*
 * Serializable record of one visit, with nine String fields in all, including the visitor id, the
 * visit record id and the visited location. Each field has a plain getter and setter with no
 * checks, so null or empty values pass through unchanged.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 访客实体类
 */
@SuppressWarnings("serial")
public class FangKe implements Serializable{
	private String head_img;//头像
	private String nack_name;
	/**
	 * Stored as text, so callers must parse it themselves; no range is enforced.
	 */
	private String age;
	private String location_address;//访问位置地址
	private String degree;
	/**
	 * Held as a String rather than a date type, so its format is whatever the setter receives.
	 */
	private String create_time;
	private String uid;//访客id
	private String rid;//访问记录id
	private String sex;
	public String getAge() {
		return age;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getDegree() {
		return degree;
	}
	public String getHead_img() {
		return head_img;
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
	public String getUid() {
		return uid;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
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
	public void setUid(String uid) {
		this.uid = uid;
	}

}
