package com.quavora.z1.core.security.idempotence;

import com.quavora.z1.core.annotation.Idempotent;

import org.aspectj.lang.JoinPoint;

/**
 * Key解析器
 *
 */
public interface KeyResolver {

    /**
	 * 解析
	 *
	 * @param idempotent 幂等性注解
	 * @param joinPoint 切面信息
	 * @return Key
	 */
    String resolver(Idempotent idempotent, JoinPoint joinPoint);

}
