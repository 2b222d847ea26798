/*
 * Holds one address-book card for an employee: numeric ids for the record, user, employee,
 * company, department and duty, plus the text shown on the card, namely name, user name,
 * department, duty, sex, phone numbers, email, QQ, MSN, address and remark. Every contact field is
 * a String, so empty or malformed values pass through unchecked. Being Serializable, the whole
 * card moves between screens as one Intent extra, and the ints and Strings it holds serialize with
 * it.
 */
package com.garnetor.entity;

import java.io.Serializable;

/**
 * 通讯录条目：一名员工的名片，在 AddressBook、OAAddressDetail 和 WriteOAAddress 之间以 address 传递
 */
public class OAAddressBook implements Serializable {

	/**
	 * Record id of this card, kept apart from userid and employeeid.
	 */
	private int id;
	private int userid;
	private int employeeid;
	private int companyid;
	/**
	 * departmentid and dutyID are the numeric keys, while departmentname and duty hold the
	 * matching display text; nothing here keeps the two pairs in step.
	 */
	private int departmentid;
	private int dutyID;
	private String employeeName;
	private String username;
	private String departmentname;
	private String duty;
	private String sex;
	/**
	 * Mobile number as free text; StringUtil.isPhoneNum is the check for 11-digit numbers starting
	 * with 1, and this setter does not call it.
	 */
	private String mobile;
	private String smallclever;
	private String worktelephone;
	private String extension;
	private String fax;
	/**
	 * The email is stored as given; StringUtil.isEmail is the matching format check.
	 */
	private String email;
	private String qq;
	private String msn;
	private String address;
	private String remark;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setEmployeeid(int employeeid) {
		this.employeeid = employeeid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public void setDepartmentid(int departmentid) {
		this.departmentid = departmentid;
	}

	public void setDutyID(int dutyID) {
		this.dutyID = dutyID;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getDuty() {
		return duty;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setSmallclever(String smallclever) {
		this.smallclever = smallclever;
	}

	public void setWorktelephone(String worktelephone) {
		this.worktelephone = worktelephone;
	}

	public String getWorktelephone() {
		return worktelephone;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFax() {
		return fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getQq() {
		return qq;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getMsn() {
		return msn;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}
}
