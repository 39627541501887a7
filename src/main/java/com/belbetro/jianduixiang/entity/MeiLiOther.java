/*
 * Serializable record of one entry in the MeiLi list: ids, image, name, age, count and zhizun, all
 * kept as strings.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class MeiLiOther implements Serializable {

	String rid ;
	String default_img ;
	String nack_name ;
	String age ;
	/**
	 * Age and count are strings, not numbers, so sorting or arithmetic on them needs parsing
	 * first; every field starts null.
	 */
	String count ;
	String zhizun ;
	public String getAge() {
		return age;
	}
	public String getCount() {
		return count;
	}
	public String getDefault_img() {
		return default_img;
	}
	public String getNack_name() {
		return nack_name;
	}
	public String getRid() {
		return rid;
	}

	public String  getZhizun() {
		return zhizun;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setDefault_img(String default_img) {
		this.default_img = default_img;
	}
	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setZhizun(String zhizun) {
		this.zhizun = zhizun;
	}
	
	
}
