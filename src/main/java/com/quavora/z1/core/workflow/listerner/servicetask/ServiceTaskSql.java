/*
 * Picks assignees for an automatic service task by running a configured SQL query and storing its
 * grouped results as process variables. Placeholders that name execution variables become named
 * parameters. The query then runs through CoreOrgService.getVaAssignByExecSql, and each key of the
 * returned Multimap becomes a variable.
 */
package com.quavora.z1.core.workflow.listerner.servicetask;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;

public class ServiceTaskSql extends TaskListenerBase {

    private static final long serialVersionUID = 1L;
    public static final String DESC = "[自动任务]-通过sql选择会签人员的策略";
    public static final String HELP = "通过sql选择会签人员的策略";;

    @Override
    public void doJavaDelegate(DelegateExecution execution) {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String sqlText = (String) sql.getValue(execution);
        // Only placeholders that match an existing variable name are rewritten. Both '#{orderid}'
        // and #{orderid} become :orderid, while #{other} with no such variable stays as written.
        for(String key : execution.getVariables().keySet()){
            String varname = "#{"+key+"}";
            if(sqlText.contains(varname)){
                sqlText = sqlText.replace("'"+varname+"'", varname).replace(varname, ":"+key);  // 变量值作为参数绑定
            }
        }
        Multimap<String, String> assigneds = service.getVaAssignByExecSql(sqlText, execution.getVariables());
        for(String variableName : assigneds.keySet()){
            // Copies each key's values into a new ArrayList and overwrites any variable of the
            // same name.
            execution.setVariable(variableName, Lists.newArrayList(assigneds.get(variableName)));  // 能序列化保存的列表
        }
    }

    private FixedValue sql;

    public FixedValue getSql() {
        return sql;
    }

    public void setSql(FixedValue sql) {
        this.sql = sql;
    }

}
