/*
 * Wraps controller methods in com.quavora packages that return RetVo or String so that any
 * Throwable they throw is logged and turned into a normal return value instead of propagating.
 * Failures are written to the SLF4J logger and to the context's log service, whose own failure is
 * only printed. RetVo methods get an ERROR RetVo carrying the message, and String methods get null
 * with the message stored on the request as "exceptionInfo". With @Order(2) it runs inside
 * AspectLicense, which has @Order(1).
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.ExceptionUtil;
import com.quavora.z1.core.util.WebUtils;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Aspect
@Order(2)
public class AspectException {

	private static final Logger logger = LoggerFactory.getLogger(AspectException.class);
	
	@Around("execution(com.quavora.z1.core.base.RetVo com.quavora..*.controller.*Controller.*(..))")
	public RetVo returnRetVoSytemException(ProceedingJoinPoint joinPoint) {
		RetVo msg = null;
		String strMsg = "";
		try {
			// Only a Throwable from proceed, the controller or inner advice, reaches the catch
			// below.
			msg = (RetVo) joinPoint.proceed();
		} catch (Throwable e) {
			logger.error("returnRetVoSytemException:",e);
			// An exception without a message, such as a bare NullPointerException, falls back to
			// toString, which still gives the class name.
			if (e.getMessage()!=null) {
				strMsg = ExceptionUtil.getExceptionMessage(e);
			}else{
				strMsg = e.toString();
			}
			// The third argument is the empty string, not null, in this ERROR result.
			msg = RetVo.getNewInstance(RetVo.retstate.ERROR, strMsg, "");
			// The log text joins the method signature and the same message the caller receives.
			String errlog = "执行方法【"+joinPoint.getSignature().toString()+"】出错：原因【"+strMsg+"】";
			try {
				dolog(errlog);
			} catch (Exception e1) {
				e1.printStackTrace();
				strMsg += e1.toString();
			}
			
		}

		return msg;
	}
	
	private void dolog(String errlog) throws Exception{
		Context.getInstance().logService.log(errlog, "", "", (short)3);
	}

	@Around("execution(String com.quavora..*.controller.*Controller.*(..))")
	public String returnStringException(ProceedingJoinPoint joinPoint) {
		String msg = null;
		// The request is fetched before proceeding so the catch block can attach "exceptionInfo"
		// for the view to read.
		HttpServletRequest request = WebUtils.getCurrentRequest();
		try {
			msg = (String) joinPoint.proceed();
		} catch (Throwable e) {
			logger.error("returnStringException:",e);
			String errlog = null;
			if (e.getMessage()!=null) {
				request.setAttribute("exceptionInfo", ExceptionUtil.getExceptionMessage(e));
				// Unlike the RetVo path, the log text uses the stack message while the request
				// attribute gets the short message.
				errlog = "执行方法【"+joinPoint.getSignature().toString()+"】出错：原因【"+ExceptionUtil.getStackMsg(e)+"】";
			}else{
				request.setAttribute("exceptionInfo", e.toString());
				errlog = "执行方法【"+joinPoint.getSignature().toString()+"】出错：原因【"+ExceptionUtil.getStackMsg(e)+"】";
			}

			try {
				dolog(errlog);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		// On failure msg is still null here, since the cast assignment never completed.
		return msg;
	}

}
