/*
 * Plain data holder for one company record. Each private field is read and written only through
 * its own getter and setter pair, with no checks, no derived values and no defaults beyond Java's
 * 0 and null. Counts such as staff size and user number are kept as strings, as is every time
 * value, so parsing and format checks fall to the callers.
 */
package com.garnetor.entity;

public class Company {

	private int id;//编号
	/**
	 * Links the company to its owning user by numeric id; nothing here checks that such a user
	 * exists, and a new object holds 0 until set.
	 */
	private int userId;//公司所有者Id
	private String companyName;//公司名字
	private String peopleNum;//人数
	/**
	 * Kept as a bare int code, like companyClass below; what each number means is fixed outside
	 * this class.
	 */
	private int corporation;//企业性质
	private int companyClass;//单位类别
	private String licensePic;//营业执照
	private String corporationPic;//法人认证
	private String introduction;//简介
	private String applyTime;//申请时间
	private String logo;//企业logo
	private String userNum;//用户数量
	private String renewTime;//续费时间
	private String endTime;//使用期限
	/**
	 * An int rather than a boolean, so whatever code a caller stores passes through unchanged; a
	 * new instance starts at 0.
	 */
	private int islock;//是否锁定

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getUserId() {
		return userId;
	}
	public void setCorporation(int corporation) {
		this.corporation = corporation;
	}
	public int getCorporation() {
		return corporation;
	}
	public void setCompanyClass(int companyClass) {
		this.companyClass = companyClass;
	}
	public int getCompanyClass() {
		return companyClass;
	}
	public void setLicensePic(String licensePic) {
		this.licensePic = licensePic;
	}
	public String getLicensePic() {
		return licensePic;
	}
	public void setCorporationPic(String corporationPic) {
		this.corporationPic = corporationPic;
	}
	public String getCorporationPic() {
		return corporationPic;
	}
	public void setIslock(int islock) {
		this.islock = islock;
	}
	public int getIslock() {
		return islock;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}
	public String getPeopleNum() {
		return peopleNum;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getLogo() {
		return logo;
	}
	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}
	public String getUserNum() {
		return userNum;
	}
	public void setRenewTime(String renewTime) {
		this.renewTime = renewTime;
	}
	public String getRenewTime() {
		return renewTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getEndTime() {
		return endTime;
	}
	
}
