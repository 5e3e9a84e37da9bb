/*
 * Encrypts and decrypts model JSON that passes through CoreModelDesignController. Results of
 * queryJson, queryJsonByCode and processModel have their String payload AES-encrypted and
 * Base64-encoded. Before the controller runs, the MODELD_VALUE of a modify argument and the first
 * argument of processModel are decoded. Every advice reads the same key and IV properties.
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.util.AesUtils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
@Aspect
public class AspectEncryption {
	
    /**
     * When this is false, every advice here passes the call through unchanged.
     */
    @Value("${security.encrypt.enable:true}") 
    Boolean enable;
    
    @Value("${security.encrypt.aesKey:AES_KEY_16_CHARS}") 
    String aesKey;
    
    @Value("${security.encrypt.aesIv:AES_IV_16_CHARS_}") 
    String aesIv;

	@Around("execution(* com.quavora.manager..CoreModelDesignController.queryJson(..))||execution(* com.quavora.manager..CoreModelDesignController.queryJsonByCode(..))||execution(* com.quavora.manager..CoreModelDesignController.processModel(..))")
	public Object getJson(ProceedingJoinPoint joinPoint)throws Throwable {		
		Object obj = joinPoint.proceed();
		if(enable) {
			// The advised methods must return a RetVo whose obj is a String or null; a null
			// payload is returned unchanged.
			RetVo ret = (RetVo)obj;
			String json = (String) ret.getObj();
			if(json != null) {
				json =	AesUtils.aesEncodeBase64(json, aesKey, aesIv);
				ret.setObj(json);
			}
		}
		return obj;
	}
        
    private ArrayList<Object> processArgs(Object[] args) {  
        ArrayList<Object> arguments = new ArrayList<Object>(args.length);  
        for (int i = 0; i < args.length; i++) {  
            Object obj = args[i];  
            if (obj instanceof ServletRequest 
            	|| obj instanceof ServletResponse 
            	|| obj instanceof MultipartFile ) {
            	continue;
            }  
            arguments.add(args[i]);  
        }  
        return arguments;  
    }  

	@Around("execution(* com.quavora.manager..CoreModelDesignController.modify(..))")
	public Object setJson(ProceedingJoinPoint joinPoint)throws Throwable {
		if(enable) {
			List<Object> body = processArgs(joinPoint.getArgs());
			if(body.size() > 0) {
				// The first argument that is not a servlet request, response or upload must expose
				// a MODELD_VALUE property with both a getter and a setter.
				Object model = body.get(0);
				if (null != model) {
					PropertyDescriptor modeldValuePro = BeanUtils.getPropertyDescriptor(model.getClass(),"MODELD_VALUE");
					String modelValue = (String) modeldValuePro.getReadMethod().invoke(model);
					if(modelValue != null &&  StringUtils.isNotBlank(modelValue)) {
						modelValue =	AesUtils.aesDecodeBase64(modelValue, aesKey, aesIv);
					}
					// The setter runs even when the value is blank and so was not decoded.
					modeldValuePro.getWriteMethod().invoke(model,modelValue);
				}
			}
		}
		return joinPoint.proceed();
	}


	//解密第一个参数后以替换后的参数继续调用
	@Around("execution(* com.quavora.manager..CoreModelDesignController.processModel(..))")
	public Object processModelJson(ProceedingJoinPoint joinPoint)throws Throwable {
		if(enable) {
			List<Object> body = processArgs(joinPoint.getArgs());
			if(body.size() > 0) {
				// The first remaining argument must be a String holding the Base64 cipher text.
				String strModel = (String)body.get(0);
				if (null != strModel) {
					String descStrModel = AesUtils.aesDecodeBase64(strModel, aesKey, aesIv);
					joinPoint.getArgs()[0] = descStrModel;
				}
			}
		}
		return joinPoint.proceed(joinPoint.getArgs());
	}
}
