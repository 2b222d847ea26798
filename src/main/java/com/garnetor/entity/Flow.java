/*
 * Holds one approval flow's int id and name; being Serializable lets it pass between screens.
 */
package com.garnetor.entity;

import java.io.Serializable;

/**
 * 审批流程：WriteApplication 的流程列表 flowList，FlowDetail 的 flow
 */
public class Flow implements Serializable {

	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
