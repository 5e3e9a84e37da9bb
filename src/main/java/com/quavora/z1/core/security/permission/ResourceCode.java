/*
 * Method annotation kept at runtime for reflection. Its resId element has no default, so every use
 * must give one.
 */
package com.quavora.z1.core.security.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResourceCode {
	//授权码
	String resId();
}
