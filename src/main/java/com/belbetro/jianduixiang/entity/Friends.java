/*
 * Serializable friend record that pairs an account uid with a friend account f_uid. It also holds
 * the friend's nickname, avatar, address, remark, status, points, success count and two time
 * values. All of them are strings with getters and setters and no defaults.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/** 实体类 --->好友 */
public class Friends implements Serializable {
	private String f_uid;// 好友账号
	private String address;// 地址
	/**
	 * Both time fields are plain strings; nothing here parses, compares or orders them.
	 */
	private String agree_time;// 同意添加时间
	private String uid;// 账号
	private String nack_name;// 昵称
	private String status;// 状态
	private String mark;// 备注
	/**
	 * success_num is text like every other field here, so any counting needs parsing and a null
	 * check first.
	 */
	private String success_num;
	private String create_time;// 添加时间
	/**
	 * Points are stored as a string, so arithmetic on them needs parsing; an unset value is null.
	 */
	private String user_integral;//用户积分
	private String head_img;// 头像

	public String getAddress() {
		return address;
	}

	public String getAgree_time() {
		return agree_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getF_uid() {
		return f_uid;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getMark() {
		return mark;
	}

	public String getNack_name() {
		return nack_name;
	}

	public String getStatus() {
		return status;
	}

	public String getSuccess_num() {
		return success_num;
	}

	public String getUid() {
		return uid;
	}

	public String getUser_integral() {
		return user_integral;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAgree_time(String agree_time) {
		this.agree_time = agree_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setF_uid(String f_uid) {
		this.f_uid = f_uid;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSuccess_num(String success_num) {
		this.success_num = success_num;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUser_integral(String user_integral) {
		this.user_integral = user_integral;
	}

}
