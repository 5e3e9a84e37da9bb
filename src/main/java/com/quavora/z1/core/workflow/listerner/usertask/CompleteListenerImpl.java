/*
 * Assigns a user task to the current user, taken from the workflow context, when the task has no
 * assignee yet.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import com.google.common.collect.Lists;
import org.activiti.engine.delegate.DelegateTask;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

import java.util.List;

public class CompleteListenerImpl extends TaskListenerBase {

	public static final String DESC = "[普通任务]-节点完成并把当前用户设置为参与者策略";
	public static final String HELP = "无参数,选着即可生效";
	private static final long serialVersionUID = 1L;

	@Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		List<String> users = Lists.newArrayList();
		if (delegateTask.getAssignee() == null) {
			String userId = (String) cxt.get("userid");
			String roleId = (String) cxt.get("roleid");
			String deptId = (String) cxt.get("deptid");
			String orgId = (String) cxt.get("orgid");
			// The assignee key joins orgid, deptid, roleid and userid with underscores, for
			// example O1_D3_R2_U9. A missing entry appears as the text null.
			String userkey = orgId + "_" + deptId + "_" + roleId + "_" + userId;
			boolean setAssignee = delegateTask.getAssignee() == null
					|| (delegateTask.getAssignee() != null && !delegateTask.getAssignee().equals(userkey));
			if (setAssignee) {
				delegateTask.setAssignee(userkey);
			}
		}
		// Always returns an empty list; the only effect is the assignee set on the task.
		return users;
	}
}
