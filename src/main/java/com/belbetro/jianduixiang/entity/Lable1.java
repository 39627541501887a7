/*
 * Serializable group that pairs a title with a list of Lable2 entries, normally built through the
 * two-argument constructor.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Lable1 implements Serializable {

	String title;

	/**
	 * The constructor replaces this empty list with whatever it receives, even null, and the
	 * getter returns that same list object, so callers share it.
	 */
	ArrayList<Lable2> list=new ArrayList<>();

	public Lable1(String title, ArrayList<Lable2> list) {
		this.title = title;
		this.list = list;
	}

	public ArrayList<Lable2> getList() {
		return list;
	}

	public String getTitle() {
		return title;
	}

	public void setList(ArrayList<Lable2> list) {
		this.list = list;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
