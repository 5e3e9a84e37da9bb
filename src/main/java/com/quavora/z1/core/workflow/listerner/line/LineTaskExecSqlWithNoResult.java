/*
 * Runs a configured SQL statement when a sequence flow is taken. It passes every execution
 * variable with the statement and ignores any result. doExecutionListener gets SqlExecutor from
 * the application context on each call and reads the statement text from the sql field.
 */
package com.quavora.z1.core.workflow.listerner.line;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;

public class LineTaskExecSqlWithNoResult extends TaskListenerBase {
    private static final long serialVersionUID = 1L;
    public static final String DESC = "[连线]-执行sql来更新数据库的策略 只能执行update语句";
    public static final String HELP = "通过执行sql 只能执行update语句 ";;

    @Override
    public void doExecutionListener(DelegateExecution execution) {
        SqlExecutor sqlExecutor = 	Context.getApplicationContext().getBean(SqlExecutor.class);
        String sqlText = null;
        // When sql is unset, sqlText stays null and execSql receives null as the statement.
        if(sql!=null){
            sqlText = (String) this.sql.getValue(execution);
        }
        sqlExecutor.execSql(sqlText,execution.getVariables());
    }

    private FixedValue sql=null;


    public FixedValue  getSql() {
        return sql;
    }

}
