/*
 * A FreeMarker directive that reads a configuration value by the id key, scoped to orgid when that
 * attribute is non-blank, and compares it with the value attribute to choose what to write. The
 * attribute strings are read first, then one config lookup is made, then one of four branches runs
 * depending on which of value, trueContent and falseContent were given. Whenever trueContent or
 * falseContent is present, the nested body is rendered after that text whether or not the
 * comparison matched. Without them, the body is rendered only on a match.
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
 * 配置项权限控制标签
 *
 */
public class ConfigAuthDirective implements TemplateDirectiveModel {


    @SuppressWarnings("rawtypes")
    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        /**
         * <@kdy.config id="sa_main_version" value="1" trueContent="true" falseContent="false"></@kdy.config>
         */
        TemplateModel idModel = (TemplateModel) params.get("id");
        // Parameter names are matched exactly, so the organization attribute must be spelled in
        // lower case as orgid.
        TemplateModel orgIdModel = (TemplateModel) params.get("orgid");
        TemplateModel valueModel = (TemplateModel) params.get("value");
        TemplateModel trueContentModel = (TemplateModel) params.get("trueContent");
        TemplateModel falseContentModel = (TemplateModel) params.get("falseContent");


        // The id check runs before anything is written, so a tag without id produces no partial
        // output.
        if (idModel == null) {
            throw new RuntimeException("参数[id]不允许为空");

        }
        String orgId = null;
        String value = null;
        String trueContent = null;
        String falseContent = null;
        // Each attribute is cast to a scalar, so attributes must be passed as strings; a numeric
        // or boolean literal fails here.
        String key = ((TemplateScalarModel) idModel).getAsString();
        if(orgIdModel != null){
            orgId = ((TemplateScalarModel) orgIdModel).getAsString();
        }
        if (valueModel != null) {
            value = ((TemplateScalarModel) valueModel).getAsString();
        }
        if (trueContentModel != null) {
            trueContent = ((TemplateScalarModel) trueContentModel).getAsString();
        }
        if (falseContentModel != null) {
            falseContent = ((TemplateScalarModel) falseContentModel).getAsString();
        }
        String configAuthPersiom ;
        // A blank orgid such as "" or " " falls back to the lookup by key alone.
        if(StringUtils.isNotBlank(orgId))
            configAuthPersiom = Context.getInstance().config.getConfig(orgId,key);
        else
            configAuthPersiom = Context.getInstance().config.getConfig(key);
        Writer write = env.getOut();
        // Worked case: config "1", value="1", trueContent="a", falseContent="b" writes "a" and
        // then the body. Config "0" writes "b" and then the body. The comparison ignores case, and
        // a null config never matches because equalsIgnoreCase(null) is false.
        if (value != null && trueContent != null) {
            //如果value和trueContent同时存在，则true的情况展现trueContent的内容，false的情况展现falseContent的内容（有falseContent时）
            if (value.equalsIgnoreCase(configAuthPersiom)) {
                write.write(trueContent);
                if (body != null) body.render(write);
            }else{
                if (falseContent != null) write.write(falseContent);
                if (body != null) body.render(write);
            }
        } else if (value != null && falseContent != null) {
            //校验value和falseContent的内容，如果校验为失败的情况下，展现falseContent的内容
            if (!value.equalsIgnoreCase(configAuthPersiom)) {
                // This branch is reached only when trueContent is absent. A mismatch writes
                // falseContent before the body, and a match writes the body alone.
                write.write(falseContent);
                if (body != null) body.render(write);
            }else{
                if (body != null) body.render(write);
            }

        } else if(value != null) {
            //只校验value，匹配的情况下展现标签内的内容
            if (value.equalsIgnoreCase(configAuthPersiom)){
                // If the values differ, nothing at all is written, including the body.
                if (body != null) body.render(write);
            }
        }else{
            //如果用户没有传value，配置值为1表示启用配置
            String opvalue = "1";
            // With no value given, only an exact, case-sensitive "1" enables the body. A null
            // config, "true" or " 1" all leave the output empty.
            if (configAuthPersiom != null &&  opvalue.equals(configAuthPersiom)) {
                if (body != null) body.render(write);
            }
           }
    }
}
