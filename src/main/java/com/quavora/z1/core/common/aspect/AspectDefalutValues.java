/*
 * Before any *ServiceImpl add or addEntity call under com.quavora, except
 * CoreSyslogServiceImpl.addEntity, fills SYS_CREATOR and SYS_CREATETIME on the first argument.
 * Before any modify call, it fills SYS_MODIFYBY and SYS_MODIFYTIME. Each field name maps to a
 * generator, and reflection finds the setter as set plus the name.
 */
package com.quavora.z1.core.common.aspect;

import com.google.common.collect.ImmutableMap;
import com.quavora.z1.core.common.CurrentUserSystemValuesGenerator;
import com.quavora.z1.core.common.DateTimeSystemValuesGenerator;
import com.quavora.z1.core.common.SystemValuesGenerator;

import java.lang.reflect.Method;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Aspect 
public class AspectDefalutValues {
	private static Logger log = LoggerFactory.getLogger(AspectDefalutValues.class);
	public static  String[] DefaulNewValues = {"SYS_CREATOR","SYS_CREATETIME"};
	/**
	 * ImmutableMap keeps insertion order, so the creator is set before the create time.
	 */
	public static Map<String,SystemValuesGenerator>  newSystemGenerator = ImmutableMap.of("SYS_CREATOR",new CurrentUserSystemValuesGenerator(),
			"SYS_CREATETIME",new  DateTimeSystemValuesGenerator());//目前是明确的设置默认值
	
	public static Map<String,SystemValuesGenerator>  modifysystemGenerator = ImmutableMap.of("SYS_MODIFYBY",new CurrentUserSystemValuesGenerator(),
			"SYS_MODIFYTIME",new  DateTimeSystemValuesGenerator());
	@Before("(execution(* com.quavora..*.*ServiceImpl.addEntity(..)) ||execution(* com.quavora..*.*ServiceImpl.add(..)))&&!execution(* com.quavora.manager.service.impl.CoreSyslogServiceImpl.addEntity(..))")
    public void setDefaultAddValues(JoinPoint joinPoint){
        Object[] objs = joinPoint.getArgs();
        if(objs.length > 0){
        	Class<?> targetClass = objs[0].getClass();
        	Object obj = objs[0];
        	for( String key : newSystemGenerator.keySet()){
            	try {
            		// getMethod matches parameter types exactly. A setter whose declared type
            		// differs from the runtime class of the generated value is therefore not
            		// found. That failure, like any other reflection failure, is only logged at
            		// debug level and the field is left unchanged.
            		Method method = targetClass.getMethod("set"+key, newSystemGenerator.get(key).generateValue().getClass());
					method.invoke(obj, newSystemGenerator.get(key).generateValue());
				} catch (Exception e) {
					log.debug(e.getMessage());
				}

        	}
        }
    }
    
	@Before("execution(* com.quavora..*.*ServiceImpl.modify(..))")
    public void setDefaultModifyValues(JoinPoint joinPoint){
        Object[] objs = joinPoint.getArgs();
        if(objs.length > 0){
        	Class<?> targetClass = objs[0].getClass();
        	Object obj = objs[0];
        	for( String key : modifysystemGenerator.keySet()){
            	try {
            		// Same lookup as for add, so setSYS_MODIFYTIME must take java.util.Date to
            		// receive the generated time.
            		Method method = targetClass.getMethod("set"+key, modifysystemGenerator.get(key).generateValue().getClass());
					method.invoke(obj, modifysystemGenerator.get(key).generateValue());
				} catch (Exception e) {
					log.debug(e.getMessage());
				}

        	}
        }
    }

}
