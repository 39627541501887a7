/*
 * Serializable result with an int count, an is_sign string and a list of QianDao_List entries.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QIandao implements Serializable {

	/**
	 * count is a primitive that defaults to 0, while is_sign and data stay null until set.
	 */
	int count;

	String is_sign;

	ArrayList<QianDao_List> data;

	public int getCount() {
		return count;
	}

	public ArrayList<QianDao_List> getData() {
		return data;
	}

	public String getIs_sign() {
		return is_sign;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(ArrayList<QianDao_List> data) {
		this.data = data;
	}

	public void setIs_sign(String is_sign) {
		this.is_sign = is_sign;
	}

	@Override
	public String toString() {
		// Entries in data print through their own toString, which QianDao_List does not override,
		// so each shows as a class name and a hash code.
		return "QIandao{" +
				"count='" + count + '\'' +
				", is_sign='" + is_sign + '\'' +
				", data=" + data +
				'}';
	}
}
