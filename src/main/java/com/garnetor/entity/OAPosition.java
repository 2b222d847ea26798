/*
 * Holds one position choice: its id, owning company id and name.
 */
package com.garnetor.entity;

/**
 * 职位（WriteOAAddress 的职位选择）
 */
public class OAPosition {

	private int id;
	private int companyid;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
