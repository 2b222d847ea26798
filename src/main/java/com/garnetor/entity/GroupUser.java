package com.garnetor.entity;

import java.io.Serializable;

/**
 * A member of a chat group (post_group_user_list): user id, employee id, name (the chat account),
 * photo and kind. Kind 0 is a member; 1 and 2 are the add and remove tiles of the settings grid.
 */
public class GroupUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private int userId;
	private int employeeId;
	private String userName;
	private String photoUrl;
	private int kind;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
}
