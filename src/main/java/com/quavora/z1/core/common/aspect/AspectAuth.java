/*
 * Wraps every method of a *Controller class in a controller package under com.quavora. It captures
 * the request URL and client IP, runs a permission check, proceeds, and logs the elapsed time. The
 * check depends on the method's annotation. @ResourceCode takes the resource id from the
 * annotation. @DataSourceResCode takes it from request parameters or from Map arguments.
 * checkRight then tests login, the account flags and the current user's rights list, and any
 * failure throws before the controller runs.
 */
package com.quavora.z1.core.common.aspect;

import com.alibaba.fastjson.JSON;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.exception.NoLoginException;
import com.quavora.z1.core.security.exception.PermissionDeniedException;
import com.quavora.z1.core.security.permission.DataSourceResCode;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.WebUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

@Component
@Aspect
public class AspectAuth {
    private static final Logger log = LoggerFactory.getLogger(AspectAuth.class);

    /**
     * The pointcut matches any package named controller under com.quavora and any class whose name
     * ends in Controller.
     */
    @Around("execution(* com.quavora..*.controller.*Controller.*(..))")
    public Object requestAround(ProceedingJoinPoint joinPoint) throws Throwable {
    	long begin = System.currentTimeMillis();
        RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        HttpServletRequest request = sra.getRequest();
        String url = request.getRequestURL().toString();
        String ip = WebUtils.getRemoteAddr(request);		
        
        // Runs before proceed, so a denied call never reaches the controller and logs no timing
        // line.
        authCheck(joinPoint);
        Object obj = joinPoint.proceed();
        //获取内容响应时间
        long end = System.currentTimeMillis() - begin; 
        log.info("[{}] " + joinPoint.getTarget().getClass().getSimpleName() + "." + joinPoint.getSignature().getName() +"() {} 运行耗时：{} ms",ip,url,end);
        return obj;
    }

    /**
     * Builds one multi-line log entry holding the URL, the declaring class, the method, the JSON
     * of the filtered arguments and the request parameters.
     */
    private void debugInfo(ProceedingJoinPoint joinPoint) {
    	RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        HttpServletRequest request = sra.getRequest();
        // 打印调用参数  
        Map<String, String[]> parameterMap = request.getParameterMap();  
        StringBuffer sb = new StringBuffer(); 
        sb.append("\n【请求 URL】：").append(request.getRequestURL());  
        sb.append("\n【请求类名】：").append(joinPoint.getSignature().getDeclaringTypeName());  
        sb.append("【请求方法名】：").append(joinPoint.getSignature().getName());
        sb.append("\n【body】：").append(JSON.toJSONString(processArgs(joinPoint.getArgs())));  
        sb.append("\n【请求参数】：").append(JSON.toJSONString(parameterMap)); 
        String requestLog =  sb.toString();
        log.info("信息为:{} ", requestLog);  
    }
    
    /**
     * Drops servlet requests, responses and uploaded files, so that only body-like arguments are
     * serialized or searched for a resource id.
     */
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
    
	//此切面定义认证注解@ResourceCode 、@dataSourceResCode的标准；controller方法不可以并存两个在Auth的注解
    private void authCheck(ProceedingJoinPoint joinPoint) throws  PermissionDeniedException {
        RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        HttpServletRequest request = sra.getRequest();
        //拿当前方法 
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        // Checks @ResourceCode first, so it wins if both annotations are present. A method with
        // neither annotation runs without any permission check.
        Method method = signature.getMethod();
        // 判断是否存在@ResourceCode 注解
        if (method.isAnnotationPresent(ResourceCode.class))
        { 
            processResourceCode(request, method);
            log.debug("权限校验通过");
        }
        // 判断是否存在@DataSourceResCode注解
        else if (method.isAnnotationPresent(DataSourceResCode.class))
        {   
            processDataSourceResCode(joinPoint, request, method);
            log.debug("权限校验通过");
        }
   
}
    


	/**
	 * A blank resId in the annotation skips the check entirely.
	 */
	private void processResourceCode(HttpServletRequest request, Method method) throws  PermissionDeniedException{
		String resId  = method.getAnnotation(ResourceCode.class).resId();
		if (StringUtils.isNotBlank(resId))
		{
			checkRight(resId, request);
		}
	}
   

	/**
	 * A missing id is passed on as an empty string rather than null, because checkRight calls
	 * equalsIgnoreCase on it.
	 */
	private void processDataSourceResCode(ProceedingJoinPoint joinPoint, HttpServletRequest request,Method method)  throws PermissionDeniedException{
        String resId = parserResId(joinPoint, request);
        //未带资源id时不放行：未登录按未登录处理，已登录按无权限处理
        checkRight(StringUtils.isNotBlank(resId) ? resId : "", request);
		
	}
    
	
	/**
	 * Access passes only for a logged-in user whose isPassed and isUsed are both neither null nor
	 * 0. The resId must also be the one fixed id that skips the rights list, or match a rights
	 * entry that allows it.
	 */
	private void checkRight(String resId, HttpServletRequest request) throws  PermissionDeniedException {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		if(user != null){
			if(user.getIsPassed() == null || user.getIsPassed() == 0){
				throw new PermissionDeniedException(request.getRequestURL().toString());
			}
			if(user.getIsUsed() == null || user.getIsUsed() == 0){
				throw new PermissionDeniedException(request.getRequestURL().toString());
			}
			if(resId.equalsIgnoreCase("5A61E550409841298EC15DBF68B95D8B")){
				return;
			}
			// The first entry whose RES_ID equals resId, ignoring case, decides the result.
			// AUTH_VALUE 1 allows access, any other value denies it, and later entries are not
			// examined.
			List<CoreRightRes> rights = Context.getInstance().securityService.getCurrentUser().getRightRes();
			for(CoreRightRes right : rights){
				if(right.getRES_ID() != null && right.getRES_ID().equalsIgnoreCase(resId)){
					if("1".equalsIgnoreCase(right.getAUTH_VALUE())){
						return ;
					}else{
						throw new PermissionDeniedException(request.getRequestURL().toString());
					}
				}
			}
			// No matching entry means denied.
			throw new PermissionDeniedException(request.getRequestURL().toString());
		}else{
			throw new NoLoginException();
		}
	}

	/**
	 * URL parameters take priority over the body. For example, ?menutId=M with a body map {resId:
	 * R} yields M. The body is searched only when neither parameter is set.
	 */
	private String parserResId(ProceedingJoinPoint joinPoint, HttpServletRequest request) {
		List<Object> body = processArgs(joinPoint.getArgs());
		String resId = null;
        //还是要支持在url中传参
        if (StringUtils.isNotBlank(request.getParameter("resId")))
        {
        	resId = request.getParameter("resId");
        }
        else if (StringUtils.isNotBlank(request.getParameter("menutId")))
        {
        	resId = request.getParameter("menutId");
        } 
        //从controller方法的参数中获取resId
        else if (body.size() > 0)
        {
        	resId = getResId(body);
        }
        return resId;
	}

    /**
     * Called with the argument list, so the List branch walks each argument and recursion handles
     * nested lists; the first non-blank id wins. Values under the keys must be Strings. Any other
     * argument type yields null.
     */
    private String getResId(Object obj)
    {
    	String resId = null;
    	if (obj instanceof Map)
    	{
    		Map<String, Object> ov = (Map<String, Object>) obj;
    		// containsKey picks the key, so a present resId key with a null or blank value stops
    		// menuId from being tried.
    		if (ov.containsKey("resId"))
    		{
    			resId = (String) ov.get("resId");
    		}
    		else if (ov.containsKey("menuId"))
    		{
    			resId = (String) ov.get("menuId");
    		}
    		else if (ov.containsKey("__menuId"))
    		{
    			resId = (String) ov.get("__menuId");
    		}
    	}
    	else if (obj instanceof List)
    	{
    		for (Object o : (List) obj)
    		{
    			resId = getResId(o);
    			if (StringUtils.isNotBlank(resId))
    			{
    				break;
    			}
    		}
    	}
    	return resId;
    }

}
