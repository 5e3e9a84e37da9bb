/*
 * Quartz job that runs a stored Groovy script and exposes every job data entry as a script
 * variable. Parsed scripts are cached for the whole process by the MD5 of their text, so plans
 * with identical scripts are compiled only once.
 */
package com.quavora.z1.core.plan.base;

import com.quavora.z1.core.util.UtilServiceImpl;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.quartz.JobExecutionContext;

public class GroovyScriptJob extends JobBase {
    private String script;
    //保存本job
    private GroovyScriptJob self;
    /**
     * Shared by all instances and threads, which is why it is a concurrent map.
     */
    private static Map<String, Script> scriptCache = new ConcurrentHashMap<>();

    /**
     * 重载exec方法
     *
     */
    @Override
    public void exec(JobExecutionContext context) {
        // The script text comes from the job object stored under "self", not from this instance's
        // own field.
        self = (GroovyScriptJob) context.getJobDetail().getJobDataMap().get("self");
        Map<String, Object> variables = context.getJobDetail().getJobDataMap();

        Script shell = null;
        //绑定脚本变量
        Binding binding = new Binding();
        binding.getVariables().putAll(variables);

        String scriptMd5Code = UtilServiceImpl.md5(self.getScript());
        // Two concurrent first runs may both parse the script; the later put just replaces an
        // equivalent entry.
        if (scriptCache.containsKey(scriptMd5Code)) {
            shell = scriptCache.get(scriptMd5Code);
        } else {
            shell = new GroovyShell().parse(self.getScript());
            scriptCache.put(scriptMd5Code, shell);
        }
        // 缓存的是编译结果, 每次运行新建脚本实例, 同时运行的计划不共用绑定变量
        shell = InvokerHelper.createScript(shell.getClass(), binding);
        shell.run();
        binding.getVariables().clear();
        binding = null;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
