/*
 * Serializable post that holds the author's nickname, avatar, sex, age, uid and city, plus praise,
 * reply and browse values, a praised flag, and type, id and rid strings. The body is a nested
 * ContentBean with text, images and voice. Replies sit in comment_lists as HuiFu entries, and each
 * of those has its own ContentBean, so one post carries its listed comments along with it.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 吐槽
 * **/
public class GossipBar implements Serializable{
	
	/**
	 * getComment_lists returns this stored list itself and setComment_lists keeps the caller's
	 * list, so edits made through either reference change this post; it is null until set.
	 */
	ArrayList<HuiFu> comment_lists;
	String reply;
	String create_time;
	String nack_name;
	String head_img;
	String sex;
	String age;
	String uid;
	String comment;
	String rid;
	String id;
	String type;
	String city;
	/**
	 * praised and praise are separate strings with separate accessors; neither is parsed or
	 * checked against the other here.
	 */
	String praised;
	String praise;
	String browse;
	/**
	 * The body is a separate ContentBean that is null until setContent runs, so readers check it
	 * before calling its getters.
	 */
	ContentBean content;
	
	
	
	public String getAge() {
		return age;
	}
	public String getBrowse() {
		return browse;
	}

	public String getCity() {
		return city;
	}
	public String getComment() {
		return comment;
	}
	public ArrayList<HuiFu> getComment_lists() {
		return comment_lists;
	}
	public ContentBean getContent() {
		return content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getHead_img() {
		return head_img;
	}
	public String getId() {
		return id;
	}
	public String getNack_name() {
		return nack_name;
	}
	public String getPraise() {
		return praise;
	}
	public String getPraised() {
		return praised;
	}
	public String getReply() {
		return reply;
	}
	public String getRid() {
		return rid;
	}
	public String getSex() {
		return sex;
	}
	public String getType() {
		return type;
	}
	public String getUid() {
		return uid;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setBrowse(String browse) {
		this.browse = browse;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setComment_lists(ArrayList<HuiFu> comment_lists) {
		this.comment_lists = comment_lists;
	}
	public void setContent(ContentBean content) {
		this.content = content;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setNack_name(String nack_name) {
		this.nack_name = nack_name;
	}
	public void setPraise(String praise) {
		this.praise = praise;
	}
	public void setPraised(String praised) {
		this.praised = praised;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	
	
	
}
