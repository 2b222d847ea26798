package com.garnetor.entity;

/**
 * One row of the older chat screen: date, sender name and head picture, text, and whether it was
 * received (true) or sent.
 */
public class ChatMsgEntity {
	private String date;
	private String name;
	private String headPic;
	private String text;
	private boolean msgType = true;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public boolean getMsgType() {
		return msgType;
	}
	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
