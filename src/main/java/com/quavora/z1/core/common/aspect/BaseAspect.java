/*
 * Before every method of any *Controller class in a controller package under com.quavora, clears
 * the per-thread login cache in SecurityServiceImpl, so each request starts without user state
 * left on the thread by an earlier request.
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.z1.core.security.SecurityServiceImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

/**
 * Controller 切面
 */
@Aspect
@Component
public class BaseAspect {
    /**
     * 所有请求进来时清空线程中的用户登录缓存
     * @param joinPoint
     */
    @Before("execution(* com.quavora..*.controller.*Controller.*(..))")
    public void requestBefore(JoinPoint joinPoint) {
        SecurityServiceImpl.cleanTakenThreadLocal();
    }
}
