package com.quavora.z1.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 幂等注解(由 AspectIdempotent 处理): 同一 key 在有效期内只允许请求一次
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Idempotent {

	/** 幂等 key 的 SpEL 表达式(参数名以 # 引用), 为空时取 url+参数 */
	String key() default "";

	/** 有效期 */
	long expireTime() default 1;

	/** 有效期时间单位 */
	TimeUnit timeUnit() default TimeUnit.SECONDS;

	/** 重复请求提示信息 */
	String info() default "重复请求，请稍后重试";

	/** 业务完成后是否删除 key */
	boolean delKey() default false;
}
