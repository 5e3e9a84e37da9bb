/*
 * Sends unauthenticated users to an organisation-specific login page when the orgcode cookie holds
 * a code starting with a digit. Otherwise it uses the configured login URL. The redirect uses
 * Shiro's WebUtils, not the project's class of the same name.
 */
package com.quavora.z1.core.security.shiro.filter;

import com.quavora.z1.core.util.CookieUtil;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.web.util.WebUtils;

/**
 * 前台认证过滤器（authc）：未登录时转到登录页；若 cookie 中有机构代码（由 /{orgCode} 登录页写入），
 * 则转到该机构的登录页 /{orgCode}
 */
public class ForegroundAuthenticationFilter extends BaseShiroFilter {

	/**
	 * 当前请求对应的登录地址
	 */
	public String getLoginUrl(HttpServletRequest request) {
		String orgCode = CookieUtil.getCookieValue("orgcode", request);
		if (StringUtils.isNotBlank(orgCode) && Character.isDigit(orgCode.charAt(0))) {
			// Example: login URL "/login" with cookie "1001" gives "/login/1001"; a cookie "abc"
			// or no cookie gives "/login".
			return (getLoginUrl().endsWith("/") ? getLoginUrl() : getLoginUrl() + "/") + orgCode;
		}
		return getLoginUrl();
	}

	@Override
	protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
		WebUtils.issueRedirect(request, response, getLoginUrl((HttpServletRequest) request));
	}
}
