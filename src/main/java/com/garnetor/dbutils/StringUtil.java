/*
 * Small string checks and clean-ups built on regular expressions and basic String methods.
 */
package com.garnetor.dbutils;

public class StringUtil {
	/** s 中是否含有 x */
	public static boolean containsAny(String s, String x) {
		// A null s gives false instead of throwing; x itself must not be null.
		return s != null && s.contains(x);
	}

	/** 去掉首尾空格 */
	public static String trimSpace(String s) {
		return s == null ? "" : s.trim();
	}

	/** 去掉最后一个字符 ("3|7|" → "3|7") */
	public static String trimLastChar(String s) {
		// An empty s throws StringIndexOutOfBoundsException, as the end index becomes -1.
		return s.substring(0, s.length() - 1);
	}

	/** 只留下数字 ("/Date(1382000000000)/" → "1382000000000") */
	public static String screeningDigital(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	public static boolean isNum(String s) {
		// matches needs the whole string to be digits, so "" and "-5" give false.
		return s.matches("[0-9]+");
	}

	public static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 手机号: 11 位, 1 开头 */
	public static boolean isPhoneNum(String s) {
		return s.matches("1[0-9]{10}");
	}
}
