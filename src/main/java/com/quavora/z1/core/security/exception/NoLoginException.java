/*
 * Unchecked exception for requests made without a logged-in user, always carrying the same fixed
 * message.
 */
package com.quavora.z1.core.security.exception;

/**
 * 用户未登录异常
 * 
 */
public class NoLoginException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoLoginException() {
		super("用户未登陆,需要重新登录");
	}

}
