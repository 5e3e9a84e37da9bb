/*
 * Makes the process starter the participant of a user task. An existing assignee is kept;
 * otherwise a key is built from the start_ values in the workflow context together with rolelev
 * and returned as the sole participant.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import com.google.common.collect.Lists;
import org.activiti.engine.delegate.DelegateTask;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.util.List;

public class StartUserToAssigned extends TaskListenerBase {

	public static final String DESC="[普通任务]-选择发起者为参与者策略";
	public static final String HELP="无参数选择即可生效 ";

	private static final long serialVersionUID = 1L;

	@Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		List<String> ret=Lists.newArrayList();
		// Inside this branch the assignee is null, so setAssignee is true and the built key is
		// always added.
		if (delegateTask.getAssignee()==null) {
			String userId = (String) cxt.get("start_userid");
			String roleId = (String) cxt.get("start_roleid");
			String deptId = (String) cxt.get("start_deptid");
			String orgId = (String) cxt.get("start_orgid");
			String roleCode = (String)cxt.get("start_rolecode");
			// rolelev must be an Integer when present, or the cast fails.
			Integer rolelev = (Integer)cxt.get("rolelev");
			String userkey = WorkFlowUtil.getFwUserAssign(orgId, deptId, roleId, userId, roleCode, rolelev);

			boolean setAssignee=(delegateTask.getAssignee()==null ||
					(delegateTask.getAssignee()!=null && 
					!delegateTask.getAssignee().equals(userkey)));
			if (setAssignee) {
				ret.add(userkey);
			}
		}
		else {
			ret.add(delegateTask.getAssignee());
		}
		return ret;
	}



}
