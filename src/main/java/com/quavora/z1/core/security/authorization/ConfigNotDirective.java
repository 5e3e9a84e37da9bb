/*
 * A FreeMarker directive that renders its nested body only when the configured value for id,
 * looked up per orgid when that is non-blank, is not equal to the value attribute, ignoring case.
 * It writes no text of its own; the decision comes from one boolean built from the lookup result
 * and value.
 */
package com.quavora.z1.core.security.authorization;

import com.quavora.z1.core.context.Context;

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
 *   配置项权限控制标签，配置值不等于value时展现标签内的内容
 * <@kdy.confignot id="sa_main_version" value="1"></@kdy.confignot>
 */
public class ConfigNotDirective implements TemplateDirectiveModel {


    @SuppressWarnings("unchecked")
	@Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars,
                        TemplateDirectiveBody body) throws TemplateException, IOException {
        TemplateModel idModel = (TemplateModel) params.get("id");
        TemplateModel valueModel = (TemplateModel) params.get("value");
        TemplateModel orgIdModel = (TemplateModel) params.get("orgid");
        String orgId = null;
        if(idModel == null){
            throw new RuntimeException("参数[id]不允许为空");
        }
        if(orgIdModel != null){
            orgId = ((TemplateScalarModel) orgIdModel).getAsString();
        }
        String id = ((TemplateScalarModel) idModel).getAsString();
        // The value attribute is read with no presence check, unlike id.
        String value = ((TemplateScalarModel) valueModel).getAsString();
        String valueContent ;
        if(StringUtils.isNotBlank(orgId))
            valueContent = Context.getInstance().config.getConfig(orgId,id);
        else
            valueContent = Context.getInstance().config.getConfig(id);
        // The first clause is true when the config is missing or differs. The second clause treats
        // a missing config as equal to a blank value. Traces: null vs "" gives false, null vs "1"
        // gives true, "1" vs "1" gives false, and "0" vs "1" gives true.
        boolean isnotvalue =
                (valueContent == null || !valueContent.equalsIgnoreCase(value))
                        && (valueContent != null || !StringUtils.isBlank(value));
        if(isnotvalue){
            Writer write = env.getOut();
            if (body != null) body.render(write);
        }
    }


}
