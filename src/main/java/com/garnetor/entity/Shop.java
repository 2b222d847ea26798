/*
 * Describes one shop as a serializable bean whose accessors store and return fields unchanged,
 * with no validation. Almost every value, including the click count, contact numbers, discount and
 * usual spend, is a String; only isLock (int) and isRec (boolean) are primitives.
 */
package com.garnetor.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form's identifier is derived from the fields
 * and changes whenever one is added, removed or retyped.
 */
public class Shop implements Serializable{

	private String shopId; // 商家ID
	private String shopName; // 商家名称
	private String mobile; // 联系电话
	private String tel; // 预约电话
	private String address; // 商家地址
	private String classId; // 分类ID
	private String content; // 简介
	private String postTime; // 添加时间
	private String postIP; // IP
	/**
	 * An int rather than a boolean; a new Shop has 0 here, and isRec is false, until a setter
	 * runs.
	 */
	private int isLock; // 是否锁定隐藏
	private String userID; // 所属用户ID
	/**
	 * Kept as a String, so nothing here counts or increments clicks; callers must parse it for any
	 * arithmetic.
	 */
	private String click; // 点击量
	private String picUrl; // 商家图片
	private boolean isRec; // 是否人气推荐
	private String QQ;
	// 营业时间 折扣 平均消费
	private String businessHours;
	private String discount;
	private String usuallyPay;
	// 商家风格属性
	private String style;
	
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopId() {
		return shopId;
	}
	
	/**
	 * Several setters take parameters named differently from their fields (name, cell, addr, cid,
	 * temp), but each assigns exactly one field.
	 */
	public void setShopName(String name) {
		this.shopName = name;
	}
	public String getShopName() {
		return shopName;
	}
	
	public void setMobile(String cell) {
		this.mobile = cell;
	}
	public String getMobile() {
		return mobile;
	}
	
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTel() {
		return tel;
	}
	
	public void setAddress(String addr) {
		this.address = addr;
	}
	public String getAddress() {
		return address;
	}
	
	public void setClassId(String cid) {
		this.classId = cid;
	}
	public String getClassId() {
		return classId;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	
	public void setPostTime(String posttime) {
		this.postTime = posttime;
	}
	public String getPostTime() {
		return postTime;
	}
	
	public void setPostIP(String ip) {
		this.postIP = ip;
	}
	public String getPostIP() {
		return postIP;
	}
	
	public void setIsLock(int lock) {
		this.isLock = lock;
	}
	public int getIsLock() {
		return isLock;
	}
	
	public void setUserID(String uid) {
		this.userID = uid;
	}
	public String getUserID() {
		return userID;
	}
	
	public void setClick(String click) {
		this.click = click;
	}
	public String getClick() {
		return click;
	}
	
	public void setPicUrl(String pic) {
		this.picUrl = pic;
	}	
	public String getPicUrl() {
		return this.picUrl;
	}

	public void setIsRec(boolean isRec) {
		this.isRec = isRec;
	}	
	public boolean getIsRec() {
		return this.isRec;
	}
	
	public void setQQ(String qq) {
		this.QQ = qq;
	}	
	public String getQQ() {
		return this.QQ;
	}

	// 营业时间 折扣 平均消费
	public void setBusinessHours(String businessHours_) {
		this.businessHours = businessHours_;
	}
	public String getBusinessHours() {
		return this.businessHours;
	}
	
	public void setDiscount(String temp) {
		this.discount = temp;
	}
	public String getDiscount() {
		return this.discount;
	}
	
	public void setUsuallyPay(String temp) {
		this.usuallyPay = temp;
	}
	public String getUsuallyPay() {
		return this.usuallyPay;
	}

	// 商家风格属性
	public void setStyle(String temp) {
		this.style = temp;
	}
	
	public String getStyle() {
		return style;
	}
	
}
