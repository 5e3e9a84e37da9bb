/*
 * Finds the session id in the tokenId request header first, then the tokenId request parameter. If
 * both are blank, it falls back to the normal cookie lookup of DefaultWebSessionManager. This lets
 * clients without cookies reuse a session by sending its id.
 */
package com.quavora.z1.core.security.shiro.filter;

import com.quavora.z1.core.security.SecurityConst;

import java.io.Serializable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;

/**
 * 会话管理器：除 JSESSIONID cookie 外，还接受请求头或请求参数 tokenId（SecurityConst.AUTHORIZATION，
 * 即 UserVo.tokenId = 会话ID）作为会话标识，供 APP/接口调用使用。
 */
public class ShiroSessionManager extends DefaultWebSessionManager {

	private static final String REFERENCED_SESSION_ID_SOURCE = "Stateless request";

	@Override
	protected Serializable getSessionId(ServletRequest request, ServletResponse response) {
		String token = null;
		if (request instanceof HttpServletRequest) {
			token = ((HttpServletRequest) request).getHeader(SecurityConst.AUTHORIZATION);
			if (StringUtils.isBlank(token)) {
				token = request.getParameter(SecurityConst.AUTHORIZATION);
			}
		}
		if (StringUtils.isBlank(token)) {
			return super.getSessionId(request, response);
		}
		// These attributes make ShiroHttpServletRequest report the token as the requested session
		// id, marked valid, as the cookie path does.
		request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID_SOURCE, REFERENCED_SESSION_ID_SOURCE);
		request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID, token);
		request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID_IS_VALID, Boolean.TRUE);
		return token;
	}
}
