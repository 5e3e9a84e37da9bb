/*
 * Chooses the candidate users of a user task by walking up the department tree with a configured
 * condition, only on the normal path. getUsers reads "deptid" and "confirm" from the WfContext.
 * When confirm equals the ordinal of ConfirmResult.cfTij, it returns
 * CoreOrgService.getUpDeptRolesUsers for that department and condition text.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import com.google.common.collect.Lists;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

import java.sql.SQLException;
import java.util.List;

public class ConfirmByDepartLeaderListenerCreateSerialImpl extends TaskListenerBase {
	public static final String DESC =  "[普通任务]-组织树逐级选取人员每级都是多人串行策略";
	public static final String HELP = "参数 condition 可以是 sql语句 where 之后的那部分.可以是以下字段 ORGID,USERID,USERNAME,DEPTID,DEPTCODE,ROLEID,ROLECODE,ROLENAME 例如: and orgid='v' and deptid='A' and roleid='c'";

	private static final long serialVersionUID = 1L;

	private FixedValue condition;

	public FixedValue getCondition() {
		return condition;
	}

	/**
	 * setRoleCode is the setter that stores condition.
	 */
	public void setRoleCode(FixedValue condition) {
		this.condition = condition;
	}

	@Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		String deptId = (String) cxt.get("deptid");
		Object confirmobj = cxt.get("confirm");
		Integer confirm  = null;
		if (confirmobj != null)
			confirm = Integer.parseInt((String) confirmobj);
		List<String> users = Lists.newArrayList();
		try {

			// getExpressionText gives the configured text unchanged, and condition must be set
			// before this runs.
			String conditionStr = condition.getExpressionText();
			// Integer unboxing makes this a numeric comparison. A missing or different confirm
			// leaves the empty list.
			if (confirm != null && confirm == WorkFlowConst.ConfirmResult.cfTij.ordinal()) { //正常走向
				users =  service.getUpDeptRolesUsers(deptId, conditionStr,true);
			}
		} catch (SQLException e) {
			// SQL failures become an ActivitiException that names the task.
			throw new ActivitiException("节点[" + delegateTask.getName() + "]查询流程参与者错误:" + e.getMessage());
		}
		return users;
	}

}
