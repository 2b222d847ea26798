/*
 * Mutable holder for an app's name, package file name, version name and integer version code.
 */
package com.garnetor.entity;

public class AppVersion {
	private String appname;
	private String apkname;
	private String vername;
	private int vercode;
	/**
	 * The accessors use camel-case names such as getAppName, while the fields are all lower-case.
	 */
	public String getAppName() {
		return appname;
	}
	public void setAppName(String AppName) {
		this.appname = AppName;
	}
	public String getApkName() {
		return apkname;
	}
	public void setApkName(String ApkName) {
		this.apkname = ApkName;
	}
	public String getVerName() {
		return vername;
	}
	public void setVerName(String VerName) {
		this.vername= VerName;
	}
	/**
	 * An int, so comparing two versions is plain integer ordering, e.g. 12 is newer than 9.
	 */
	public int getVerCode() {
		return vercode;
	}
	public void setVerCode(int VerCode) {
		this.vercode = VerCode;
	}		
}
