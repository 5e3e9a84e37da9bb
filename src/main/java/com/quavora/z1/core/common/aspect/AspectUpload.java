/*
 * Registered as a Spring aspect bean but declares no advice.
 */
package com.quavora.z1.core.common.aspect;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class AspectUpload {

}
