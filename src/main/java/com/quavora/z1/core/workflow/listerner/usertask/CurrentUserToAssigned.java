/*
 * Supplies the current user as the participant of a user task. When the task has no assignee yet,
 * it builds one key from the org, department, role, user, role code and role level held in the
 * workflow context, and returns it as a one-element list; otherwise it returns an empty list.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import com.google.common.collect.Lists;
import org.activiti.engine.delegate.DelegateTask;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.util.List;

/**
 * 选举当前用户
 */
public class CurrentUserToAssigned extends TaskListenerBase {

	public static final String DESC = "[普通任务]-选择当前用户为参与者策略";
	public static final String HELP = "无参数选择即可生效 ";
	private static final long serialVersionUID = 1L;
	@ Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		List<String> ret = Lists.newArrayList();
		if (null == delegateTask.getAssignee()) {// 未指定办理人时才取当前用户
			String userId = (String) cxt.get("userid");
			String roleId = (String) cxt.get("roleid");
			String deptId = (String) cxt.get("deptid");
			String orgId = (String) cxt.get("orgid");
			String roleCode = (String) cxt.get("rolecode");
			// rolelev must be stored as an Integer in the context, or this cast throws
			// ClassCastException.
			Integer rolelev = (Integer) cxt.get("rolelev");
			// The format of the returned key is decided by WorkFlowUtil.getFwUserAssign.
			String userkey = WorkFlowUtil.getFwUserAssign(orgId, deptId, roleId, userId, roleCode, rolelev);
			boolean setAssignee = delegateTask.getAssignee() == null
					|| (null != delegateTask.getAssignee() && !delegateTask.getAssignee().equals(userkey));
			if (setAssignee) {
				ret.add(userkey);
			}
		}
		return ret;
	}
}
