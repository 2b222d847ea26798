/*
 * Holds one forum comment: its id, the post it belongs to, the author's id and name, the text and
 * the post time. The ids and time are strings, so no number or date checks happen here.
 */
package com.garnetor.entity;

/**
 * 论坛帖子的一条评论
 */
public class Comments {

	private String id;
	private String blogId;
	private String userId;
	private String userName;
	private String content;
	private String postTime;

	public void setId(String id) {
		this.id = id;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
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
