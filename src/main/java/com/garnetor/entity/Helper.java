/*
 * Holds one help-centre article: its int id, title, body text and post time, with the time kept as
 * a string.
 */
package com.garnetor.entity;

/**
 * 帮助中心的一篇文章
 */
public class Helper {

	private int id;
	private String title;
	private String content;
	private String postTime;

	public void setId(int id) {
		this.id = id;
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
}
