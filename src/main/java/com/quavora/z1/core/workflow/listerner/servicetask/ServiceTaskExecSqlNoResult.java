/*
 * Executes an update-style SQL statement from an automatic service task and discards any result.
 * The statement text from the sql field loses the quotes around its #{...} placeholders. It then
 * goes to CoreOrgService.execSqlNoResult with the WfContext read from the "cxt" variable as its
 * parameters.
 */
package com.quavora.z1.core.workflow.listerner.servicetask;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

public class ServiceTaskExecSqlNoResult extends TaskListenerBase {
    private static final long serialVersionUID = 1L;
    public static final String DESC = "[自动任务]-通过sql执行用于更新数据库状态策略";
    public static final String HELP = "通过sql执行用于更新数据库";;

    @Override
    public void doJavaDelegate(DelegateExecution execution) {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String con = (String) sql.getValue(execution);
        @SuppressWarnings("unchecked")
        WfContext<String, Object> cxt = (WfContext<String, Object>) execution.getVariable("cxt", WfContext.class);
        // Removes a quote before each #{ and after each }, so "where id='#{orderid}'" becomes
        // "where id=#{orderid}". Any }' in the text loses its quote, not only the closing quote of
        // a placeholder.
        con  = con.replaceAll("'#\\{","#\\{").replaceAll("\\}'","\\}");
        service.execSqlNoResult(con, cxt);
    }

    private FixedValue sql;

    public FixedValue getSql() {
        return sql;
    }

    public void setSql(FixedValue sql) {
        this.sql = sql;
    }

}
