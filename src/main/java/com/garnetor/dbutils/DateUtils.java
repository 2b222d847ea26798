/*
 * Formats and parses dates with a new SimpleDateFormat on each call, in the device's default time
 * zone.
 */
package com.garnetor.dbutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/** 日期转为 "yyyy-MM-dd HH:mm:ss" */
	public static String dateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 按 pattern 解析日期, 失败时返回 null */
	public static Date strToDate(String str, String pattern) {
		try {
			// Only ParseException maps to null; an invalid pattern still throws
			// IllegalArgumentException.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
