/*
 * Turns exceptions into text: the root cause message, the full stack trace, or the database error
 * text taken from a long driver message.
 */
package com.quavora.z1.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 异常信息工具
 */
public class ExceptionUtil {

	private static final Pattern ORA_PATTERN = Pattern.compile("ORA-\\d+:\\s*([^\\r\\n]*?)(?=\\s*ORA-\\d+:|[\\r\\n]|$)");

	/**
	 * 取异常的根原因信息
	 */
	public static String getExceptionMessage(Throwable e) {
		Throwable root = ExceptionUtils.getRootCause(e);
		if (root != null && root.getMessage() != null) {
			return root.getMessage();
		}
		// Falls back to e's own message, then to toString() when both messages are null.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/**
	 * 取异常堆栈信息
	 */
	public static String getStackMsg(Throwable e) {
		return ExceptionUtils.getStackTrace(e);
	}

	/**
	 * 从数据库异常信息中解析出数据库返回的错误信息（如 ORA-20001: xxx 或 SQLException: xxx）
	 */
	public static String paserSQLMessage(String msg) {
		if (msg == null) {
			return null;
		}
		Matcher m = ORA_PATTERN.matcher(msg);
		if (m.find()) {
			return m.group(1);
		}
		String key = "Exception:";
		// lastIndexOf uses the innermost entry: "a.SQLException: b.SQLException: duplicate key"
		// gives "duplicate key".
		int idx = msg.lastIndexOf(key);
		if (idx >= 0) {
			return msg.substring(idx + key.length()).trim();
		}
		return msg;
	}
}
