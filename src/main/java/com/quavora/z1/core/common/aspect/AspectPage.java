/*
 * Wraps every controller method that returns RetPageVo and copies paging results from the page
 * params onto the response. The total is set unless the response opts out, and the extra return
 * map is copied whenever params exist. Any failure becomes an error RetPageVo carrying the
 * message. Page params are cleared after every call, including after failures.
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.PageParams;
import com.quavora.z1.core.mybatis.PagingPlugin;
import com.quavora.z1.core.mybatis.processor.DbPluginProcessorBase;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class AspectPage {

	@Around("execution(com.quavora.z1.core.base.RetPageVo com.quavora..*.controller.*Controller.*(..))")
	public RetPageVo returnPageRetVo(ProceedingJoinPoint joinPoint) {
		RetPageVo ret = null;
		try {
			ret = (RetPageVo)joinPoint.proceed();
			PageParams param = DbPluginProcessorBase.getPageParams();
			Boolean isnotnull = param != null;
			// A null isAspectPage counts as opting in, so only an explicit false keeps the
			// controller's own total.
			boolean setTolal = isnotnull && (ret.getisAspectPage()==null ||  ret.getisAspectPage());//拦截器要设置吗
			if (setTolal) {
				ret.setTotal(param.getTotal());
			}
			if (isnotnull) {
				ret.setReturnExtMap(param.getReturnExtMap());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ret = RetPageVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(),null);
		}
		// Runs after both success and failure, so stale page params do not carry into a later
		// call.
		PagingPlugin.clearnPageParams();
		return ret;
	}

}
