/*
 * Unchecked exception that carries only a message, so no throws clause is needed along its path.
 */
package com.quavora.z1.core.security.idempotence;

/**
 * 幂等校验失败(重复请求)异常
 */
public class IdempotentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IdempotentException(String message) {
		super(message);
	}
}
