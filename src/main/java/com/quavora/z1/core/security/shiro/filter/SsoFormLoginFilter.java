/*
 * Shiro login filter that makes sure an HTTP session exists, creating one if needed, before
 * delegating the access check to BaseShiroFilter. Denial handling is inherited unchanged.
 */
package com.quavora.z1.core.security.shiro.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoFormLoginFilter extends BaseShiroFilter {
	private static Logger log = LoggerFactory.getLogger(SsoFormLoginFilter.class);
	
    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
    	log.debug("[http]SsoFormLoginFilter.preHandle url: {"+ ((HttpServletRequest)request).getRequestURL() + "}");


    	//确保session已创建
        ((HttpServletRequest)request).getSession(true);
         
       return super.isAccessAllowed(request, response, mappedValue);
      
    }


}
