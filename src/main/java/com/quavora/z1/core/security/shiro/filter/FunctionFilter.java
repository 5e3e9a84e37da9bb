/*
 * Shiro access filter that admits authenticated subjects, then admits anonymous requests whose
 * rewritten path gets at least one row from CoreResService.findNotLoginFunctions, and otherwise
 * leaves the decision to BaseShiroFilter.
 */
package com.quavora.z1.core.security.shiro.filter;

import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.service.CoreResService;
import com.quavora.z1.core.context.Context;

import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.subject.Subject;

public class FunctionFilter extends BaseShiroFilter {

	@Override
	protected boolean isAccessAllowed(ServletRequest request,
			ServletResponse response, Object mappedValue) {

		// logOutCurrentUser runs on every call, before the authentication check.
		logOutCurrentUser(request, response);

		Subject subject = getSubject(request, response);
		Boolean isLogined = subject.isAuthenticated();
	  	if(isLogined){
			return true;
		}

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// The context path prefix becomes the literal placeholder #{contentpath}: context "/app"
		// and URI "/app/sys/list" give "#{contentpath}/sys/list". replaceFirst treats the context
		// path as a regex, and an empty context path simply prefixes the placeholder.
		String path=httpRequest.getRequestURI().toString().replaceFirst(httpRequest.getContextPath(), "#{contentpath}");
		CoreResService coreResService = Context.getInstance().getBean(CoreResService.class);
		List<CoreRes> dataList=coreResService.findNotLoginFunctions(path);
		if(dataList.size()>0)return true;

		return super.isAccessAllowed(httpRequest, response, mappedValue);
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request,
			ServletResponse response, Object mappedValue) throws Exception {
		return super.onAccessDenied(request, response, mappedValue);
	}


}
