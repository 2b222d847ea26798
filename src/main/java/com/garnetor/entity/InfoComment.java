/*
 * Holds one comment on an information post: the post id, the comment's own id, the author, the
 * user being answered, and the author's name, time and text. Although the fields begin with
 * capitals, the accessor names still map them to bean properties such as infoId and userName.
 */
package com.garnetor.entity;

public class InfoComment {

	private int InfoId;//资讯ID
	private int CommentId;//评论ID
	private int UserId;//用户ID
	private int ToUserId;//评论对象Id
	private String UserName;//用户名
	private String PostTime;//评论时间
	private String Content;//评论内容

	public int getInfoId() {
		return InfoId;
	}
	public void setInfoId(int id) {
		InfoId = id;
	}
	public int getCommentId() {
		return CommentId;
	}
	public void setCommentId(int id) {
		CommentId = id;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int id) {
		UserId = id;
	}
	public int getToUserId() {
		return ToUserId;
	}
	public void setToUserId(int id) {
		ToUserId = id;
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
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
}
