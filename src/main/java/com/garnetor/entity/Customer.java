/*
 * Serializable data holder for one enterprise customer. It carries both a kind name and a numeric
 * kind code, along with contact and image fields, each reached only through a plain getter and
 * setter. No field is checked, copied or derived, so keeping the kind name and kind code
 * consistent depends on whoever fills the object.
 */
package com.garnetor.entity;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through standard Java serialization. No
 * serialVersionUID is declared, so the runtime computes one from the class shape, and adding or
 * removing a field changes it.
 */
public class Customer implements Serializable {

	private int customerId;//企业ID
	private String customerKind;//企业类别
	private String customerName;//企业名称
	private String customerExplain;//企业说明
	/**
	 * This numeric code sits beside the customerKind text, and nothing in this class keeps the two
	 * in step.
	 */
	private int customerKindId;//产品类别代码
	private String customerAddress;//企业地址
	private String customerLogo;//企业Logo
	private String customerHead;//头像
	private String customerEmail;//Email
	/**
	 * Stored as text, so comparing two post times compares strings, and any ordering depends on
	 * the format the caller writes.
	 */
	private String postTime;//发布时间
	private String phone;//电话

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerKind(String customerKind) {
		this.customerKind = customerKind;
	}
	public String getCustomerKind() {
		return customerKind;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerExplain(String customerExplain) {
		this.customerExplain = customerExplain;
	}
	public String getCustomerExplain() {
		return customerExplain;
	}
	public void setCustomerKindId(int customerKindId) {
		this.customerKindId = customerKindId;
	}
	public int getCustomerKindId() {
		return customerKindId;
	}
	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}
	public String getCustomerAddress() {
		return customerAddress;
	}
	public void setCustomerLogo(String customerLogo) {
		this.customerLogo = customerLogo;
	}
	public String getCustomerLogo() {
		return customerLogo;
	}
	public void setCustomerHead(String customerHead) {
		this.customerHead = customerHead;
	}
	public String getCustomerHead() {
		return customerHead;
	}
	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}
	public String getCustomerEmail() {
		return customerEmail;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public String getPostTime() {
		return postTime;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return phone;
	}
	
}
