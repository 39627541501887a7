/*
 * Serializable set of three tag strings, contour, character and trait, each read and written
 * through a plain getter and setter; unset tags are null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 实体类---》 个性标签
 * */
public class GeXingBiaoQian  implements Serializable{
	String contour;// 轮廓
	String character;// 性格
	String trait;// 特征
	public String getCharacter() {
		return character;
	}
	public String getContour() {
		return contour;
	}
	public String getTrait() {
		return trait;
	}
	public void setCharacter(String character) {
		this.character = character;
	}
	public void setContour(String contour) {
		this.contour = contour;
	}
	public void setTrait(String trait) {
		this.trait = trait;
	}
	
	
}
