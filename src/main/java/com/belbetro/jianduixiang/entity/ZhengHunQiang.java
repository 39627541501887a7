/*
 * Serializable record of one posted entry: the author's nack_name and head_img, the text content,
 * an images string, city, create_time and uid, all plain strings with getters and setters. images
 * and create_time are held as single strings, not as a list or a date, and nothing here parses
 * them.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ZhengHunQiang implements Serializable {

	String nack_name;
	String head_img;

	String content;

	String images;

	String city;

	String create_time;

	String uid;

	public String getCity() {
		return city;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getImages() {
		return images;
	}

	public String getNack_name() {
		return nack_name;
	}

	public String getUid() {
		return uid;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Prints every field in declaration order with its value in single quotes; a null field
	 * appears as 'null' inside the quotes.
	 */
	@Override
	public String toString() {
		return "ZhengHunQiang{" +
				"nack_name='" + nack_name + '\'' +
				", head_img='" + head_img + '\'' +
				", content='" + content + '\'' +
				", images='" + images + '\'' +
				", city='" + city + '\'' +
				", create_time='" + create_time + '\'' +
				", uid='" + uid + '\'' +
				'}';
	}
}
