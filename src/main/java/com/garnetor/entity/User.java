package com.garnetor.entity;

/**
 * The account signed in on this device, held by Common.USER: id and name from the server login,
 * the password typed, the server's "vector" (rePassword, also the chat password), the fields of
 * the register form, the server cookie and the OA profile.
 */
public class User {
	private String id = "";
	private String userName = "";
	private String password = "";
	private String rePassword = "";
	private String gender = "";
	private String email = "";
	private String phone = "";
	private String cookie = "";
	private OAUserInfo OAUserInfo;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getRePassword() {
		return rePassword;
	}
	public void setRePassword(String rePassword) {
		this.rePassword = rePassword;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	public OAUserInfo getOAUserInfo() {
		return OAUserInfo;
	}
	public void setOAUserInfo(OAUserInfo info) {
		OAUserInfo = info;
	}
}
