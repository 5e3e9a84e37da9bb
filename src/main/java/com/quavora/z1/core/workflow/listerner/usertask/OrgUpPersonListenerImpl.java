/*
 * Selects a user task's participants from the parent of the current user's organisation. It asks
 * CoreOrgService for the parent of the context's orgid, then filters users on that parent id plus
 * the configured condition. It fails the task when no parent is found.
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

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 上级机构人员角色的参与者
 */
public class OrgUpPersonListenerImpl extends TaskListenerBase {
	public static final String DESC = "[普通任务]-当前机构的上级机构选取人员角色策略";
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
		// Starts as an empty list, but every path either replaces it with the query result or
		// throws.
		List<String> users = Lists.newArrayList();
		String curOrgId = (String) cxt.get("orgid");
		CoreOrgService orgService = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		String parentOrgId = orgService.getParentOrgId(curOrgId);
		if (StringUtils.isNotBlank(parentOrgId)) {
			// The parent id goes into the fragment as a quoted literal rather than a #{...}
			// placeholder, because the context's orgid still holds the current org. Example:
			// current org X with parent P gives "and orgid='P'" followed by the condition.
			String con = "and orgid='" + parentOrgId + "'";
			con += andCondition(condition);	// 条件没有填写时没有这个字段
			try {
				users = orgService.getUsersEx(con, cxt);
			} catch (SQLException e) {
				throw new ActivitiException("节点[" + delegateTask.getName() + "]查询流程参与者错误:" + e.getMessage());
			}
		} else {
			// A null or blank parent id is an error for this node rather than an empty participant
			// list.
			throw new ActivitiException("节点[" + delegateTask.getName() + "]无法找到上级机构");
		}
		return users;
	}
}
