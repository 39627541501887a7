/*
 * Serializable user card with nickname, avatar, age, work and study card strings and uid, each
 * with a plain getter and setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class HomeVideo implements Serializable {
	String nack_name;
	String head_img;
	String age;
	String card_work;
	String card_study;
	String uid;
	public String getAge() {
		return age;
	}

	public String getCard_study() {
		return card_study;
	}

	public String getCard_work() {
		return card_work;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getNack_name() {
		return nack_name;
	}

	public String getUid() {
		return uid;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setCard_study(String card_study) {
		this.card_study = card_study;
	}
	public void setCard_work(String card_work) {
		this.card_work = card_work;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Prints only the nickname, e.g. HomeVideo{nack_name='Ann'}, or 'null' inside the quotes when
	 * it is unset; age, cards, avatar and uid are omitted.
	 */
	@Override
	public String toString() {
		return "HomeVideo{" +
				"nack_name='" + nack_name + '\'' +
				'}';
	}
}
