/*
 * Serializable summary holding count and rank as strings and zhizun_count as an int.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class MeiLiSelf implements Serializable {

	String count;
	String rank;
	/**
	 * A primitive int, so it reads 0 when unset, unlike the two strings, which read null.
	 */
	int zhizun_count;
	
	public String getCount() {
		return count;
	}
	public String getRank() {
		return rank;
	}

	
	public int getZhizun_count() {
		return zhizun_count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}

	
	public void setZhizun_count(int zhizun_count) {
		this.zhizun_count = zhizun_count;
	}
	
	
	
}
