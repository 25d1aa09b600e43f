package com.cyvaza.date.utils;

import android.content.Context;

import com.date.R;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * 空白或文字"null"
	 */
	public static boolean isEmptyOrNull(String s) {
		return isBlank(s) || "null".equalsIgnoreCase(s.trim());
	}

	public static String nullToEmpty(String s) {
		return isEmptyOrNull(s) ? "" : s;
	}

	/**
	 * 以"yyyy-MM-dd"开头、月日在范围内的日期
	 */
	public static boolean isValid(String date) {
		return date != null && date.matches("\\d{4}-(0?[1-9]|1[0-2])-(0?[1-9]|[12]\\d|3[01]).*");
	}

	/**
	 * 含有服务器存不了的四字节字符（表情等）
	 */
	public static boolean hasInvalidChars(String s) {
		return !s.equals(removeInvalidChars(s));
	}

	public static String removeInvalidChars(String s) {
		return s.replaceAll("[^\\u0000-\\uffff]", "");
	}

	public static boolean needsFilter(String s) {
		return hasInvalidChars(s);
	}

	public static String filterText(String s) {
		return removeInvalidChars(s);
	}

	/**
	 * 标签列表：去掉JSON数组的括号、引号和空白，得到逗号分隔的编码
	 */
	public static String parseTags(String s) {
		return nullToEmpty(s).replaceAll("[\\[\\]\"\\s]", "");
	}

	/**
	 * 值为空时显示"未填写"
	 */
	public static String getDisplayText(Context context, String s) {
		return isEmptyOrNull(s) ? context.getString(R.string.text_not_fill) : s;
	}

	public static String formatText(Context context, String s) {
		return getDisplayText(context, s);
	}

	public static boolean isChinese(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/**
	 * 长度：汉字算2，其他字符算1
	 */
	public static int getLength(String s) {
		int length = 0;
		for (int i = 0; s != null && i < s.length(); i++) {
			length += isChinese(s.charAt(i)) ? 2 : 1;
		}
		return length;
	}

	public static int getCharLength(String s) {
		return getLength(s);
	}
}
