/*
 * A FreeMarker directive that accepts a report tag and produces no output.
 */
package com.quavora.z1.core.security.authorization;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.Map;

/**
 * 报表指令，目前不输出任何内容
 * <@kdy.report id='' name=''></@kdy.report>
 */
public class ReportDirective implements TemplateDirectiveModel {
    /**
     * Parameters are ignored and the body is never rendered, so markup placed inside the tag
     * disappears from the page.
     */
    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars,
                        TemplateDirectiveBody body) throws TemplateException, IOException {
    }

}
