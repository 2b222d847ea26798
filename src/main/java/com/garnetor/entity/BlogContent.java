/*
 * Plain holder for one forum post: its id, the author's name and photo, the title, the body and
 * the post time, each stored as a string with a getter and setter.
 */
package com.garnetor.entity;

/**
 * 论坛帖子正文（OABlogDetail）
 */
public class BlogContent {

	private String blogId;
	private String userName;
	private String userPhoto;
	private String title;
	private String content;
	/**
	 * The post time is held as text; nothing here parses or checks its format.
	 */
	private String strPostTime;

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserPhoto() {
		return userPhoto;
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

	public void setStrPostTime(String strPostTime) {
		this.strPostTime = strPostTime;
	}

	public String getStrPostTime() {
		return strPostTime;
	}
}
