/*
 * Maps each character above code 128 to the first letter of its first pinyin reading, in lowercase
 * and without tones, using pinyin4j; other characters are copied unchanged.
 */
package com.garnetor.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {
	/**
	 * 汉字转为拼音首字母 (小写), 其他字符不变: "金博a" → "jba"
	 */
	public static String converterToFirstSpell(String chines) {
		StringBuilder pinyinName = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chines.toCharArray()) {
			String[] pinyin = null;
			// Characters up to 128 are copied without a lookup.
			if (c > 128) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// pinyin4j returns null for characters with no Chinese reading, so symbols pass
			// through unchanged; a character with several readings uses only the first one.
			if (pinyin != null && pinyin.length > 0)
				pinyinName.append(pinyin[0].charAt(0));
			else
				pinyinName.append(c);
		}
		return pinyinName.toString();
	}
}
