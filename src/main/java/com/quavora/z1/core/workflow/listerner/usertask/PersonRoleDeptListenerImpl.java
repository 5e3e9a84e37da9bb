/*
 * Returns a fixed participant list read from the configured condition text, with no query. The
 * text between the first "(" and the first ")" is stripped of single quotes and split on commas.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

import java.util.Arrays;
import java.util.List;

/**
 * 选取指定人的角色部门的参与者，从条件括号内取出逗号分隔的参与者
 */
public class PersonRoleDeptListenerImpl extends TaskListenerBase {
	public static final String DESC = "[普通任务]-选取指定的人的角色部门的";
	public static final String HELP = "参数 condition 可以是 sql语句 where 之后的那部分.必须是用户部门角色人的ID用_拼接起来类似 ORGID+'_' +DEPTID+ '_' + ROLEID + '_' +USERID"
			;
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
		List<String> users;
		// Example: "x in ('A_B_C_D','E_F_G_H')" yields [A_B_C_D, E_F_G_H]; spaces after commas are
		// kept, since nothing is trimmed.
		String con = condition.getExpressionText();
		int startindex = con.indexOf("(");
		int endindex = con.indexOf(")");
		// Arrays.asList returns a fixed-size list, so callers cannot add to it or remove from it.
		users = Arrays.asList(con.substring(startindex + 1, endindex).replaceAll("'", "").split(","));
		return users;
	}
}
