/*
 * Adds "copy" identity links to the process instance for the users a task is copied to. getUsers
 * finds candidates in the current organisation, filtered by the condition field. doTaskListener
 * either links the users named in the context's "__copyto" entry, after checking that each is a
 * candidate, or links every candidate. It then clears "__copyto".
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import com.alibaba.fastjson.JSONArray;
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
import java.util.Collection;
import java.util.List;

public class CopyToListernerImpl extends TaskListenerBase {

	public static final String DESC ="[普通任务]-取本机构的抄送策略";
	public static final String HELP ="参数 condition 可以是 sql语句 where 之后的那部分.可以是以下字段 ORGID,USERID,USERNAME,DEPTID,DEPTCODE,ROLEID,ROLECODE,ROLENAME 例如: and orgid='v' and deptid='A' and roleid='c'";
	private static final long serialVersionUID = 1L;
	private FixedValue condition;

	public FixedValue getCondition() {
		return condition;
	}

	public void setCondition(FixedValue condition) {
		this.condition = condition;
	}

	@Override
	public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		List<String> users = null;
		users = getUsers(delegateTask, cxt);
		Object copyToAssigneeObj = cxt.get("__copyto");
		List<String> copyToAssignees = Lists.newArrayList();
		// __copyto may be a single user id String or a JSONArray of ids. Any other type counts as
		// no users chosen.
		if (copyToAssigneeObj instanceof String) {
			copyToAssignees.add((String) cxt.get("__copyto"));
		} else if (copyToAssigneeObj instanceof JSONArray) {
			copyToAssignees.addAll((Collection<? extends String>) copyToAssigneeObj);
		}
		// When "__startprocess" is present, chosen users are ignored and every candidate is
		// linked. For example, with candidates [u1,u2], a __copyto of "u3" throws, while "u2"
		// links only u2.
		if (copyToAssignees.size() > 0 && !cxt.containsKey("__startprocess") ) {
			// 有设置抄送人员
			for (String userid : copyToAssignees) {
				if (users.indexOf(userid) == -1) {
					throw new ActivitiException("抄送的用户不在流程指定的范围内");
				}
			}
			for (String u : copyToAssignees) delegateTask.getExecution().getEngineServices().getRuntimeService().addUserIdentityLink(delegateTask.getProcessInstanceId(), u, "copy");
		}else {
			// With no chosen users and no candidates, the listener throws instead of linking
			// anyone.
			if( users.size() > 0 ){
				for (String u : users) delegateTask.getExecution().getEngineServices().getRuntimeService().addUserIdentityLink(delegateTask.getProcessInstanceId(), u, "copy");
			}
			else
				throw new ActivitiException("节点[" + delegateTask.getName() + "]无法找到对应的抄送的用户");
		}
		// When "__startprocess" is present, "__copyto" is kept in the context.
		if(!cxt.containsKey("__startprocess"))
		{
			cxt.remove("__copyto");
		}
	}

	@Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		List<String> users = Lists.newArrayList();
		try {
			// The query always restricts users to the organisation given by #{orgid}, with
			// andCondition(condition) appended. cxt is passed with the text.
			String con = " and orgid=#{orgid}"+andCondition(condition);
			users = service.getUsersEx(con, cxt);
		} catch (SQLException e) {
			throw new ActivitiException("节点[" + delegateTask.getName() + "]查询流程抄送者错误:" + e.getMessage());
		}
		return users;
	}
}
