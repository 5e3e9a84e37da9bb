/*
 * Deprecated task listener that only carries a condition value through its getter and setter, and
 * overrides none of the TaskListenerBase callbacks.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;

@ Deprecated
public class ForkTaskSumListenerImpl extends TaskListenerBase {

	private static final long serialVersionUID = 1L;

	private FixedValue condition; // 流程条件

	public FixedValue getCondition() {
		return condition;
	}

	public void setCondition(FixedValue condition) {
		this.condition = condition;
	}

	public void deleteRepeatJoinTask(String processInstanceId) {
	}
}
