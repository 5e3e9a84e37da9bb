/*
 * Obtains a user task's participants by running a configured SQL statement through the org
 * service, which receives the workflow context along with the statement; per HELP, each returned
 * row is one participant key.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

import java.util.List;

public class SqlImpl extends TaskListenerBase {

	public static final String DESC="[普通任务]-通过执行sql返回的参与者策略";
	public static final String HELP="sql参数   只能是 select orgid_deptid_roleid_userid from core_user where userid=#{userid} 这类型返回的语句";

	private static final long serialVersionUID = 1L;
	private FixedValue sql;

	public FixedValue getSql() {
		return sql;
	}

	public void setSql(FixedValue sql) {
		this.sql = sql;
	}

	@Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		CoreOrgService service=Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		// Unlike the condition-based strategies, the SQL text is resolved against the task through
		// getValue rather than read as raw expression text.
		String con=(String)this.sql.getValue(delegateTask);
		List<String> assigneds=service.getAssignByExecSql(con,cxt);
		return assigneds;
	}

}
