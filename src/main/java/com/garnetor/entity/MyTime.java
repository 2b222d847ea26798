package com.garnetor.entity;

/**
 * A point in time split into year, month, day, hour and minute, for the conversation list's
 * time labels.
 */
public class MyTime {
	private int yrar;
	private int month;
	private int day;
	private int hour;
	private int minute;

	public int getYrar() {
		return yrar;
	}
	public void setYrar(int yrar) {
		this.yrar = yrar;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
}
