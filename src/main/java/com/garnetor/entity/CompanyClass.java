/*
 * Holds one business-scope category: its id, owning company, name and parent category id, so
 * categories can nest.
 */
package com.garnetor.entity;

/**
 * 公司经营范围分类：OACompanyClassGridview 的一项
 */
public class CompanyClass {

	private int id;
	private int companyid;
	private String name;
	private int parentid;

	public void setId(int id) {
		this.id = id;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
}
