/*
 * FreeMarker directive that shows its body only to users allowed to see a resource. The id
 * parameter names the resource, and a blank id renders the body for anyone. Otherwise the body is
 * written only if the current user holds that right resource, so a template can hide markup per
 * permission.
 */
package com.quavora.z1.core.security.rightres;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateScalarModel;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RightRes  implements TemplateDirectiveModel {
	public void execute(Environment env,
						Map params,
						TemplateModel[] loopVars,
						TemplateDirectiveBody body)
			throws TemplateException, IOException {
		// Without a body there is nothing to guard, so the call fails with a TemplateException
		// instead of silently rendering nothing.
		if (body != null){//允许使用带标签方式的调用
			TemplateScalarModel dataModel = (TemplateScalarModel)params.get("id");
			String  rwid = dataModel.getAsString();
			// Blank covers null, empty and whitespace-only ids; all of them skip the permission
			// check.
			if(StringUtils.isBlank(rwid)){
				body.render(env.getOut());
			}else if(getRightRes(rwid)) {
				body.render(env.getOut());
			}
			//使用 env.getOut() 来获取Writer对象。
		} else {
			throw new TemplateException("标签内无内容",env);
		}
	}

	/**
	 * Returns false when no user is logged in. Otherwise it returns true only if getExistRightRes
	 * gives a non-null entry for rwid, e.g. a user holding resource "A" passes for id "A" and
	 * fails for "B".
	 */
	private boolean getRightRes(String rwid) {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		if(null==user){
			return false;
		}
		CoreRightRes coreRightRes =user.getExistRightRes(rwid);
		return coreRightRes!=null;
	}
}
