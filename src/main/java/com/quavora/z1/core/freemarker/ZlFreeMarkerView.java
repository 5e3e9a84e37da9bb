/*
 * Spring FreeMarker view that fills each model before the standard helpers are exposed. It adds
 * Config, the token parameter name, the current user's ids and token when someone is logged in,
 * and a Global entry built by FreeMarkerUtils.useStaticPacker.
 */
package com.quavora.z1.core.freemarker;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.FreeMarkerUtils;

import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.view.freemarker.FreeMarkerView;

public class ZlFreeMarkerView extends FreeMarkerView {

	private static List<Class> FMIFIST  = null;
	/**
	 * 当前线程是否为登录地址
	 */
	private static ThreadLocal<Boolean> threadLocalLoginUrl = new ThreadLocal<Boolean>(){
		@Override
		protected Boolean initialValue() {
			return false;
		}
	};

	/**
	 * Must be called on the rendering thread before exposeHelpers, which clears the value again
	 * after each render.
	 */
	public static void setIsLoginUrl(Boolean v){
		threadLocalLoginUrl.set(v);
	}

	private Boolean getIsLoginUrl(){
		Boolean ret = threadLocalLoginUrl.get();

		return ret==null?false:ret;
	}

	@Override
	protected void exposeHelpers(Map<String, Object> model, HttpServletRequest request) throws Exception {
		try{
			setGlobalVariant(model, request);
		}finally {
			// Cleared in finally so a pooled request thread never carries the flag into the next
			// request, even when setGlobalVariant throws.
			threadLocalLoginUrl.remove();
		}
		super.exposeHelpers(model, request);
	}

	private void setGlobalVariant(Map<String, Object> model, HttpServletRequest request) throws TemplateModelException, InstantiationException, IllegalAccessException {
		model.put("Config", Context.getInstance().config);
		model.put("tokenidname", "tokenId");
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		// Anonymous requests leave uid, oid and tokenId absent from the model.
		if(user != null){
			model.put("uid", user.getId());
			model.put("oid", user.getCurrentOrgId());
			model.put("tokenId", user.getTokenId());

		}
		model.put("Global", FreeMarkerUtils.useStaticPacker("com.quavora.z1.core.Global"));
	}
}
