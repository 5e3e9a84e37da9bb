/*
 * Reads a request cookie by name and writes cookies scoped to the application's context path,
 * either as session cookies or with a given lifetime in seconds.
 */
package com.quavora.z1.core.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 读写工具
 */
public class CookieUtil {

	/**
	 * 取 cookie 值，不存在返回 null
	 */
	public static String getCookieValue(String name, HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// Names are compared case-sensitively, and the first cookie with that name wins.
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * 设置会话 cookie（浏览器关闭失效）
	 */
	public static void setCookie(String name, String value, HttpServletRequest request, HttpServletResponse response) {
		// -1 means the browser drops the cookie when it closes.
		setCookie(name, value, -1, request, response);
	}

	/**
	 * 设置 cookie
	 * @param maxAge 有效秒数，负数为会话 cookie
	 */
	public static void setCookie(String name, String value, int maxAge, HttpServletRequest request,
			HttpServletResponse response) {
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(maxAge);
		// An application at the root context has an empty context path, so "/" is used instead.
		cookie.setPath(StringUtils.defaultIfEmpty(request.getContextPath(), "/"));
		response.addCookie(cookie);
	}
}
