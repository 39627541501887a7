/*
 * Serializable record of one user entry: head image path, distance, degree, age, sex, uid,
 * nack_name, contact and text, all kept as strings. It only stores and returns values and checks
 * nothing, so a numeric-looking field such as age or distance holds whatever text it was given.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class BaoGuang implements Serializable {
	/**
	 * 头像路径
	 */
	String head_img;

	/**
	 * 距离
	 */
	String distance;
	/**
	 * 学历
	 */
	String degree;
	/**
	 * 年龄
	 */
	String age;
	/**
	 * 性别
	 */
	String sex;

	/**
	 * Fields have package access, so classes in this package can read and write them without the
	 * getters.
	 */
	String uid;

	String nack_name;

	String contact;

	String text;

	public String getAge() {
		return age;
	}

	public String getContact() {
		return contact;
	}

	public String getDegree() {
		return degree;
	}

	public String getDistance() {
		return distance;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getNack_name() {
		return nack_name;
	}

	public String getSex() {
		return sex;
	}

	public String getText() {
		return text;
	}

	public String getUid() {
		return uid;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
