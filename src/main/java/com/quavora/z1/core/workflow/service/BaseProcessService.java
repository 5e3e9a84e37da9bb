/*
 * Declares the contract for process work on an Activiti engine: access to engine services, lookups
 * of definitions, instances, executions and tasks, model and deployment management, task
 * completion, comments, identity links and diagram images. Most lookups take ids as plain strings
 * and return engine types directly. Administrative operations report through RetVo. No behaviour
 * is defined here, so what happens for unknown ids depends on the implementation. Methods that
 * declare Exception pass engine and parsing failures on to the caller.
 */
package com.quavora.z1.core.workflow.service;

import org.activiti.bpmn.model.FlowNode;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.delegate.ActivityBehavior;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskInfo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.workflow.entity.DeploymentVo;
import com.quavora.z1.core.workflow.entity.Workflowlog;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 流程引擎基础服务（模型、部署、流程实例、任务、审批意见、流程图），实现见 BaseProcessServiceImpl
 */
public interface BaseProcessService {

	/**
	 * Returns the internal configuration class rather than the public ProcessEngineConfiguration.
	 * The four service getters below expose the standard engine APIs.
	 */
	ProcessEngineConfigurationImpl getProcessEngineConfiguration();

	RepositoryService getRepositoryService();

	RuntimeService getRuntimeService();

	TaskService getTaskService();

	HistoryService getHistoryService();

	ProcessDefinition findLatestProcessDefinitionByPrcDefKey(String processDefinitionKey);

	ProcessDefinition findProcessDefinitionByPrcDefId(String processDefinitionId);

	/**
	 * Unlike the two lookups above, this one returns the engine's persistence entity, which
	 * exposes the parsed activity model used by the ActivityImpl methods below.
	 */
	ProcessDefinitionEntity findProcessDefinitionEntityByProcDefId(String processDefinitionId);

	ProcessInstance findProcessInstanceByProcInst(String processInstanceId);

	Execution findExecutionByProcInst(String processInstanceId);

	Execution findExecutionById(String executionId);

	List<Task> findTaskByProcInstId(String processInstanceId);

	Task findTaskByExecutionId(String executionId);

	/**
	 * These methods take ActivityImpl and return ActivityBehavior. Both are classes from the
	 * engine's impl packages, not from its public API.
	 */
	ActivityBehavior findTaskDefinitionByActivityImpl(ActivityImpl activityImpl);

	List<HistoricIdentityLink> getHistoricIdentityLinksForTask(String taskId);

	List<HistoricIdentityLink> getHistoricIdentityLinksForProc(String processInstanceId);

	String getIdentityLinksForTask(String taskId);

	List<String> getIdentityLinkListForTask(String taskId);

	List<HistoricTaskInstance> getHistoricInstance(String processInstanceId);

	List<String> getAllAssignes(String processInstanceId);

	TaskEntity findTaskById(String taskId) throws Exception;

	/**
	 * Returns flow nodes keyed by String and declares Exception, so callers must handle checked
	 * failures.
	 */
	Map<String, FlowNode> findNextTask(String taskId) throws Exception;

	ActivityBehavior beforeTaskDefinition(ActivityImpl activityImpl, String activityId, String elString);

	List<String> getNextTaskAssigees(String processInstanceId, Map<String, Object> variables) throws Exception;

	ActivityBehavior nextTaskDefinition(ActivityImpl activityImpl, String activityId, Map<String, Object> variables);

	PvmActivity findPvmActivity(ActivityImpl activityImpl, String transitions);

	ActivityBehavior findTaskDefinition(String processDefinitionId);

	void addTaskComment(String taskId, String processInstanceId, String comment);

	void updateTaskComment(String taskId, String processInstanceId, String comment);

	void claimTask(String taskId, String operator);

	/**
	 * The model administration methods report through RetVo and declare no checked exception. The
	 * exceptions are depolyModel, copyTo and copyTomodel, which declare Exception.
	 */
	RetVo addModel(ModelEntity model);

	RetVo deleteModel(List<String> modelIds);

	RetVo depolyModel(String modelId) throws Exception;

	void depolyBpmnFile(File file);

	/**
	 * limit and page are boxed Integers and isall is a Boolean, so null is a legal argument; the
	 * implementation decides what it means.
	 */
	List<Model> modelList(String dwid, Integer limit, Integer page, Map<String, Object> params, Boolean isall);

	int modelListTotalCount(String dwid, String nameLike);

	List<DeploymentVo> deploymentList(String dwid);

	String startProcess(String processDefinitionKey, String businessKey, Map<String, Object> variables);

	/**
	 * The short overload takes only the definition key, with no business key and no variables.
	 */
	String startProcess(String processDefinitionKey);

	/**
	 * The completion overloads share three boxed Boolean flags, so null can be passed.
	 * completeTaskBytask also takes isForceComplete and works from a Task object instead of an
	 * instance id.
	 */
	String completeTaskByprocessInstanceId(String processInstanceId, Boolean goFirst, Boolean getBack, Boolean goPrv) throws Exception;

	String completeTaskByprocessInstanceId(String processInstanceId, Map<String, Object> variables, Boolean goFirst, Boolean getBack, Boolean goPrv) throws Exception;

	String completeTaskBytask(Task task, Map<String, Object> variables, Boolean isGoFirst, Boolean isGetBack, Boolean goPrv, Boolean isForceComplete) throws Exception;

	Workflowlog parserComment(Comment comment, HistoricActivityInstance task) throws UnsupportedEncodingException;

	List<String> getAssigeeIdsByTaskId(String taskId);

	String getAssigeeNamesByTaskId(String taskId);

	String getWfUserName(String wfUserIds);

	String getWfUserName(String strWfUserIds, List<String> copyToWfUserIds);

	String getCommenStr(TaskInfo task, Map<String, Object> variables);

	long getModelCountByKey(String key);

	RetVo findPersionTasks(String userId);

	RetVo findGroupTasks(String groupId);

	RetVo depolyList();

	RetVo exportModel(String modelId);

	RetVo importModel(String modelId, InputStream in);

	void copyTo(String srcModelIds, String desDwId) throws Exception;

	void copyTomodel(String desModelId, String desDwId, Boolean overWrite) throws Exception;

	RetVo claimBytaskId(String taskId, String userId);

	Object getVariable(String taskId, String key);

	/**
	 * Both methods return an open stream, which the caller should close.
	 */
	InputStream generateProcessImage(String processInstanceId) throws Exception;

	InputStream generateProcessImageByProcessMenuId(String menuId) throws Exception;

	RetVo backProcess(String taskId, String activityId, Map<String, Object> variables);

	void setVariable(String taskId, Map<String, Object> variables);

	List<Comment> getProcessComments(String processInstanceId);

	/**
	 * setTaskComments and setTaskCommentByTaskId differ only in whether the process instance id is
	 * passed explicitly.
	 */
	void setTaskComments(String processInstanceId, String taskId, String commet);

	void setTaskCommentByTaskId(String taskId, String commet);

	void setYEWZT(String processInstanceId, String fieldName, String value);

	void deleteProcessInstanceByProcessInstanceId(String processInstanceId, String deleteReason);

	List<HistoricActivityInstance> getWorkLogByProcessInstanceId(String processInstanceId);

	List<Task> runingList(String dwid);

	List<Map<String, String>> getTaskFormDatas(String taskId);

	RetVo modifyModel(Model model);

	Map<String, String> getWorkFlowDatas(String processInstanceId);

	RetVo agentTask(String taskId, List<String> userIds);

	RetVo deleteTaskByProcessInstanceId(List<String> processInstanceIds, String reason);

	RetVo forceCompleteProcessById(String taskId);

	int findUserInPro(String userid);

	Model findModelById(String modelId);

	/**
	 * Takes the attachment's type, name, description and url as separate strings, along with the
	 * task and process instance ids.
	 */
	void addAttechment(String attachmentType, String taskId, String processInstanceId, String attachmentName, String attachmentDescription, String url);
}
