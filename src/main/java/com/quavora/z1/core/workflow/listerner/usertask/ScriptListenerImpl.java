/*
 * Resolves a user task's participants by evaluating a configured Groovy script with the task and
 * the workflow context bound as variables.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptListenerImpl extends TaskListenerBase {

	public static final String DESC="[普通任务]-脚本策略";
	public static final String HELP="参数 script 脚本代码";

	private static final long serialVersionUID = 1L;
	private FixedValue script;

	/** 脚本(绑定 task、cxt)返回参与者列表 */
	@Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("task", delegateTask);
		values.put("cxt", cxt);
		try {
			// The script sees the variables task and cxt, and its result object is cast to a list
			// of strings. Any failure, including a result that is not a List, is rethrown as an
			// ActivitiException that keeps the original message and cause.
			return (List<String>) Context.getInstance().scriptEngineService.evalGroovyScript((String) this.script.getValue(delegateTask), values).getObj();
		} catch (Exception e) {
			throw new ActivitiException(e.getMessage(), e);
		}
	}

	public FixedValue getScript() {
		return script;
	}

	public void setScript(FixedValue script) {
		this.script = script;
	}




}
