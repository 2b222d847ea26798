/*
 * Holds one picture entry, made up of a remote image URL, a local path and a checked flag, each
 * read and written through plain accessors; isChecked starts false.
 */
package com.garnetor.entity;

public class Painting {
	private String imgUrl; // 绘画URL地址
	private String localUrl; // 绘画本地地址
	private boolean isChecked; // 是否选中
	

	public void setImgUrl(String url) {
		this.imgUrl = url;
	}
	public String getImgUrl() {
		return this.imgUrl;
	}
	
	public void setLocalUrl(String desc) {
		this.localUrl = desc;
	}
	public String getLocalUrl() {
		return this.localUrl;
	}
	
	public void setIsChecked(boolean checked) {
		this.isChecked = checked;
	}
	public boolean getIsChecked() {
		return this.isChecked;
	}	
}
