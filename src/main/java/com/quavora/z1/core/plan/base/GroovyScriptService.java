/*
 * Spring service that evaluates a Groovy script with the given variables through the shared
 * context's script engine. It runs inside a transaction that rolls back on any exception, checked
 * ones included.
 */
package com.quavora.z1.core.plan.base;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 脚本服务
 */
@Service
public class GroovyScriptService {

    /**
     * 执行groovy脚本
     * @param script
     * @param variables
     */
    @Transactional(rollbackFor = Exception.class)
    public RetVo exec(String script, Map<String, Object> variables) throws Exception {
        return Context.getInstance().scriptEngineService.evalGroovyScript(script,variables);
    }
}
