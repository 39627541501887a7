/*
 * Serializable profile record that extends Friends with many string fields: personal details,
 * balances, device, location and address parts, contact and friendship flags. Every field here is
 * a String. Most start as an empty string, so getters return "" rather than null until set. city,
 * integral and distance start null, and res_count starts as "0". Fields are reached only through
 * paired getters and setters.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class MeiPoBean extends Friends implements Serializable {
	/**
	 * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * With empty-string defaults, a field the data never sets reads as "", so checks for a missing
	 * value must test for empty, not only for null.
	 */
	String real_name = "";
	String sex = "";
	String sign = "";
	String birthday = "";
	String autograph = "";
	String expand1 = "";
	String expand2 = "";
	String expand3 = "";
	String expand4 = "";
	String pay_password = "";
	/**
	 * Balances are strings, so comparing them as text gives lexical order, for example "9" sorts
	 * after "10"; numeric use needs parsing first.
	 */
	String money = "";
	String freeze_money = "";
	String device_type = "";
	String device_number = "";
	/**
	 * Coordinates are stored as text, so any numeric use of lng or lat needs parsing.
	 */
	String lng = "";
	String lat = "";
	String geohash = "";
	String location_address = "";
	String tel = "";
	String province_name = "";
	String city_name = "";
	String district_name = "";
	String ucode = "";
	String mark_time = "";
	String company = "";

	String add_friends ="";

	String phone = "";

	public String getAdd_friends() {
		return add_friends;
	}

	public String getPhone() {
		return phone;
	}

	public String getAutograph() {
		return autograph;
	}

	public String getCompany() {
		return company;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getRes_count() {
		return res_count;
	}

	/**
	 * Defaults to the text "0", not empty, so it parses as a number even when never set.
	 */
	String res_count = "0";

	/**
	 * Reads city, a field separate from city_name, which getCity_name returns; the two are set
	 * independently.
	 */
	public String getCity() {
		return city;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * Has no initializer, so city, integral and distance stay null until their setters run, unlike
	 * most fields here.
	 */
	String city;

	public String getIntegral() {
		return integral;
	}

	String integral;

	public String getSex() {
		return sex;
	}

	public String getSign() {
		return sign;
	}

	String distance;

	
	
	public String getCity_name() {
		return city_name;
	}

	public String getCompany_name() {
		return company_name;
	}

	/**
	 * Separate from company; each has its own getter and setter and neither updates the other.
	 */
	String company_name ="";

	String is_friend ="";

	public String getIs_friend() {
		return is_friend;
	}

	public String getDevice_number() {
		return device_number;
	}

	public String getDevice_type() {
		return device_type;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getExpand1() {
		return expand1;
	}

	public String getExpand2() {
		return expand2;
	}

	public String getExpand3() {
		return expand3;
	}

	public String getExpand4() {
		return expand4;
	}

	public String getFreeze_money() {
		return freeze_money;
	}

	public String getGeohash() {
		return geohash;
	}

	/**
	 * Static accessor for the serialization id; it does not depend on any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getLocation_address() {
		return location_address;
	}

	public String getMark_time() {
		return mark_time;
	}

	public String getMoney() {
		return money;
	}

	public String getPay_password() {
		return pay_password;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getTel() {
		return tel;
	}

	public String getUcode() {
		return ucode;
	}

	public void setAdd_friends(String add_friends) {
		this.add_friends = add_friends;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setDevice_number(String device_number) {
		this.device_number = device_number;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public void setExpand1(String expand1) {
		this.expand1 = expand1;
	}

	public void setExpand2(String expand2) {
		this.expand2 = expand2;
	}

	public void setExpand3(String expand3) {
		this.expand3 = expand3;
	}

	public void setExpand4(String expand4) {
		this.expand4 = expand4;
	}

	public void setFreeze_money(String freeze_money) {
		this.freeze_money = freeze_money;
	}

	public void setGeohash(String geohash) {
		this.geohash = geohash;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setLocation_address(String location_address) {
		this.location_address = location_address;
	}

	public void setMark_time(String mark_time) {
		this.mark_time = mark_time;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setPay_password(String pay_password) {
		this.pay_password = pay_password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	/**
	 * Accepts any string, including null or empty, and that value replaces the "0" default.
	 */
	public void setRes_count(String res_count) {
		this.res_count = res_count;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}

}
