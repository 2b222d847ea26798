/*
 * Plain record of one user: id, name, gender code, photo location and the department, position and
 * company ids the user belongs to. Every field has a bare getter and setter, so ints default to 0
 * and strings to null until set. Nothing here checks that the ids refer to existing records.
 */
package com.garnetor.entity;

public class OAUserInfo {

	private int oaUserId;
	private String oaUserName;
	/**
	 * Gender is a bare int whose codes are fixed outside this class; a new object holds 0.
	 */
	private int oaUserGender;
	private String oaPhotoURL;
	private int hid;
	private int departmentId;
	private int positionId;
	private int companyId;
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public int getCompanyId() {
		return companyId;
	}
	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}
	public int getDepartmentId() {
		return departmentId;
	}
	public void setPositionId(int positionId) {
		this.positionId = positionId;
	}
	public int getPositionId() {
		return positionId;
	}
	public void setOaUserId(int oaUserId) {
		this.oaUserId = oaUserId;
	}
	public int getOaUserId() {
		return oaUserId;
	}
	public void setOaUserName(String oaUserName) {
		this.oaUserName = oaUserName;
	}
	public String getOaUserName() {
		return oaUserName;
	}
	public void setOaUserGender(int oaUserGender) {
		this.oaUserGender = oaUserGender;
	}
	public int getOaUserGender() {
		return oaUserGender;
	}
	public void setOaPhotoURL(String oaPhotoURL) {
		this.oaPhotoURL = oaPhotoURL;
	}
	public String getOaPhotoURL() {
		return oaPhotoURL;
	}
	public void setHid(int hid) {
		this.hid = hid;
	}
	public int getHid() {
		return hid;
	}

	
}
