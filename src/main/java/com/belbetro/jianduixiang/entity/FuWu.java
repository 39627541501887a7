/*
 * Serializable service entry with a title, time, image and shijian string, a list of Commodity
 * items and a list of Vip items.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FuWu implements Serializable {
	/**
	 * The Vip list lives in the field named text, but only getVip and setVip read and write it; no
	 * accessor carries the text name.
	 */
	ArrayList<Vip> text;
	ArrayList<Commodity> commodity;
	String title;
	String time;
	String img;
	String shijian;

	public ArrayList<Commodity> getCommodity() {
		return commodity;
	}

	public String getImg() {
		return img;
	}

	public String getShijian() {
		return shijian;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Vip> getVip() {
		return text;
	}

	public void setCommodity(ArrayList<Commodity> commodity) {
		this.commodity = commodity;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setShijian(String shijian) {
		this.shijian = shijian;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVip(ArrayList<Vip> vip) {
		this.text = vip;
	}

	/**
	 * Shows only the commodity list and the title, e.g. FuWu{commodity=[...], title='x'}; the Vip
	 * list, time, image and shijian are left out.
	 */
	@Override
	public String toString() {
		return "FuWu{" +
				"commodity=" + commodity +
				", title='" + title + '\'' +
				'}';
	}
}
