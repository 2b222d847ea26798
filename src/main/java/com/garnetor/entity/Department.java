/*
 * Holds a department's company id, department id and name; a spinner built on these objects
 * displays names while getDepartmentId gives the id of the chosen one.
 */
package com.garnetor.entity;

/**
 * 部门：JoinCompany、ModifyOAInfo、SendMessage 的部门下拉框项
 */
public class Department {

	private int companyId;
	private int departmentId;
	private String departmentName;

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	/** 下拉框选中项的 toString() 即部门名称 */
	@Override
	public String toString() {
		return departmentName;
	}
}
