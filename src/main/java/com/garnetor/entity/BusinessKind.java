/*
 * Holds one business category's id, name and image address, all as strings.
 */
package com.garnetor.entity;

/**
 * 商家分类：StartOrdering 的网格项
 */
public class BusinessKind {

	private String id;
	private String name;
	private String imgUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
