/*
 * Serializable holder pairing an integer src with a money amount and a description; the
 * constructor sets all three and each has a plain getter and setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Account implements Serializable {
	private int src;
	/**
	 * Kept as a String, so no numeric parsing or rounding happens here.
	 */
	private String money;
	private String desc;

	public Account(int src, String money, String desc) {
		this.src = src;
		this.money = money;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public String getMoney() {
		return money;
	}

	public int getSrc() {
		return src;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setSrc(int src) {
		this.src = src;
	}
}
