/*
 * Serializable entry for one address-book contact, also used for chat-room membership. Besides
 * name, phone, avatar, signature, account, sex and area, it carries selection, friend and
 * group-member flags and a numeric state. All access goes through plain getters and setters with
 * no logic, so fields start as null, false or 0 until a caller fills them.
 */
package com.garnetor.entity;

import java.io.Serializable;

public class JcContactEntity implements Serializable {
	/**
	 * Numeric key for the contact; it stays 0 until set, since the class has only the default
	 * constructor.
	 */
	private int contactId;
	private String contactName;// 通讯录的姓名
	/**
	 * The index letter is stored apart from contactName, and nothing here derives it from the
	 * name, so a caller that renames a contact has to set it again.
	 */
	private String letter;// 通讯录字母
	private String contactPhone;// 联系电话
	private String contactHead;// 头像路径
	private String contactHeadName;// 头像名称
	private String contactSign;// 个性签名
	/**
	 * The selection flag lives on the entity itself, so one instance referenced from several lists
	 * shows the same selected state in all of them.
	 */
	private boolean isSelect;// 是否选择
	private String contactAccount;// Email
	private String contactSex;// 性别
	private String contactArea;// 地区
	/**
	 * Friendship is a stored flag, not computed from any other field, so it changes only through
	 * setIsFriend.
	 */
	private boolean isFriend;// 是否是好友
	private int LocalUserID;
	private String remark;
	private String theme;
	
	////////////////////聊天室类成员状态
	private boolean isGroupUser;//是否是聊天室成员
	/**
	 * An integer state whose codes are assigned outside this class; a new entry holds 0.
	 */
	private int state;// 当前状态
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public int getContactId() {
		return contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactHead() {
		return contactHead;
	}

	public void setContactHead(String contactHead) {
		this.contactHead = contactHead;
	}

	public String getContactHeadName() {
		return contactHeadName;
	}

	public void setContactHeadName(String contactHeadName) {
		this.contactHeadName = contactHeadName;
	}

	public String getContactSign() {
		return contactSign;
	}

	public void setContactSign(String contactSign) {
		this.contactSign = contactSign;
	}

	public String getContactAccount() {
		return contactAccount;
	}

	public void setContactAccount(String contactAccount) {
		this.contactAccount = contactAccount;
	}

	public String getContactSex() {
		return contactSex;
	}

	public void setContactSex(String contactSex) {
		this.contactSex = contactSex;
	}

	public String getContactArea() {
		return contactArea;
	}

	public void setContactArea(String contactArea) {
		this.contactArea = contactArea;
	}

	public int getLocalUserID() {
		return LocalUserID;
	}

	public void setLocalUserID(int localUserID) {
		LocalUserID = localUserID;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean getIsGroupUser() {
		return isGroupUser;
	}

	public void setIsGroupUser(boolean isGroupUser) {
		this.isGroupUser = isGroupUser;
	}

	public boolean getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

}
