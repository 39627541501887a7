/*
 * Serializable notice that links two users. For the first user it holds the uid, nickname and
 * avatar. For the other user it holds to_uid, to_nack_name and to_head_img. It also keeps explain
 * text, a creation time, a unit price and a liwu_head value, all as strings.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class GongGao implements Serializable {

	String explain;
	String create_time;
	/**
	 * unit_price is kept as text, so any arithmetic needs parsing first, and a null check too,
	 * since unset fields are null.
	 */
	String unit_price;
	String nack_name;
	String head_img;
	/**
	 * The fields prefixed to_ describe the other user, while the unprefixed uid, nack_name and
	 * head_img describe the first one; swapping them swaps the two sides.
	 */
	String to_uid;
	String uid;
	String liwu_head;
	String to_head_img;
	String to_nack_name;

	public String getCreate_time() {
		return create_time;
	}

	public String getExplain() {
		return explain;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getLiwu_head() {
		return liwu_head;
	}

	public String getNack_name() {
		return nack_name;
	}

	public String getTo_head_img() {
		return to_head_img;
	}

	public String getTo_nack_name() {
		return to_nack_name;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public String getUid() {
		return uid;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public void setLiwu_head(String liwu_head) {
		this.liwu_head = liwu_head;
	}

	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}

	public void setTo_head_img(String to_head_img) {
		this.to_head_img = to_head_img;
	}

	public void setTo_nack_name(String to_nack_name) {
		this.to_nack_name = to_nack_name;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}

}
