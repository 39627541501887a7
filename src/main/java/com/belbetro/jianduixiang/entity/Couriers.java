/*
 * Serializable record that links two users. The sender and the receiver each have an rid, uid,
 * sex, name and logo field. The record also holds a time, a small image, an is_blessing value and
 * an int count.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Couriers implements Serializable{
	String from_logo;
	String from_rid;
	String from_uid;
	/**
	 * is_blessing is a string, not a boolean, so callers compare its text rather than testing it
	 * as a flag.
	 */
	String is_blessing;
	String small_img;
	String time;
	String to_log;
	String to_rid;
	String to_uid;
	String from_sex;
	String to_sex;
	String to_name;
	String from_name;
	/**
	 * count is the only numeric field; when nothing sets it, it reads as 0, while the unset string
	 * fields read as null.
	 */
	int count;
	
	
	public String getFrom_logo() {
		return from_logo;
	}
	public String getFrom_rid() {
		return from_rid;
	}
	public String getFrom_uid() {
		return from_uid;
	}
	public String getIs_blessing() {
		return is_blessing;
	}
	public String getSmall_img() {
		return small_img;
	}
	public String getTime() {
		return time;
	}
	/**
	 * The receiver logo field is spelled to_log, not to_logo like its from_logo counterpart, and
	 * the getter and setter keep that spelling.
	 */
	public String getTo_log() {
		return to_log;
	}
	public String getTo_rid() {
		return to_rid;
	}
	public String getTo_uid() {
		return to_uid;
	}
	
	
	public String getFrom_sex() {
		return from_sex;
	}
	public String getTo_sex() {
		return to_sex;
	}
	public String getTo_name() {
		return to_name;
	}
	public String getFrom_name() {
		return from_name;
	}
	public int getCount() {
		return count;
	}
	public void setFrom_logo(String from_logo) {
		this.from_logo = from_logo;
	}
	public void setFrom_rid(String from_rid) {
		this.from_rid = from_rid;
	}
	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}
	public void setIs_blessing(String is_blessing) {
		this.is_blessing = is_blessing;
	}
	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTo_log(String to_log) {
		this.to_log = to_log;
	}
	public void setTo_rid(String to_rid) {
		this.to_rid = to_rid;
	}
	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}
	
	
	public void setFrom_sex(String from_sex) {
		this.from_sex = from_sex;
	}
	public void setTo_sex(String to_sex) {
		this.to_sex = to_sex;
	}
	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}
	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
	
	
}
