/*
 * Holds one node of an approval flow: its id, the ids of the steps that follow, the position and
 * department it stands for, and the check users who review at this node.
 */
package com.garnetor.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程节点（审批领导）：节点 id、下一步节点 id（逗号分隔，"-1" 为最后一步）、职位、部门，
 * 以及该节点的审批人。
 */
public class Leader {

	private int id;
	private String nextId;
	private String position;
	private String departmentName;
	/**
	 * Starts as an empty list, never null; with no setter, callers add CheckUser entries to the
	 * list returned by getListCheckUser, which is this same object.
	 */
	private List<CheckUser> listCheckUser = new ArrayList<CheckUser>();

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public String getNextId() {
		return nextId;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return position;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public List<CheckUser> getListCheckUser() {
		return listCheckUser;
	}
}
