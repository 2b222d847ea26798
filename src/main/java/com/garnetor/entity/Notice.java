/*
 * Holds one notice: its id, the posting user's id and name, the title, the body and the post time.
 * Being Serializable, a notice goes into an Intent extra and arrives whole on the detail screen.
 */
package com.garnetor.entity;

import java.io.Serializable;

/**
 * 通知：由 MessageList 解析，以 notice 传给 MessageDetail
 */
public class Notice implements Serializable {

	private int id;
	private int userId;
	private String userName;
	private String title;
	private String content;
	private String postTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostTime() {
		return postTime;
	}
}
