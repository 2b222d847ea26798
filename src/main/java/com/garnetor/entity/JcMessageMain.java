/*
 * Message envelope exchanged between chat clients. One object carries the sender and receiver ids,
 * the text and time, and the receiver's display name and avatar. A set of booleans plus a friend
 * id mark it as a private chat, a room quit, a list refresh, or a friend add, request or
 * acceptance. It is built either empty and filled through setters, or in one step by the
 * fourteen-argument constructor. Nothing here checks that the flags agree with each other or with
 * MsgType.
 */
package com.garnetor.entity;

public class JcMessageMain {
	
	private int userid;//用户编号、发送消息客户端
	private int touserid;//接收消息客户端
	private String message;//消息
	private boolean isprivatechat;//是否是私聊信息
	private String posttime;//发布时间
	private String ToUserName;//接收端用户名
	private String ToUserHeadPic;//接收端头像
	private boolean isquit;//是否是退出聊天室消息
	private boolean isrefresh;//是否刷新聊天室列表
	/**
	 * A plain int with no enforced link to the friend flags; a message built with the empty
	 * constructor leaves it at 0.
	 */
	private int friendid;//需要添加或删除的好友
	private int MsgType;//消息类型 0：文件消息 1：系统消息
	private boolean isaddfriend;//是否是添加好友消息
	private boolean isapplyfriend;//新的好友申请
	private boolean isagreefriend;//同意添加好友
	
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userid) {
		this.userid = userid;
	}
	public int getToUserId() {
		return touserid;
	}
	public void setToUserId(int touserid) {
		this.touserid = touserid;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean getIsPrivateChat() {
		return isprivatechat;
	}
	public void setIsPrivateChat(boolean isprivatechat) {
		this.isprivatechat = isprivatechat;
	}
	public String getPostTime() {
		return posttime;
	}
	public void setPostTime(String posttime) {
		this.posttime = posttime;
	}
	
	public String getToUserName() {
		return ToUserName;
	}
	public void setToUserName(String name) {
		this.ToUserName = name;
	}
	public String getToUserHeadPic() {
		return ToUserHeadPic;
	}
	public void setToUserHeadPic(String headpic) {
		this.ToUserHeadPic = headpic;
	}
	public boolean getIsQuit() {
		return isquit;
	}
	public void setIsQuit(boolean quit) {
		this.isquit = quit;
	}
	public boolean getIsRefresh() {
		return isrefresh;
	}
	public void setIsRefresh(boolean isrefresh) {
		this.isrefresh = isrefresh;
	}
	public int getFriendId() {
		return friendid;
	}
	public void setFriendId(int friendid) {
		this.friendid = friendid;
	}
	public int getMsgType() {
		return MsgType;
	}
	public void setMsgType(int MsgType) {
		this.MsgType = MsgType;
	}
	public boolean getIsAddFriend() {
		return isaddfriend;
	}
	public void setIsAddFriend(boolean isaddfriend) {
		this.isaddfriend = isaddfriend;
	}
	public boolean getIsApplyFriend() {
		return isapplyfriend;
	}
	public void setIsApplyFriend(boolean isapplyfriend) {
		this.isapplyfriend = isapplyfriend;
	}
	public boolean getIsAgreeFriend() {
		return isagreefriend;
	}
	public void setIsAgreeFriend(boolean isagreefriend) {
		this.isagreefriend = isagreefriend;
	}
	
	/**
	 * Leaves every id at 0, every flag false and every string null until the matching setter is
	 * called.
	 */
	public JcMessageMain(){}
	//实例化对象
	public JcMessageMain(int userid,int touserid,String message,boolean isprivatechat,String posttime,String ToUserName,String ToUserHeadPic,boolean quit, boolean refresh,int friendid,int msgtype,boolean isaddfriend,boolean isapplyfriend,boolean isagreefriend){
		// Arguments are positional and several share a type: quit and refresh sit side by side, as
		// do the last three booleans. Swapping two of them still compiles but silently changes
		// what the message means. The parameters quit, refresh and msgtype fill isquit, isrefresh
		// and MsgType.
		this.userid=userid;
		this.touserid=touserid;
		this.message=message;
		this.isprivatechat=isprivatechat;
		this.posttime=posttime;
		this.ToUserName=ToUserName;
		this.ToUserHeadPic=ToUserHeadPic;
		this.isquit=quit;
		this.isrefresh=refresh;
		this.friendid=friendid;
		this.MsgType=msgtype;
		this.isaddfriend=isaddfriend;
		this.isapplyfriend=isapplyfriend;
		this.isagreefriend=isagreefriend;
	}
	
}
