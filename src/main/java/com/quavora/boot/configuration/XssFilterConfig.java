/*
 * Registers XssFilter for the configured URL patterns when security.xss.enabled is true or unset,
 * passing the includes, excludes, excluded-URL and enabled settings as init parameters.
 */
package com.quavora.boot.configuration;

import com.quavora.z1.core.security.xss.XssFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class XssFilterConfig {
	@Value("${security.xss.enabled:true}")
	private String enabled;
	
	@Value("${security.xss.excludes:}")
	private String excludes;
	
	@Value("${security.xss.includes:}")
	private String includes;
	
	@Value("${security.xss.urlPatterns:/*}")
	private String urlPatterns;
	
	@Value("${security.xss.excludeUrl:}")
	private String excludeUrl;
	
	/**
	 * The bean exists when the property equals "true" in any letter case or is absent; any other
	 * value, such as "false", skips the registration entirely.
	 */
	@ConditionalOnExpression("#{'true'.equalsIgnoreCase(environment['security.xss.enabled']) || environment['security.xss.enabled']==null}")
	@Bean 
    public FilterRegistrationBean<XssFilter> xssFilterRegistrationBean(){  
      
        FilterRegistrationBean<XssFilter> registration = new FilterRegistrationBean<>();  
        registration.setDispatcherTypes(DispatcherType.REQUEST);
        registration.setFilter(new XssFilter());  
        registration.addUrlPatterns(urlPatterns.split(","));  
        registration.setName("XssFilter");  
        // Lowest precedence, and only REQUEST dispatches, the same as the upload filter
        // registration.
        registration.setOrder(Integer.MAX_VALUE);  
        
        Map<String,String> initParameters = new HashMap<String,String>();
        // Unset properties arrive here as empty strings, not nulls.
        initParameters.put("excludes", excludes);
        initParameters.put("includes", includes);
        initParameters.put("excludeUrl", excludeUrl);
        initParameters.put("enabled", enabled);
        registration.setInitParameters(initParameters);
        return registration;  
    }  
}
