package com.quavora.z1.core.workflow.listerner.usertask;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

public class ScriptListenerImpl extends TaskListenerBase {

	public static final String DESC="[普通任务]-脚本策略";
	public static final String HELP="参数 script 脚本代码";

	private static final long serialVersionUID = 1L;
	private FixedValue script;

	@Override
	public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {
	}

	public FixedValue getScript() {
		return script;
	}

	public void setScript(FixedValue condition) {
		this.script = condition;
	}




}
