/*
 * Swaps this subclass of Activiti's user task converter into the editor JSON converter so the
 * operations property survives a round trip between designer JSON and BPMN. On import, the
 * property text becomes an extension element on the UserTask. On export, the text of the first
 * such element is written back as the property.
 */
package com.quavora.z1.core.workflow.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.ExtensionElement;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.UserTask;
import org.activiti.editor.language.json.converter.BpmnJsonConverter;
import org.activiti.editor.language.json.converter.UserTaskJsonConverter;
import com.quavora.z1.core.workflow.handler.ExtensionBpmnConstants;
import com.quavora.z1.core.workflow.handler.ExtensionOperation;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户任务 JSON 转换扩展：设计器属性 operations <-> 用户任务扩展元素 operations（由 ExtensionUserTaskParseHandler 解析）
 */
public class ZlUserTaskJsonConverter extends UserTaskJsonConverter {

	/** 在 BpmnJsonConverter 的转换器表（5.22 中为 protected static）中用本类替换用户任务转换器 */
	public static void register() {
		Registrar.register();
	}

	/**
	 * This class subclasses BpmnJsonConverter only to reach its protected static converter maps.
	 * register must run before any conversion for both directions to use the replacement class.
	 */
	private static class Registrar extends BpmnJsonConverter {
		static void register() {
			convertersToJsonMap.put(UserTask.class, ZlUserTaskJsonConverter.class);
			convertersToBpmnMap.put(STENCIL_TASK_USER, ZlUserTaskJsonConverter.class);
		}
	}

	@Override
	protected FlowElement convertJsonToElement(JsonNode elementNode, JsonNode modelNode, Map<String, JsonNode> shapeMap) {
		UserTask task = (UserTask) super.convertJsonToElement(elementNode, modelNode, shapeMap);
		String operations = getPropertyValueAsString(ExtensionBpmnConstants.PROPERTY_OPERATIONS_DEFINITION, elementNode);
		if (StringUtils.isNotEmpty(operations)) {
			// The element carries the editor NAMESPACE with the prefix modeler, so it is written
			// out as a namespaced extension element in the BPMN XML.
			ExtensionOperation op = new ExtensionOperation(ExtensionBpmnConstants.PROPERTY_OPERATIONS_DEFINITION);
			op.setNamespace(NAMESPACE);
			op.setNamespacePrefix("modeler");
			op.setElementText(operations);
			task.addExtensionElement(op);
		}
		return task;
	}

	@Override
	protected void convertElementToJson(ObjectNode propertiesNode, BaseElement baseElement) {
		super.convertElementToJson(propertiesNode, baseElement);
		List<ExtensionElement> operations = baseElement.getExtensionElements().get(ExtensionBpmnConstants.PROPERTY_OPERATIONS_DEFINITION);
		if (operations != null && !operations.isEmpty()) {
			setPropertyValue(ExtensionBpmnConstants.PROPERTY_OPERATIONS_DEFINITION, operations.get(0).getElementText(), propertiesNode);
		}
	}
}
