/*
 * Unchecked Shiro AuthenticationException subtype offering the no-argument, message, cause and
 * message-plus-cause constructors; the last three pass their arguments to the superclass.
 */
package com.quavora.z1.core.security.shiro.exception;

import org.apache.shiro.authc.AuthenticationException;

public class InvalidRolesException extends AuthenticationException {
	private static final long serialVersionUID = 1L;
	
	public InvalidRolesException() {
		
	}
	
	
	public InvalidRolesException(String message, Throwable cause) {
		super(message, cause);
	}


	public InvalidRolesException(String message) {
		super(message);
	}


	public InvalidRolesException(Throwable cause) {
		super(cause);
	}





}
