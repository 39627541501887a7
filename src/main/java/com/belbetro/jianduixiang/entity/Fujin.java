/*
 * Resources subclass that adds is_friend and is_vip flags, both strings.
 */
package com.belbetro.jianduixiang.entity;

/**
 * 资源对象
 * */
public class Fujin extends Resources{
	String is_friend;//是否好友
	String is_vip;//是否VIP
	public String getIs_friend() {
		return is_friend;
	}
	public String getIs_vip() {
		return is_vip;
	}
	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}
	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}
	/**
	 * Returns only nack_name, a field taken from Resources, so the result is null when that field
	 * is unset.
	 */
	@Override
	public String toString() {
		return nack_name;
	}
	 
}
