/*
 * Serializable filter state holding an age range that defaults to 18 through 70, plus city, sex
 * and paixu strings that default to empty.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class New_SaiXuan implements Serializable {

	/**
	 * The setters do not check that age_egt stays at or below age_elt, so a caller can store a
	 * reversed range such as 40 and 30.
	 */
	int age_egt = 18;

	int age_elt = 70;

	String city ="";

	String sex ="";

	String paixu ="";

	public int getAge_egt() {
		return age_egt;
	}

	public int getAge_elt() {
		return age_elt;
	}

	public String getCity() {
		return city;
	}

	public String getPaixu() {
		return paixu;
	}

	public String getSex() {
		return sex;
	}

	public void setAge_egt(int age_egt) {
		this.age_egt = age_egt;
	}

	public void setAge_elt(int age_elt) {
		this.age_elt = age_elt;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPaixu(String paixu) {
		this.paixu = paixu;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	@Override
	public String toString() {
		// Quotes the int ages like the strings, so the defaults print as age_egt='18',
		// age_elt='70'.
		return "New_SaiXuan{" +
				"age_egt='" + age_egt + '\'' +
				", age_elt='" + age_elt + '\'' +
				", city='" + city + '\'' +
				", sex='" + sex + '\'' +
				", paixu='" + paixu + '\'' +
				'}';
	}
}
