/*
 * Shiro login filter that calls logOutCurrentUser before each access check and runs checkVCode
 * before the base class handles a denied request; all other decisions are left to BaseShiroFilter.
 */
package com.quavora.z1.core.security.shiro.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagerFormLoginFilter extends BaseShiroFilter {
	private static Logger log = LoggerFactory.getLogger(ManagerFormLoginFilter.class);
	
    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {  
    	log.debug("[http]ManagerFormLoginFilter.isAccessAllowed url: {"+ ((HttpServletRequest)request).getRequestURL() + "}");

    	
    	logOutCurrentUser(request, response);//清除当前用户
    	
        return super.isAccessAllowed(request, response, mappedValue);
    }
    
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
    	log.debug("[http]ManagerFormLoginFilter.onAccessDenied url: {"+ ((HttpServletRequest)request).getRequestURL() + "}");
    	
    	// The return value of checkVCode is not read, so super.onAccessDenied is skipped only if
    	// checkVCode throws.
    	checkVCode(request,response);
        return super.onAccessDenied(request, response);
    }

    
    
}
