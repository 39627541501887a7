/*
 * Serializable topic record with sid, id and c_id identifiers, a title, text content, an image
 * list, city, creation time, praise and praised values, and a voice address with its duration. Two
 * getters read the title: getTitle wraps it in # signs and getTitle1 returns it bare, and both
 * turn null into text.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题
 * */
public class HuaTi implements Serializable{
	String sid;
	String id;
	String title;//话题标题 
	String content;//话题内容
	/**
	 * getImg returns this list itself and setImg keeps the caller's list, so edits through either
	 * reference change this topic; it is null until set.
	 */
	ArrayList<String>  img;//图片集合
	String city;
	String create_time;
	String praise;
	String praised;//是否点赞
	String c_id;
	String voice;//语音文件地址
	String voice_time;//语音文件时长
	
	public String getC_id() {
		return c_id;
	}
	public String getCity() {
		return city;
	}
	public String getContent() {
		return content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getId() {
		return id;
	}
	public ArrayList<String> getImg() {
		return img;
	}
	public String getPraise() {
		return praise;
	}
	public String getPraised() {
		return praised;
	}
	public String getSid() {
		return sid;
	}
	/**
	 * Adds a # on each side, so the title "travel" gives "#travel#"; a null title gives "#null#"
	 * because string concatenation writes null as the word null.
	 */
	public String getTitle() {
		return "#"+title+"#";
	}
	/**
	 * Prefixing an empty string turns the title into text: "travel" stays "travel", and null
	 * becomes the string "null" rather than a null reference.
	 */
	public String getTitle1() {
		return ""+title;
	}
	public String getVoice() {
		return voice;
	}
	public String getVoice_time() {
		return voice_time;
	}
	public void setC_id(String c_id) {
		this.c_id = c_id;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImg(ArrayList<String> img) {
		this.img = img;
	}
	public void setPraise(String praise) {
		this.praise = praise;
	}
	public void setPraised(String praised) {
		this.praised = praised;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public void setVoice_time(String voice_time) {
		this.voice_time = voice_time;
	}
	/**
	 * Lists every field except praised, and shows the title bare rather than wrapped in # signs.
	 */
	@Override
	public String toString() {
		return "HuaTi{" +
				"sid='" + sid + '\'' +
				", id='" + id + '\'' +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", city='" + city + '\'' +
				", create_time='" + create_time + '\'' +
				", img=" + img +
				", praise='" + praise + '\'' +
				", c_id='" + c_id + '\'' +
				", voice='" + voice + '\'' +
				", voice_time='" + voice_time + '\'' +
				'}';
	}
}
