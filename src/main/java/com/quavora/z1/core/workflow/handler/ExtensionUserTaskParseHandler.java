/*
 * Runs the default user task parsing, then copies the task's operations extension elements onto
 * the parsed activity.
 */
package com.quavora.z1.core.workflow.handler;

import org.activiti.bpmn.model.ExtensionElement;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.impl.bpmn.parser.BpmnParse;
import org.activiti.engine.impl.bpmn.parser.handler.UserTaskParseHandler;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

import java.util.List;

/**
 * 用户任务解析扩展：在默认解析之后，把用户任务的扩展元素 operations（操作定义）放到活动属性 operations 上，供运行时读取
 */
public class ExtensionUserTaskParseHandler extends UserTaskParseHandler {

	@Override
	protected void executeParse(BpmnParse bpmnParse, UserTask userTask) {
		// super must run first because it creates the activity that findActivity looks up by task
		// id. The whole element list is stored, and tasks without the element are left untouched.
		super.executeParse(bpmnParse, userTask);
		List<ExtensionElement> operations = userTask.getExtensionElements().get(ExtensionBpmnConstants.ELEMENT_EXTENSION_OPERATIONS);
		if (operations != null && !operations.isEmpty()) {
			ActivityImpl activity = bpmnParse.getCurrentScope().findActivity(userTask.getId());
			activity.setProperty(ExtensionBpmnConstants.PROPERTY_OPERATIONS_DEFINITION, operations);
		}
	}
}
