/*
 * Maps a name to one uppercase initial letter for grouping, using pinyin4j for Chinese characters.
 */
package com.galnorix.schoolink.helper;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音工具：取名字首字的拼音首字母（大写），用于通讯录分组。
 */
public class PingYinUtil {

	/** 汉字取拼音首字母，英文字母取本身，其他字符归入 "#" */
	public static String getFirstUpper(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		char c = name.trim().charAt(0);
		// pinyin4j returns null for characters that have no pinyin. For a character with several
		// readings the first is used; for example, "张" gives "zhang1", which gives "Z".
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		// Digits, symbols and letters outside A to Z all go to "#".
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
