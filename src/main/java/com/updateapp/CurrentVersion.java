/*
 * Reads the installed package's versionCode and versionName from PackageManager. getVerCode throws
 * NameNotFoundException to the caller, while getVerName returns "" instead.
 */
package com.updateapp;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前安装版本的版本号和版本名
 */
public class CurrentVersion {
	public static int getVerCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
