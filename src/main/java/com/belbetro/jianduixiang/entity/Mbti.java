/*
 * Serializable container for four lists of Mbti2 under the keys b, i, m and t, each with its own
 * getter and setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Mbti implements Serializable{

	/**
	 * All four lists are null until set, and the getters return the stored list itself rather than
	 * a copy.
	 */
	private ArrayList<Mbti2> b;

	private ArrayList<Mbti2> i;

	private ArrayList<Mbti2> m;

	private ArrayList<Mbti2> t;

	public ArrayList<Mbti2> getB() {
		return b;
	}

	public ArrayList<Mbti2> getI() {
		return i;
	}

	public ArrayList<Mbti2> getM() {
		return m;
	}

	public ArrayList<Mbti2> getT() {
		return t;
	}

	public void setB(ArrayList<Mbti2> b) {
		this.b = b;
	}

	public void setI(ArrayList<Mbti2> i) {
		this.i = i;
	}

	public void setM(ArrayList<Mbti2> m) {
		this.m = m;
	}

	public void setT(ArrayList<Mbti2> t) {
		this.t = t;
	}

}
