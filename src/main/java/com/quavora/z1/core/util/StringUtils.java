/*
 * Extends commons-lang3 StringUtils with an emptiness test for any object and an uppercase hex
 * encoder.
 */
package com.quavora.z1.core.util;

/**
 * 字符串工具：在 commons-lang3 StringUtils 基础上增加对象判空与字节转十六进制
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	/**
	 * 对象为空：null、空白字符串、空集合/Map/数组
	 */
	public static boolean isEmpty(Object obj) {
		// This overload is only chosen when the argument's static type is Object. A String
		// argument resolves to the inherited isEmpty(CharSequence), which treats "  " as
		// non-empty; this method treats it as empty.
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return isBlank((CharSequence) obj);
		}
		if (obj instanceof java.util.Collection) {
			return ((java.util.Collection<?>) obj).isEmpty();
		}
		if (obj instanceof java.util.Map) {
			return ((java.util.Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return java.lang.reflect.Array.getLength(obj) == 0;
		}
		return false;
	}

	/**
	 * 字节数组转为大写十六进制字符串（每字节两位，无分隔符）
	 */
	public static String bytesToHexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
