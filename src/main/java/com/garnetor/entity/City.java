/*
 * Holds one area row: its id, its parent's id and its name, so a city points to its province
 * through praentid.
 */
package com.garnetor.entity;

/**
 * 地区（省份/城市），对应 area 表的一行
 */
public class City {
	private int cityid;
	private int praentid;
	private String cityname;

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public int getPraentid() {
		return praentid;
	}

	public void setPraentid(int praentid) {
		this.praentid = praentid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
