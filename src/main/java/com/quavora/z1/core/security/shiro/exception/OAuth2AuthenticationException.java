/*
 * Unchecked Shiro AuthenticationException that keeps the given exception as its cause.
 */
package com.quavora.z1.core.security.shiro.exception;

import org.apache.shiro.authc.AuthenticationException;

public class OAuth2AuthenticationException extends AuthenticationException {
	private static final long serialVersionUID = 1L;

	public OAuth2AuthenticationException(Exception e) {
		super(e);
	}

}
