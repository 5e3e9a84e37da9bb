/*
 * Registers Spring's standard servlet multipart resolver and wraps UploadFilter in a servlet
 * filter registration, mapped to the configured URL patterns and given the allowed extension list
 * as the "exts" init parameter.
 */
package com.quavora.boot.configuration;

import com.quavora.z1.core.security.filter.UploadFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

/**
 * 上传配置
 * 
 *
 */
@Configuration
public class UploadConfig {

	@Value("${upload.exts: xls,xlsx,doc,docx,pdf,pcx,svg,jpg,jpeg,bmp,gif,png,swf,tiff}")
	private String uploadExts;
	
	@Value("${upload.url:/*}")
	private String urlPatterns;
	
	@Bean
	public MultipartResolver multipartResolver() {
		return new StandardServletMultipartResolver();
	}
	
	@Bean 
    public FilterRegistrationBean<UploadFilter> uploadRegistrationBean(){  
        
        FilterRegistrationBean<UploadFilter> registration = new FilterRegistrationBean<>(); 
        registration.setDispatcherTypes(DispatcherType.REQUEST);
        // Patterns are split on commas without trimming, so "/a, /b" yields " /b" with a leading
        // space.
        registration.addUrlPatterns(urlPatterns.split(","));  
        registration.setFilter(new UploadFilter());  
        registration.setName("UploadFileFilter");  
        // Lowest precedence: filters with smaller order values run before this one, and only plain
        // REQUEST dispatches reach it.
        registration.setOrder(Integer.MAX_VALUE); 
        Map<String,String> initParameters = new HashMap<>();
        initParameters.put("exts", uploadExts);
        registration.setInitParameters(initParameters);
        return registration;  
    } 
	
}
