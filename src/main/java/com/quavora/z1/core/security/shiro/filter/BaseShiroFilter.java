/*
 * Extends Shiro's form login filter. Credentials come from the ZHANGHM and PSW parameters and the
 * organisation from ORGID, together with client address, client type and login URL, packed into a
 * ZlUserToken. Helpers let subclasses log out a subject whose session lost its UserVo and reject a
 * login POST with a bad captcha. When access is denied on a non-login AJAX request, it answers
 * with a JSON RetVo error instead of redirecting.
 */
package com.quavora.z1.core.security.shiro.filter;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.SecurityConst;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.exception.NoLoginException;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;
import com.quavora.z1.core.util.VerifyCodeUtil;
import com.quavora.z1.core.util.WebUtils;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

/**
 * shiro 表单认证过滤器基类：表单字段 ZHANGHM/PSW/ORGID 生成 ZlUserToken；登录提交时校验验证码；
 * 会话中已无当前用户时注销残留认证；AJAX 请求未登录时返回 JSON RetVo 而非重定向。
 */
public class BaseShiroFilter extends FormAuthenticationFilter {

	public BaseShiroFilter() {
		setUsernameParam("ZHANGHM");
		setPasswordParam("PSW");
	}

	/**
	 * 清除当前用户：subject 仍为已认证，但会话中的 currentUser 已丢失（会话被清理/切换机构等）时注销，
	 * 使后续的认证判断按未登录处理
	 */
	protected void logOutCurrentUser(ServletRequest request, ServletResponse response) {
		Subject subject = getSubject(request, response);
		// Unauthenticated subjects are left as they are.
		if (!subject.isAuthenticated()) {
			return;
		}
		Session session = subject.getSession(false);
		Object user = session == null ? null : session.getAttribute(SecurityConst.CURRENT_USER);
		// A missing session, a missing attribute or a non-UserVo value all count as lost and
		// trigger logout.
		if (!(user instanceof UserVo)) {
			subject.logout();
		}
	}

	/**
	 * 登录提交时校验图形验证码（参数 vcodekey、validCode），错误时抛出认证异常
	 */
	protected void checkVCode(ServletRequest request, ServletResponse response) {
		// Only a login submission (login URL requested by POST) is checked; other requests pass.
		if (!isLoginSubmission(request, response)) {
			return;
		}
		String vcodekey = request.getParameter("vcodekey");
		String vcode = request.getParameter("validCode");
		if (!VerifyCodeUtil.checkValidCode(vcodekey, vcode, true)) {
			throw new AuthenticationException("错误的验证码");
		}
	}

	@Override
	protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		return new ZlUserToken(request.getParameter("ORGID"), getUsername(request), getPassword(request),
				isRememberMe(request), WebUtils.getRemoteAddr(httpRequest), ZlUserToken.ValidateType.ctWEB,
				WebUtils.getClientType(httpRequest), getLoginUrl());
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
		// Login requests and non-AJAX requests fall through to super, which redirects to the login
		// page or performs the login submission.
		if (!isLoginRequest(request, response) && isAjax(request)) {
			writeNoLogin(response);
			// false stops the filter chain; the JSON body already written is the whole response.
			return false;
		}
		return super.onAccessDenied(request, response);
	}

	protected boolean isAjax(ServletRequest request) {
		String xrw = ((HttpServletRequest) request).getHeader("X-Requested-With");
		// A missing header gives null, which never matches, so the request counts as non-AJAX.
		return "XMLHttpRequest".equalsIgnoreCase(xrw);
	}

	protected void writeNoLogin(ServletResponse response) throws IOException {
		// Encoding is set before getWriter(), so the JSON is written as UTF-8. The HTTP status is
		// left unchanged.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json;charset=UTF-8");
		RetVo ret = RetVo.getNewInstance(RetVo.retstate.ERROR, new NoLoginException().getMessage(), null);
		response.getWriter().write(JSON.toJSONString(ret));
	}
}
