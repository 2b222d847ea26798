package com.garnetor.entity;

import java.io.Serializable;

/**
 * A chat group from the server's group list: its id (text), name and whether this user is its
 * host (1).
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;
	private String groupId;
	private String groupName;
	private int isHost;

	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getIsHost() {
		return isHost;
	}
	public void setIsHost(int isHost) {
		this.isHost = isHost;
	}
}
