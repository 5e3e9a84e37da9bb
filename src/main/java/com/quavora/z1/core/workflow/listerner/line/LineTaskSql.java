/*
 * Decides whether a sequence flow should be taken. It runs a configured SQL query and stores a
 * boolean in the execution-local variable "result".
 */
package com.quavora.z1.core.workflow.listerner.line;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;

public class LineTaskSql extends TaskListenerBase {

    private static final long serialVersionUID = 1L;
    public static final String DESC ="[连线]-通过sql决定是否走这连线策略";
    public static final String HELP = "通过执行sql确定是否走这条线";;

    @Override
    public void doExecutionListener(DelegateExecution execution) {
        SqlExecutor sqlExecutor = 	Context.getApplicationContext().getBean(SqlExecutor.class);
        String sqlText = (String) this.sql.getValue(execution);
        Integer ret = sqlExecutor.selectOne(sqlText,Integer.class);
        // The query must return a single value readable as Integer. For example, a count of 3
        // gives true, while 0 or no row (null) gives false.
        execution.setVariableLocal("result",ret!=null && ret !=0);
    }

    private FixedValue sql;

    public FixedValue  getSql() {
        return sql;
    }

    public void setSql(FixedValue sql) {
        this.sql = sql;
    }
}
