/*
 * Serializable entry holding a day number, an id, an image and a message.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class QianDao_List implements Serializable {


	int day;
	String id;
	String image;
	String msg;

	public int getDay() {
		return day;
	}

	public String getId() {
		return id;
	}

	/**
	 * The getter and setter are named Img but read and write the field image, so code that maps by
	 * field name and code that maps by accessor name see different keys.
	 */
	public String getImg() {
		return image;
	}

	public String getMsg() {
		return msg;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String image) {
		this.image = image;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
