/*
 * Serializable record pairing a time string with an int vid.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Lottery implements Serializable {
	/**
	 * Starts as an empty string, not null, while vid defaults to 0.
	 */
	String time = "";
	int vid;

	public String getTime() {
		return time;
	}

	public int getVid() {
		return vid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

}
