/*
 * Serializable post record holding an id, the author's uid, nickname and avatar, the game content,
 * a praised flag and a type, all strings with plain getters and setters.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Game  implements Serializable{
	String id;
	String uid;
	String gamecontent;
	/**
	 * praised is a string, not a boolean, so its meaning rests on whatever text the caller stores;
	 * unset it is null.
	 */
	String praised;
	String nack_name;
	String head_img;
	String type;
	public String getId() {
		return id;
	}
	public String getUid() {
		return uid;
	}
	public String getGamecontent() {
		return gamecontent;
	}
	public String getPraised() {
		return praised;
	}
	public String getNack_name() {
		return nack_name;
	}
	public String getHead_img() {
		return head_img;
	}
	public String getType() {
		return type;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setGamecontent(String gamecontent) {
		this.gamecontent = gamecontent;
	}
	public void setPraised(String praised) {
		this.praised = praised;
	}
	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
