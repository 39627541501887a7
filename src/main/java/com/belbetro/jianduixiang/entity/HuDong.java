/*
 * Serializable pair of a type string and a long shijian value.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class HuDong implements Serializable{
	private long shijian;
	private String type;
/**
 * This is the only constructor; it takes type first and then shijian, the reverse of the field
 * declaration order.
 */
public HuDong(String type,long shijian){
	this.type=type;
	this.shijian=shijian;
}
	public long getShijian() {
		return shijian;
	}

	public String getType() {
		return type;
	}
	public void setShijian(long shijian) {
		this.shijian = shijian;
	}
	public void setType(String type) {
		this.type = type;
	}

}
