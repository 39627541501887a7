/*
 * Serializable pair of one MeiLiSelf summary and a list of MeiLiOther entries.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MeiLi implements Serializable {

	MeiLiSelf info ;
	ArrayList<MeiLiOther> list;
	public MeiLiSelf getInfo() {
		return info;
	}
	public ArrayList<MeiLiOther> getList() {
		return list;
	}
	public void setInfo(MeiLiSelf info) {
		this.info = info;
	}
	public void setList(ArrayList<MeiLiOther> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		// Prints list before info; null fields show as null, and list elements print through their
		// own toString.
		return "MeiLi{list=" + list + ", info=" + info + "}";
	}


}
