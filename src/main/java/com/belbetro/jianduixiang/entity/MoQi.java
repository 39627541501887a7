/*
 * Serializable record of one question: its id and mid, a title, two option texts, two opt values,
 * and from_opt and to_opt strings. Every field starts as an empty string, so getters return ""
 * rather than null until set.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class MoQi implements Serializable {

	String id ="";
	String mid="";
	String title ="";
	String option1="";
	String option2="";
	/**
	 * opt1 and opt2 are fields separate from option1 and option2, each with its own accessors;
	 * setting one pair leaves the other unchanged.
	 */
	String opt1 ="";
	String opt2 ="";
	/**
	 * from_opt and to_opt are plain strings with no link to the option fields in this class.
	 */
	String from_opt="";
	String to_opt="";
	
	
	public String getFrom_opt() {
		return from_opt;
	}
	public String getId() {
		return id;
	}
	public String getMid() {
		return mid;
	}
	public String getOpt1() {
		return opt1;
	}
	public String getOpt2() {
		return opt2;
	}
	public String getOption1() {
		return option1;
	}
	public String getOption2() {
		return option2;
	}
	public String getTitle() {
		return title;
	}
	public String getTo_opt() {
		return to_opt;
	}
	public void setFrom_opt(String from_opt) {
		this.from_opt = from_opt;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public void setOpt1(String opt1) {
		this.opt1 = opt1;
	}
	public void setOpt2(String opt2) {
		this.opt2 = opt2;
	}
	public void setOption1(String option1) {
		this.option1 = option1;
	}
	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setTo_opt(String to_opt) {
		this.to_opt = to_opt;
	}

	@Override
	public String toString() {
		// Lists every field, quoted, in declaration order; unset fields show as empty quotes
		// because of the "" defaults.
		return "MoQi{" +
				"id='" + id + '\'' +
				", mid='" + mid + '\'' +
				", title='" + title + '\'' +
				", option1='" + option1 + '\'' +
				", option2='" + option2 + '\'' +
				", opt1='" + opt1 + '\'' +
				", opt2='" + opt2 + '\'' +
				", from_opt='" + from_opt + '\'' +
				", to_opt='" + to_opt + '\'' +
				'}';
	}
}
