/*
 * A FreeMarker directive that writes the raw configuration value for id and then renders any
 * nested body. The organization comes from orgid, or, when orgid is blank, from the current user's
 * current organization. The two-argument lookup is always used, even when no organization could be
 * found.
 */
package com.quavora.z1.core.security.authorization;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateScalarModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 输出配置项的值
 *
 */
public class ConfigValueDirective implements TemplateDirectiveModel {


    @SuppressWarnings("rawtypes")
    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {

        TemplateModel idModel = (TemplateModel) params.get("id");//key
        TemplateModel orgIdModel = (TemplateModel) params.get("orgid");
        if (idModel == null) {
            throw new RuntimeException("参数[id]不允许为空");
        }
        String orgid=null;
        if(null!=orgIdModel){
            orgid = ((TemplateScalarModel) orgIdModel).getAsString();
        }
        // Blank orgid is reset to null first. If there is no current user or the user has no
        // current org id, the lookup runs with a null organization.
        if(StringUtils.isBlank(orgid)){
            orgid=null;
            UserVo user = Context.getInstance().securityService.getCurrentUser();
            if(null!=user && StringUtils.isNotBlank(user.getCurrentOrgId())){
                orgid = user.getCurrentOrgId();
            }
        }
        String id = ((TemplateScalarModel) idModel).getAsString();
        String valueContent= Context.getInstance().config.getConfig(orgid,id);
        // A missing config becomes an empty string, so the tag writes nothing visible instead of
        // "null".
        valueContent=(valueContent==null?"":valueContent);
        Writer write = env.getOut();
        valueContent = valueContent==null?"":valueContent;
        write.write(valueContent);
        if (body != null) body.render(write);
    }


}
