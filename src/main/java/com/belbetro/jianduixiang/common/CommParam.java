/*
 * Keeps app-wide shared values in one lazily created object: location, city, logged-in user,
 * resources status, the current chat's oid and latest chatter's user_id, a generic hand-off object
 * and an int time. Callers reach it through getInstance(). The getters and setters only read and
 * write fields, so every caller sees values set by any other.
 */
package com.belbetro.jianduixiang.common;

import com.baidu.location.BDLocation;
import com.belbetro.jianduixiang.entity.UserInfo;

import java.io.Serializable;

//公共参数类
public class CommParam implements Serializable {

	/**
	 * Stays null until the first getInstance() or setInstance() call.
	 */
	public static CommParam instance;
	public static CommParam getInstance(){

		// Builds the object only on first use; later calls return that same object until
		// setInstance replaces it.
		if(instance == null){
			instance = new CommParam();
		}
		return instance;
	}


	/**
	 * Passing null makes the next getInstance() build a fresh, empty object.
	 */
	public static void setInstance(CommParam instance) {
		CommParam.instance = instance;
	}

	private BDLocation location;

	private int time = 0;
	
	private String city;
		
	private UserInfo user;

	/**
	 * 资料提交状态
	 */
	private String resources_status;


	public Object getTranstObject() {
		return transtObject;
	}

	public void setTranstObject(Object transtObject) {
		this.transtObject = transtObject;
	}

	/**
	 *转换参数
	 */
	private Object transtObject;

	/**
	 * Private, so outside code cannot construct one with new.
	 */
	private CommParam(){
		
	}
	
	public String getCity() {
		return city;
	}
	
	public UserInfo getUser() {
		return user;
	}
	
	public String getCur_chatoid() {
		return cur_chatoid;
	}

	public String getCur_chatuid() {
		return cur_chatuid;
	}

	public BDLocation getLocation() {
		return location;
	}

	public int getTime() {
		return time;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public void setCur_chatoid(String cur_chatoid) {
		this.cur_chatoid = cur_chatoid;
	}

	public void setCur_chatuid(String cur_chatuid) {
		this.cur_chatuid = cur_chatuid;
	}
	
	public void setLocation(BDLocation location) {
		this.location = location;
	}

	public void setTime(int time) {
		this.time = time;
	}
	
	public void setUser(UserInfo user) {
		this.user = user;
	}

	/**
	 * 当前聊天对象的oid
	 */
	private String cur_chatoid;

	/**
	 * 当前最新聊天的聊天者的user_id
	 */
	private String cur_chatuid;

	public String getResources_status() {
		return resources_status;
	}

	public void setResources_status(String resources_status) {
		this.resources_status = resources_status;
	}
}
