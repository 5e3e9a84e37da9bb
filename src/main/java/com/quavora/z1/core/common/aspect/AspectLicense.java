/*
 * Checks the application license before controller methods in com.quavora packages run, skipping
 * CoreLicenseController so the license pages stay reachable. The result of
 * LicenseService.checkLicenseB is cached in the static LicenseService.bLicense and computed only
 * while it is null. For String (view) methods an unlicensed state or a check failure becomes a
 * redirect to the license page, with an orgcode parameter when one can be found. For RetVo and
 * RetPageVo methods it becomes an ERROR RetVo. With @Order(1) it wraps AspectException.
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.license.LicenseService;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.EncrptUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/***
 * 
 * 类名称：AspectLicense
 * 类描述：拦截,进行授权验证<br>
 */
@Aspect
@Component
@Order(1)
public class AspectLicense {

	private static final Logger logger = LoggerFactory.getLogger(AspectLicense.class);

	@Around("execution(String com.quavora..*.controller.*Controller.*(..)) and !execution(* com.quavora.z1.core.controller.CoreLicenseController.*(..))")
	public String checkLicense(ProceedingJoinPoint joinPoint) throws Throwable {
		String msg = null;
		// The "redirect:" prefix makes Spring MVC treat the returned view name as a redirect.
		StringBuffer redirectUrl = new StringBuffer();
		redirectUrl.append("redirect:/core/security/license/");
		try {
			// A stored false is never rechecked, so an unlicensed state lasts until bLicense is
			// reset elsewhere; only a null result is retried on the next call.
			if(LicenseService.bLicense==null)
			{
				LicenseService.bLicense = LicenseService.checkLicenseB();
			}
			
			if(LicenseService.bLicense ==null||!LicenseService.bLicense)
			{
				//如果取当前用户，则从当前用户取得orgCode
				String orgCode=this.getOrgCode();
				// For example, orgCode "A01" yields
				// "redirect:/core/security/license/?orgcode=A01".
				if(StringUtils.isNotBlank(orgCode))
					redirectUrl.append("?orgcode=").append(orgCode);
				return redirectUrl.toString();
			}
				
			
		} catch (Throwable e) {
			// The log text is kept as a Base64 string and decoded through EncrptUtils when logged.
			msg = "bGljZW5zZeaOiOadg+agoemqjOW8guW4uA==";
			logger.error(EncrptUtils.decryptByBase64(msg),e);
			//如果取当前用户，则从当前用户取得orgCode
			String orgCode=this.getOrgCode();
			if(StringUtils.isNotBlank(orgCode))
				redirectUrl.append("?orgcode=").append(orgCode);
			
			// An error while checking is handled the same as an unlicensed state.
			return redirectUrl.toString();
		}

		// proceed sits outside the try, so controller exceptions are not mistaken for license
		// failures and reach the inner AspectException.
		return (String) joinPoint.proceed();
	}

	@Around("(execution(com.quavora.z1.core.base.RetVo com.quavora..*.controller.*Controller.*(..))"
			+ " or execution(com.quavora.z1.core.base.RetPageVo com.quavora..*.controller.*Controller.*(..)))"
			+ " and !execution(* com.quavora.z1.core.controller.CoreLicenseController.*(..))")
	public RetVo checkLicenseAjax(ProceedingJoinPoint joinPoint) throws Throwable {
		String msg = null;
		try {
			if (LicenseService.bLicense==null) {
				LicenseService.bLicense=LicenseService.checkLicenseB();
			}
			
			if(LicenseService.bLicense ==null||!LicenseService.bLicense)
			{
				//获取到除CoreLicenseController的其它ajax请求时，提示未授权
				msg = "bGljZW5zZeaOiOadg+S4jemAmui/hw==";
				// The data argument is null here, and the message is decoded from Base64 at
				// runtime.
				return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
			}
			
		} catch (Throwable e) {
			msg = "bGljZW5zZeaOiOadg+agoemqjOW8guW4uA==";
			msg= EncrptUtils.decryptByBase64(msg);
			logger.error(msg,e);
			return RetVo.getNewInstance(RetVo.retstate.ERROR, msg, null);
		}
		return (RetVo)joinPoint.proceed();
	}
	
	/**
	 * 取得当前用户的orgCode，无当前用户时依次从cookie和请求参数中取
	 */
	public String getOrgCode() {
		String orgCode=null;
		// Needs a servlet request bound to the current thread.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		// A logged-in user's current org wins, even if blank. Otherwise the "orgcode" cookie is
		// tried, then the "orgcode" request parameter, and blank values count as absent.
		if(Context.getInstance().securityService.getCurrentUser()!=null) {
			orgCode=Context.getInstance().securityService.getCurrentUser().getCurrentOrgCode();
			return orgCode;
		}
		orgCode=CookieUtil.getCookieValue("orgcode", request);
		if(StringUtils.isNotBlank(orgCode))
			return orgCode;
		
		orgCode=request.getParameter("orgcode");
		// Returns null when no source gives a non-blank value, and callers then redirect without a
		// query string.
		return StringUtils.isNotBlank(orgCode)?orgCode:null;
	}
	
}
