/*
 * Holds one customer type as an int id and a name; being Serializable lets it travel inside an
 * Intent or Bundle.
 */
package com.garnetor.entity;

import java.io.Serializable;

/**
 * 客户类型：CustomerManagement 的列表，以 kindList 传给 KindList/KindList1
 */
public class CustomerKind implements Serializable {

	private int id;
	private String cName;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setCName(String cName) {
		this.cName = cName;
	}

	public String getCName() {
		return cName;
	}
}
