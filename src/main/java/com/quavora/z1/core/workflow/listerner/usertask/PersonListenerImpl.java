/*
 * Finds a user task's participants purely from the configured condition. The fragment that
 * andCondition builds is the whole filter passed to getUsersEx along with the workflow context, so
 * no org or department restriction is added here.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

import java.sql.SQLException;
import java.util.List;

/**
 * 选取机构部门角色的参与者
 */
public class PersonListenerImpl extends TaskListenerBase {
	public static final String DESC = "[普通任务]-选取机构部门角色的参与者策略";
	public static final String HELP = "参数 condition 可以是 sql语句 where 之后的那部分.可以是以下字段 ORGID,USERID,USERNAME,DEPTID,DEPTCODE,ROLEID,ROLECODE,ROLENAME"
			+ " 例如: and orgid='v' and deptid='A' and roleid='c'";
	private static final long serialVersionUID = 1L;
	private FixedValue condition;

	public FixedValue getCondition() {
		return condition;
	}

	public void setCondition(FixedValue condition) {
		this.condition = condition;
	}

	@ Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		List<String> users = null;
		try {
			// Only the configured condition narrows the search; a condition naming orgid, deptid
			// and roleid, as in HELP, selects one role in one department.
			String con = andCondition(condition);
			users = service.getUsersEx(con, cxt);
		} catch (SQLException e) {
			throw new ActivitiException("节点[" + delegateTask.getName() + "]查询流程参与者错误:" + e.getMessage());
		}
		return users;
	}
}
