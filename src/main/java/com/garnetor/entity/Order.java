/*
 * Holds one order as a plain serializable bean: each field has a public setter and getter that
 * store and return it unchanged, with no validation, conversion or derived values. Identifiers,
 * times, prices and counts are kept as strings, while isFrom, wl, payState and payMethod are ints.
 * goodsList carries item objects alongside the foodListIds string, and nothing here keeps the two
 * consistent, so whoever fills an Order decides what each one holds.
 */
package com.garnetor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM derives the identifier
 * from the class shape; adding, removing or retyping a field changes it, and bytes written before
 * such a change then fail to deserialize.
 */
public class Order implements Serializable {
	private String id;
	private String orderNum;
	private String orderTime;
	private String orderType;
	private String foodListIds;
	/**
	 * orderPrice and totalPrice are strings; this class never parses or adds them, so any sum or
	 * comparison has to be done by the caller after converting.
	 */
	private String orderPrice;
	private String orderUserId;
	private String state;
	private String enterUserId;
	private String shopId;
	/**
	 * The int fields here and below default to 0 on a new instance, while every String field
	 * defaults to null, so an unset pay state reads as 0 rather than as missing.
	 */
	private int isFrom;
	private String peopleNum;
	private int wl;
	private int payState;
	private int payMethod;
	private String tradeNO;
	private String comment;
	private String tableId;
	private String address;
	private String mobile;
	private String custmerName;
	private String modifyTime;
	private String postTime;
	private String totalPrice;
	private String shopName;
	private List<Food> goodsList;
	
	public void setTradeNO(String tradeNO) {
		this.tradeNO = tradeNO;
	}
	public String getTradeNO() {
		return tradeNO;
	}
	
	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}
	public int getPayMethod() {
		return payMethod;
	}
	
	public void setWl(int wl) {
		this.wl = wl;
	}
	public int getWl() {
		return wl;
	}
	
	public void setPayState(int payState) {
		this.payState = payState;
	}
	public int getPayState() {
		return payState;
	}
	
	public void setIsFrom(int isFrom) {
		this.isFrom = isFrom;
	}
	public int getIsFrom() {
		return isFrom;
	}
		
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopName() {
		return shopName;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}

	public void setEnterUserId(String enterUserId) {
		this.enterUserId = enterUserId;
	}
	public String getEnterUserId() {
		return enterUserId;
	}

	public void setCustmerName(String custmerName) {
		this.custmerName = custmerName;
	}
	public String getCustmerName() {
		return custmerName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMobile() {
		return mobile;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderTime() {
		return orderTime;
	}
	
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public String getPostTime() {
		return postTime;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getTableId() {
		return tableId;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}
	public String getOrderPrice() {
		return orderPrice;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getComment() {
		return comment;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getOrderType() {
		return orderType;
	}

	public void setFoodListIds(String foodListIds) {
		this.foodListIds = foodListIds;
	}
	public String getFoodListIds() {
		return foodListIds;
	}
	
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getModifyTime() {
		return modifyTime;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getOrderNum() {
		return orderNum;
	}

	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}
	public String getPeopleNum() {
		return peopleNum;
	}
	
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopId() {
		return shopId;
	}

	public void setOrderUserId(String orderUserId) {
		this.orderUserId = orderUserId;
	}
	public String getOrderUserId() {
		return orderUserId;
	}
	
	/**
	 * Stores the caller's list reference itself, so later changes to that list are visible through
	 * getGoodsList, and passing null leaves getGoodsList returning null.
	 */
	public void setGoodsList(List<Food> goodsList) {
		this.goodsList = goodsList;
	}
	public List<Food> getGoodsList() {
		return goodsList;
	}
}
