/*
 * Serializable summary of one published information post. It holds the post and author ids, author
 * name and avatar, comment count, area, time, click text, title, summary, body, inline image,
 * content type and two counters. Every field is reached only through a plain getter and setter
 * with no derived values, so counts such as comments are whatever the filler stored and are never
 * recomputed here.
 */
package com.garnetor.entity;

import java.io.Serializable;

public class MainAllEntity implements Serializable {

	private int InfoId;
	private int UserId;
	private String UserName;// 发布者昵称
	private String UserPic;// 用户头像
	private int Comments;// 评论条数
	private String ServerArea;
	private String PostTime;// 发布时间
	/**
	 * Kept as text, so any numeric value inside it has to be parsed by the caller.
	 */
	private String Clicks;// 是否给力和点击率
	private String Title;// 标题
	private String Summary;// 摘要
	private String Content;// 内容
	/**
	 * A new object holds null here, so a caller checking for "no image" has to treat null as well
	 * as empty.
	 */
	private String ContentImage;// 插入内容图片（//为空则无）
	private String ContentType;// 图片&附件
	/**
	 * This counter is an int while strnum beside it is a String, so the two need different
	 * handling when shown or compared.
	 */
	private int servion;// 给力数量
	private String strnum; // 审核人数

	public int getInfoId() {
		return InfoId;
	}

	public void setInfoId(int infoId) {
		InfoId = infoId;
	}

	public int getServion() {
		return servion;
	}

	public void setServion(int servion) {
		this.servion = servion;
	}

	public String getStrnum() {
		return strnum;
	}

	public void setStrnum(String strnum) {
		this.strnum = strnum;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getUserPic() {
		return UserPic;
	}

	public void setUserPic(String userPic) {
		UserPic = userPic;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPostTime() {
		return PostTime;
	}

	public void setPostTime(String postTime) {
		PostTime = postTime;
	}

	public String getClicks() {
		return Clicks;
	}

	public void setClicks(String clicks) {
		Clicks = clicks;
	}

	public int getComments() {
		return Comments;
	}

	public void setComments(int comments) {
		Comments = comments;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getContentImage() {
		return ContentImage;
	}

	public void setContentImage(String contentImage) {
		ContentImage = contentImage;
	}

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String contentType) {
		ContentType = contentType;
	}

	public String getServerArea() {
		return ServerArea;
	}

	public void setServerArea(String serverArea) {
		ServerArea = serverArea;
	}

}
