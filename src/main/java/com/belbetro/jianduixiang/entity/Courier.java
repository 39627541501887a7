/*
 * Serializable record of three strings, qianshou, qiandao and mood_img, filled together by the
 * constructor and changeable one at a time through setters.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Courier implements Serializable{
   String qianshou;
   String qiandao;
   String mood_img;
/**
 * This is the only constructor, so the class has no no-argument constructor.
 */
public Courier(String qianshou,String qiandao,String mood_img){
	this.qianshou=qianshou;
	this.qiandao=qiandao;
	this.mood_img=mood_img;
}
public String getMood_img() {
	return mood_img;
}
public String getQiandao() {
	return qiandao;
}
public String getQianshou() {
	return qianshou;
}
public void setMood_img(String mood_img) {
	this.mood_img = mood_img;
}
public void setQiandao(String qiandao) {
	this.qiandao = qiandao;
}
public void setQianshou(String qianshou) {
	this.qianshou = qianshou;
}

/**
 * Prints all three fields quoted, e.g. Courier{qianshou='a', qiandao='b', mood_img='c'}; a null
 * field prints as 'null'.
 */
@Override
public String toString() {
	return "Courier{" +
			"qianshou='" + qianshou + '\'' +
			", qiandao='" + qiandao + '\'' +
			", mood_img='" + mood_img + '\'' +
			'}';
}
}
