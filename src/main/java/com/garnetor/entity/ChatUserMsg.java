package com.garnetor.entity;

import java.io.Serializable;

/**
 * One chat message as kept in the Chat and GroupChat tables: the own user name (userId), the peer
 * (toUserId, or the sender in a group), the type ("Chat", "Img", "Sound", "AddFriend", "room_..."),
 * the body, isSend (1 = mine), isRead, the time in milliseconds and, for groups, groupId (> 0).
 */
public class ChatUserMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private String message;
	private String userId;
	private String toUserId;
	private int isSend;
	private int isRead;
	private String time;
	private int groupId;
	private String toUserHead;
	private Group group;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	public int getIsSend() {
		return isSend;
	}
	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getToUserHead() {
		return toUserHead;
	}
	public void setToUserHead(String toUserHead) {
		this.toUserHead = toUserHead;
	}
	public Group getGroup() {
		return group;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
}
