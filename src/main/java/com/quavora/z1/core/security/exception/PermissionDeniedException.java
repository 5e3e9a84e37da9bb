/*
 * Unchecked exception for a refused request, whose message is a fixed prefix followed by the URL
 * given to the constructor.
 */
package com.quavora.z1.core.security.exception;

/**
 * 权限不足异常
 * 
 */
public class PermissionDeniedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PermissionDeniedException(String url) {
		super("No permission (权限不足):" + url);
	}

}
