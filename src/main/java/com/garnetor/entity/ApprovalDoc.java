/*
 * Serializable holder for one approval document: who applied, when, its state, flow and company
 * ids, and a title and body. There is no behaviour beyond field access.
 */
package com.garnetor.entity;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole object
 * with no custom handling.
 */
public class ApprovalDoc implements Serializable{
	private int id;
	private int appleyUserId;
	private String appleyUserName;
	private String postTime;
	/**
	 * A raw int with no constants defined here; a fresh object reports 0.
	 */
	private int state;
	/**
	 * Like the other int ids, this reads 0 until set, which looks the same as an explicit 0.
	 */
	private int flowId;
	private int companyId;
	private String title;
	private String content;	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setAppleyUserId(int appleyUserId) {
		this.appleyUserId = appleyUserId;
	}
	public int getAppleyUserId() {
		return appleyUserId;
	}
	public void setAppleyUserName(String appleyUserName) {
		this.appleyUserName = appleyUserName;
	}
	public String getAppleyUserName() {
		return appleyUserName;
	}
	/**
	 * Kept as a string, so no date parsing or validation happens on the way in.
	 */
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public String getPostTime() {
		return postTime;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}
	public int getFlowId() {
		return flowId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public int getCompanyId() {
		return companyId;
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
}
