/*
 * Holds one shop comment as an item of a ShopComments list. Every field can be set, but only
 * postTime, content and userName have getters, so those three are the only values another class
 * can read back.
 */
package com.garnetor.entity;

/**
 * 店铺评论：ShopComments 的列表项
 */
public class ShopComment {

	private String id;
	private String pId;
	private String userId;
	private String postTime;
	private String postIP;
	private boolean isLock;
	private String commid;
	private String cType;
	private String shopId;
	private String content;
	private String userName;

	public void setId(String id) {
		this.id = id;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostIP(String postIP) {
		this.postIP = postIP;
	}

	public void setIsLock(boolean isLock) {
		this.isLock = isLock;
	}

	public void setCommid(String commid) {
		this.commid = commid;
	}

	public void setCType(String cType) {
		this.cType = cType;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
