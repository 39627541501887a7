/*
 * Serializable emoji group: two icon strings plus a list of GIFS items; setImg stores the given
 * list itself and getImg returns it, so both sides share one list.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class EmoJicons implements Serializable{
	
	String icon_1;
	String icon_2;
	
	ArrayList<GIFS> img;
	
	public String getIcon_1() {
		return icon_1;
	}
	public String getIcon_2() {
		return icon_2;
	}
	
	public ArrayList<GIFS> getImg() {
		return img;
	}
	public void setIcon_1(String icon_1) {
		this.icon_1 = icon_1;
	}
	public void setIcon_2(String icon_2) {
		this.icon_2 = icon_2;
	}
	
	public void setImg(ArrayList<GIFS> img) {
		this.img = img;
	}
	
	
	
	
}
