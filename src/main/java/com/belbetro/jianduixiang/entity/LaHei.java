/*
 * Serializable record of one blocked-user entry: avatar, name, id, address and block time. It also
 * serves as its own list row through ViewItem. The three ViewItem methods give an adapter a fixed
 * layout, the object itself as payload, and a fixed type code, so every LaHei renders the same
 * way.
 */
package com.belbetro.jianduixiang.entity;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

/**
 * 黑名单
 */
public class LaHei implements Serializable, ViewItem<LaHei> {

	private String head_img;
	private String nack_name;
	private String uid;
	private String address;
	/**
	 * A boxed Long, so it stays null until set; unboxing it to a long without a null check would
	 * throw.
	 */
	private Long black_time;

	public String getAddress() {
		return address;
	}

	public Long getBlack_time() {
		return black_time;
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

	@Override
	public int getViewType() {
		// Layout resource for the row; every instance returns the same one.
		return R.layout.black_user_item;
	}

	@Override
	public LaHei getdata() {
		// Returns this instance, not a copy, so changes made through the returned object change
		// the row's own data.
		return this;
	}

	@Override
	public int gettype() {
		// Constant type code 1 for every instance.
		return 1;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBlack_time(Long black_time) {
		this.black_time = black_time;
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

	@Override
	public String toString() {
		// Debug string of all five fields; an unset field prints as the text null.
		return "LaHei{" +
				"head_img='" + head_img + '\'' +
				", nack_name='" + nack_name + '\'' +
				", uid='" + uid + '\'' +
				", address='" + address + '\'' +
				", black_time=" + black_time +
				'}';
	}
}
