/*
 * Holds one department option: its id, company, parent department id, name and parent path.
 */
package com.garnetor.entity;

/**
 * 部门（WriteOAAddress 的部门选择）
 */
public class OAdeparment {

	private int dept_id;
	private int companyid;
	private int parentid;
	private String name;
	/**
	 * dept_parentpath is text kept next to parentid; like companyid and parentid it has only a
	 * setter, so only the id and name can be read back.
	 */
	private String dept_parentpath;

	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}

	public int getDept_id() {
		return dept_id;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDept_parentpath(String dept_parentpath) {
		this.dept_parentpath = dept_parentpath;
	}
}
