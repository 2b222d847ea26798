/*
 * Holds one position option: company id, position id and name; a spinner of Position objects shows
 * names while getPositionId returns the id of the chosen one.
 */
package com.garnetor.entity;

/**
 * 职位：JoinCompany、ModifyOAInfo 的职位下拉框项
 */
public class Position {

	private int companyId;
	private int positionId;
	private String positionName;

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setPositionId(int positionId) {
		this.positionId = positionId;
	}

	public int getPositionId() {
		return positionId;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getPositionName() {
		return positionName;
	}

	/** 下拉框选中项的 toString() 即职位名称 */
	@Override
	public String toString() {
		return positionName;
	}
}
