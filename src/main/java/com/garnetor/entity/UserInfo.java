/*
 * Carries one user's profile fields through plain accessors; unlike Order and Shop it is not
 * Serializable. Field names are capitalized while the id accessors are getUserId and setUserId, so
 * JavaBeans-style property mapping sees userId, not UserID.
 */
package com.garnetor.entity;

public class UserInfo {
	/**
	 * An int, so a new instance reports id 0 until setUserId runs.
	 */
	private int UserID;
	private String UserName;
	private String Sex;
	private String PicHead;
	private String PicHeadName;
	private String Vector;
	private String Message;
	private String Sign;
	private String Area;
	private String PicTheme;
	/**
	 * 私信未读标示, True:有未读消息.(用于控制首页消息提示)
	 */
	private boolean isRead;
	public int getUserId() {
		return UserID;
	}
	public String getPicTheme() {
		return PicTheme;
	}
	public void setPicTheme(String picTheme) {
		PicTheme = picTheme;
	}
	public void setUserId(int uid) {
		this.UserID = uid;
	}
	
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String uname) {
		UserName = uname;
	}
	
	public String getVector() {
		return Vector;
	}
	public void setVector(String v) {
		Vector = v;
	}
	
	public String getMessage() {
		return Message;
	}
	public void setMessage(String msg) {
		Message = msg;
	}
	
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	
	public String getPicHead() {
		return PicHead;
	}
	public void setPicHead(String pic) {
		PicHead = pic;
	}
	
	public String getPicHeadName() {
		return PicHeadName;
	}
	public void setPicHeadName(String picname) {
		PicHeadName = picname;
	}
	
	public String getSign() {
		return Sign;
	}
	public void setSign(String sign) {
		Sign = sign;
	}
	
	public String getArea() {
		return Area;
	}
	public void setArea(String area) {
		Area = area;
	}
	
	/**
	 * A new instance returns false here until setIsRead is called.
	 */
	public boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
