/*
 * Serializable record for one menu item. It holds the name, price, category, image, sales count,
 * packaging and sell-out flags, shop and unit references, discount and payment state. Each field
 * is set and read through its own accessor with no checks, so values pass through exactly as
 * given.
 */
package com.garnetor.entity;

import java.io.Serializable;

public class Food implements Serializable {

	private int foodId;//系统编号
	private String foodName;//餐品名称
	/**
	 * The price is text while the discount below is a double, so any arithmetic between the two
	 * needs the price parsed first by the caller.
	 */
	private String price;//餐品价格
	private int classId;//餐品类别
	private String imgUrl;//图片链接
	/**
	 * A plain int counter; nothing here increments it, so the stored sales figure is whatever was
	 * last set.
	 */
	private int buyNum;//销量
	private int isPackage;//是否打包
	private String postTime;// 加入时间（用户列表排序）
	private boolean isSellOut;// 是否售罄
	/**
	 * The shop reference is a String while foodId and classId are ints, so matching a food to its
	 * shop compares text, not numbers.
	 */
	private String shopId;// 店铺Id
	private String unitId;//单位
	private double discount;//折扣价
	private int payState;//支付状态
	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}
	public int getFoodId() {
		return foodId;
	}
	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}
	public String getFoodName() {
		return foodName;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPrice() {
		return price;
	}
	public void setclassId(int classId) {
		this.classId = classId;
	}
	public int getClassId() {
		return classId;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}
	public int getBuyNum() {
		return buyNum;
	}
	public void setIsPackage(int isPackage) {
		this.isPackage = isPackage;
	}
	public int getIsPackage() {
		return isPackage;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public String getPostTime() {
		return postTime;
	}
	public void setIsSellOut(boolean isSellOut) {
		this.isSellOut = isSellOut;
	}
	public boolean getIsSellOut() {
		return isSellOut;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopId() {
		return shopId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public String getUnitId() {
		return unitId;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public double getDiscount() {
		return discount;
	}
	public void setPayState(int payState) {
		this.payState = payState;
	}
	public int getPayState() {
		return payState;
	}
	
	
}
