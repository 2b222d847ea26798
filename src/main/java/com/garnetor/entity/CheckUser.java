package com.garnetor.entity;

/**
 * 审批人：流程节点上的一位审核员工及其审核状态（1 通过，2 不通过，3 未审核）。
 * 名字由 setName 写入，由 getUserName 读出，两者是同一个名字。
 */
public class CheckUser {

	private int id;
	private String name;
	private int state;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
