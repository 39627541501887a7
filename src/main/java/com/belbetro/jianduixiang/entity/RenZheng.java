/*
 * Serializable pair of a head_img string and a text string, with a no-argument constructor and a
 * debug toString.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class RenZheng implements Serializable {
	private String head_img;
	private String text;

	/**
	 * The explicit no-argument constructor leaves both fields null.
	 */
	public RenZheng() {
	}

	public String getHead_img() {
		return head_img;
	}

	public String getText() {
		return text;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Quotes both fields; an unset field prints as 'null'.
		return "RenZheng{" +
				"head_img='" + head_img + '\'' +
				", text='" + text + '\'' +
				'}';
	}

}
