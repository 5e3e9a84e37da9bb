/*
 * Formats dates as text with a pattern, by default "yyyy-MM-dd HH:mm:ss", using commons-lang
 * DateFormatUtils. A null date gives null.
 */
package com.quavora.z1.core.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 日期格式化工具
 */
public class DateUtils {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss（含 java.sql.Timestamp）
	 */
	public static String format(Date date) {
		return formatDate(date, DATE_TIME_PATTERN);
	}

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDate(Date date) {
		return formatDate(date, DATE_TIME_PATTERN);
	}

	/**
	 * 按格式格式化日期，null 返回 null
	 */
	public static String formatDate(Date date, String pattern) {
		return date == null ? null : DateFormatUtils.format(date, pattern);
	}

	/**
	 * 日期对象按格式格式化，非日期对象原样转为字符串
	 */
	public static String formatDate(Object date, String pattern) {
		// java.sql.Date and Timestamp are Date subclasses and get formatted; any other non-null
		// value, such as a String, is returned through toString().
		if (date instanceof Date) {
			return formatDate((Date) date, pattern);
		}
		return date == null ? null : date.toString();
	}
}
