/*
 * A FreeMarker directive that writes the version string the config returns for the suosxt
 * attribute, then renders any nested body.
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

/**
 * 输出指定系统的版本号
 *
 */
public class ConfigVersionDirective implements TemplateDirectiveModel {


    @SuppressWarnings("rawtypes")
    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {

        TemplateModel suosxtModel = (TemplateModel) params.get("suosxt");
        // The suosxt check runs before any output, so the template aborts here rather than writing
        // a partial result.
        if (suosxtModel == null) {
            throw new RuntimeException("参数[suosxt]不允许为空");
        }
        String suosxt = ((TemplateScalarModel) suosxtModel).getAsString();
        String valueContent = Context.getInstance().config.getVersion(suosxt);
        Writer write = env.getOut();
        // A null version is written as an empty string, so the output never shows the text "null".
        valueContent = valueContent==null?"":valueContent;
        write.write(valueContent);
        if (body != null) body.render(write);
    }


}
