/*
 * Shiro access filter. Authenticated subjects pass. For other requests, a model id is taken from
 * the modelId parameter or resolved from modelCode, and the function resource linked to it is
 * looked up. An ISLOGIN value other than 1 admits the request without login. Any other value
 * defers to BaseShiroFilter.
 */
package com.quavora.z1.core.security.shiro.filter;

import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.mapper.CoreResMapper;
import com.quavora.z1.core.context.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelFilter extends BaseShiroFilter {
	private static Logger log = LoggerFactory.getLogger(ModelFilter.class);
	
	@Override
	protected boolean isAccessAllowed(ServletRequest request,
			ServletResponse response, Object mappedValue) {  

    	log.debug("[http]ModelFilter.isAccessAllowed url: {"+ ((HttpServletRequest)request).getRequestURL() + "}");
    	
    	logOutCurrentUser(request, response);
    	
    	Subject subject = getSubject(request, response);
    	Boolean isLogined = subject.isAuthenticated();
    	if(isLogined){
    		return true;
    	}
    	
    	String modelId = ((HttpServletRequest)request).getParameter("modelId");
    	String modelCode = ((HttpServletRequest)request).getParameter("modelCode");
    	// modelCode is consulted only when modelId is blank; with one argument, isNoneBlank is a
    	// plain non-blank test. If the bean is missing, modelId stays blank and the request is
    	// denied below.
    	if(StringUtils.isBlank(modelId)&&StringUtils.isNoneBlank(modelCode)){
    		Object modelDesignService = Context.getInstance().getBean("CoreModelDesignService");
    		if(modelDesignService!=null){
    			try {
    			// Reflection calls findModelByCode(String) and then getRWID() on its result. Any
    			// failure, including a null model, denies access.
    			Method findModelByCodeMethod = modelDesignService.getClass().getMethod("findModelByCode", String.class);
				Object model = findModelByCodeMethod.invoke(modelDesignService,modelCode);
				modelId = (String)model.getClass().getMethod("getRWID").invoke(model);
    			} catch (Exception e) {
    				e.printStackTrace();
    				log.error(e.getStackTrace().toString());
    				return false; 
    			}
    		}
    	 }
    	
     	if(StringUtils.isBlank(modelId)) return false;
        //根据modelId查找对应的功能资源
    	CoreResMapper coreResMapper = Context.getInstance().getBean(CoreResMapper.class);
    	Map<String, Object> map=new HashMap<String, Object>();
    	// The query uses a fixed orgid with the model id as RELE_RES_ID, and only the first row
    	// returned is read.
    	map.put("orgid","9C876276D8884BFF94DF343E2A4EED7D");
    	map.put("RELE_RES_ID", modelId);
    	List<CoreRes> dataList = coreResMapper.selectFunction(map);
    	if(dataList.size()==0)return false;
    	CoreRes coreRes = dataList.get(0);
    	Short needLogin = coreRes.getISLOGIN();
    	// ISLOGIN 0, or any non-null value except 1, admits the request anonymously; 1 or null
    	// falls through to the base check.
    	if(needLogin!=null&&needLogin.intValue()!=1){
    		return true;
    	}
        return super.isAccessAllowed(request, response, mappedValue);
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
    	log.debug("[http]ModelFilter.onAccessDenied url: {"+ ((HttpServletRequest)request).getRequestURL() + "}");

        return super.onAccessDenied(request, response, mappedValue);
    }

}
