/*
 * Reads client details from servlet requests: the caller's address from proxy headers, a client
 * type from the User-Agent and Referer, whether the browser is IE, and file names encoded for
 * download. getCurrentRequest gets the request Spring has bound to the current thread.
 */
package com.quavora.z1.core.util;

import com.quavora.z1.core.security.shiro.token.ZlUserToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Web 请求工具：客户端地址、客户端类型、浏览器判断、下载文件名编码
 */
public class WebUtils {

	/**
	 * Headers are tried in this order, and the first usable one wins.
	 */
	private static final String[] IP_HEADERS = { "X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP",
			"WL-Proxy-Client-IP", "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR" };

	/**
	 * 当前线程的请求，无请求时返回 null
	 */
	public static HttpServletRequest getCurrentRequest() {
		ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		return attrs == null ? null : attrs.getRequest();
	}

	/**
	 * 客户端真实ip（经代理时取第一个地址）
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		for (String header : IP_HEADERS) {
			String ip = request.getHeader(header);
			if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
				return ip.split(",")[0].trim();
			}
		}
		return request.getRemoteAddr();
	}

	/**
	 * 由请求判断客户端类型
	 */
	public static ZlUserToken.ClientType getClientType(HttpServletRequest request) {
		String ua = StringUtils.defaultString(request.getHeader("User-Agent")).toLowerCase();
		String referer = StringUtils.defaultString(request.getHeader("Referer"));
		// The first match wins, so a manager URI or Referer decides before the User-Agent is
		// checked. Desktop browsers send mozilla and return ctWeb, which leaves ctwindowsPC and
		// ctMac for agents that do not send it.
		if (request.getRequestURI().contains("/manager/") || referer.contains("/manager/")) {
			return ZlUserToken.ClientType.ctManage;
		}
		if (ua.contains("micromessenger")) {
			return ZlUserToken.ClientType.ctWeix;
		}
		if (ua.contains("windows phone") || ua.contains("winphone")) {
			return ZlUserToken.ClientType.ctWinPhone;
		}
		if (ua.contains("android")) {
			return ZlUserToken.ClientType.ctAnroid;
		}
		if (ua.contains("iphone") || ua.contains("ipad")) {
			return ZlUserToken.ClientType.ctIphone;
		}
		if (ua.contains("mozilla")) {
			return ZlUserToken.ClientType.ctWeb;
		}
		if (ua.contains("window")) {
			return ZlUserToken.ClientType.ctwindowsPC;
		}
		if (ua.contains("mac")) {
			return ZlUserToken.ClientType.ctMac;
		}
		return ZlUserToken.ClientType.ctUnknow;
	}

	/**
	 * 是否IE浏览器（含IE11）
	 */
	public static boolean isIEBrowser(HttpServletRequest request) {
		String ua = StringUtils.defaultString(request.getHeader("User-Agent")).toLowerCase();
		return ua.contains("msie") || ua.contains("trident");
	}

	/**
	 * 下载文件名编码（UTF-8 url编码，空格为%20）
	 */
	public static String getEncodeFileName(String fileName) throws UnsupportedEncodingException {
		// URLEncoder writes a space as + and a literal plus as %2B, so only spaces change here: "a
		// b+c" becomes a%20b%2Bc.
		return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
	}
}
