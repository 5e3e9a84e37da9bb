/*
 * Takes the participants chosen at approval time from the users entry of the workflow context,
 * accepting either a JSON array or a string array. The entry is then removed so that it is
 * consumed only once.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

import java.util.List;

public class UserDefListenerImpl extends TaskListenerBase {
	private static final long serialVersionUID = 1L;

	@Override
	public List<String> getUsers(DelegateTask delegateTask,WfContext<String, Object> cxt) {
		List<String>ret=Lists.newArrayList();
		// A task without an id yields an empty list before users is checked.
		if (StringUtils.isEmpty(delegateTask.getId()) ) {
			return ret;
		}
		if ( !cxt.containsKey("users") || (cxt.containsKey("users") && cxt.get("users")==null ) ) {
			throw new ActivitiException("用户自定义选人策略未找到自定义用户参数["+"users"+"] .审核流程时候选择审核用户");
		}
		Object usersObj=cxt.get("users");
		if (usersObj instanceof JSONArray) {
			JSONArray userArray=(JSONArray)usersObj;
			for (int i=0;i<userArray.size();i++) {
				ret.add(userArray.getString(i));
			}
		}else if (usersObj instanceof String[]) {
			String[] us=(String[])usersObj;
			for (int i=0;i<us.length;i++) {
				ret.add(us[i]);
			}
		}else {
			throw new ActivitiException("用户自定义选人策略用户参数["+"users"+"]不是String[]类型");
		}
		if(cxt.containsKey("users")) {
			// The trimmed context is written back as the task variable cxt, so later steps no
			// longer see the selection.
			cxt.remove("users");
			delegateTask.setVariable("cxt",cxt);
		}
		return ret;
	}
}
