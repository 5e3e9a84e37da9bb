/*
 * Lets the current user take back a workflow step they already submitted. execute picks one of two
 * paths. If the user is among the current task's assignees and the current execution is
 * concurrent, it finds the user's own finished task in a concurrent child execution and reopens it
 * in place. Otherwise initDestTask checks that the previous activity instance is the user's and
 * still untouched, and signBackExecute re-runs that destination activity. On that path the context
 * is marked through SignGetBackCmdCallback. The destHActivityInstance field is set by the
 * constructor, may be replaced by initDestTask, and is read later by the callback and the cleanup.
 */
package com.quavora.z1.core.workflow.command;

import com.google.common.collect.Lists;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.HistoricActivityInstanceQueryImpl;
import org.activiti.engine.impl.HistoricTaskInstanceQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.HistoricActivityInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.SuspensionState;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.Task;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.util.WorkFlowConst;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SignGetBackCmd extends JumpCmd {
	
    /**
     * Marks the workflow context as a get-back, passes on the assignees of destHActivityInstance
     * when there are any, and drops __assignee and __singAssignee from it. The field is read when
     * call runs, so it sees whatever initDestTask last assigned.
     */
    public class SignGetBackCmdCallback implements JmpCallback {

       @Override
    	public void call(WfContext<String, Object> cxt) {
    		cxt.put("__isGetBack", "1");
    		String assigneds = getCmd().getAssigneesByActInst(destHActivityInstance);
    		if (StringUtils.isNotBlank(assigneds)) {
    			cxt.put("__getBackAssigned", assigneds);
    		}
    		cxt.remove("__assignee");
    		cxt.remove("__singAssignee");
    	}
    	
    }

    /**
     * On the non-co-sign path, initDestTask overwrites destHActivityInstance before it is used.
     */
    public SignGetBackCmd(Task currentTask, Map<String, Object> variables, HistoricActivityInstanceEntity destHActivityInstance) {
        super(currentTask, variables);
        this.destHActivityInstance = destHActivityInstance;
    }
    
    /**
     * Returns null when no task matches. If several historic tasks match, the last one in the
     * query result wins.
     */
    private HistoricTaskInstanceEntity getSignTask(final CommandContext commandContext) {
    	final String assigned = WorkFlowUtil.getUserAssign();
		List<ExecutionEntity> executionEntitys = commandContext.getExecutionEntityManager().
				findChildExecutionsByProcessInstanceId(currentExecutionEntity.getProcessInstanceId());
		List<String> signExcution = Lists.newArrayList();
		for (ExecutionEntity e : executionEntitys) {
			// Only concurrent child executions count as co-sign branches.
			if (e.isConcurrent()) {
				signExcution.add(e.getId());
			}
		}
		HistoricTaskInstanceEntity destTask = null;
		HistoricTaskInstanceQueryImpl query= new HistoricTaskInstanceQueryImpl();
        query.processInstanceId(currentExecutionEntity.getProcessInstanceId());
		List<HistoricTaskInstance> htaskInst =  commandContext.getHistoricTaskInstanceEntityManager().
				findHistoricTaskInstancesByQueryCriteria(query);
    	for (HistoricTaskInstance inst : htaskInst) {
    		if (signExcution.contains(inst.getExecutionId()) && assigned.equals(inst.getAssignee())) {
    			destTask = (HistoricTaskInstanceEntity)inst;
    		}
    	}
    	return destTask;
    	
    }
	/**
	 * Throws an ActivitiException on every rejected case. Whether the current task has a single
	 * assignee decides which checks apply.
	 */
	private void initDestTask(final CommandContext commandContext) {
		String assigned = WorkFlowUtil.getUserAssign();
		if (currentTask == null) {
			throw new ActivitiException("无法获取当前节点,无法取回");
		}
		String prvActInstId = WorkFlowUtil.getPrvActInst(commandContext, currentTask, assigned);
		if (prvActInstId == null) {
			throw new ActivitiException("无法获取上一个节点,无法取回");
		}
		// With no single assignee, the user must not be one of the task's candidate assignees.
		if (currentTask.getAssignee() == null) {
			List<String> assignees = processService.getAssigeeIdsByTaskId(currentTask.getId());
			if (assignees.contains(assigned)) {
				throw new ActivitiException("无法取回待自己处理的流程节点");
			}
			destHActivityInstance = getActInst(prvActInstId);
			// The previous activity instance must have been handled by the current user.
			if (!destHActivityInstance.getAssignee().equals(assigned)) {
				throw new ActivitiException("无法取回不是自己提交的流程或者该流程已经被审核");
			} 
		} else {
			if (currentTask.getAssignee() != null && currentTask.getAssignee().equals(assigned)) {
				throw new ActivitiException("无法取回待自己处理的流程节点");
			}
			destHActivityInstance = getActInst(prvActInstId);
			if (!destHActivityInstance.getAssignee().equals(assigned)) {
				throw new ActivitiException("无法取回不是自己提交的流程或者该流程已经被审核");
			} 
			// In a concurrent branch, one completed instance is enough to block the take-back. For
			// example, with three co-signers where one has approved, nrOfCompletedInstances is 1
			// and the call throws.
			if (currentExecutionEntity.isConcurrent()) {
				Integer  completeCounter = (Integer) currentExecutionEntity.getVariable("nrOfCompletedInstances");
				if (completeCounter > 0) {
					throw new ActivitiException("无法取回已经被审核的流程");
				}
			}
		}
	}

    
    @Override
    public ExecutionEntity execute(CommandContext commandContext) {
    	// Runs before any use of currentTask or currentExecutionEntity below.
    	super.execute(commandContext);
    	String assigned = WorkFlowUtil.getUserAssign();
    	List<String> wfusers = WorkFlowUtil.getAssignedsByTaskId(currentTask.getId());
    	// This is the co-sign path: the user is one of the current task's assignees, so their own
    	// parallel task is reopened instead of jumping back.
    	if (wfusers.contains(assigned) && currentExecutionEntity.isConcurrent()) {
    		//如果是会签的待办人取回
    		HistoricTaskInstanceEntity destTask = getSignTask(commandContext);
    		if (destTask == null) {
    			throw new ActivitiException("无法取回不是自己提交的流程或者该流程已经被审核");
    		}
    		// A null end time means the user's task is still open, so there is nothing to take
    		// back.
    		if (destTask.getEndTime() == null) {
    			//有待自己处理的任务
    			throw new ActivitiException("无法取回自己待处理的流程");
    		}
    		singGetBackExecute(commandContext, destTask);
    		return null;
    	}
    	// initDestTask must run before signBackExecute, because the callback and
    	// deleteHistoricTask read the destHActivityInstance that it sets.
    	initDestTask(commandContext);
    	initActivity();
    	signBackExecute(commandContext, currentExecutionEntity);
    	return null;
    }
    
    
	private void singGetBackExecute(final CommandContext commandContext, HistoricTaskInstanceEntity destTask) {
		check();
		TaskEntity task = new TaskEntity();
		// The runtime task reuses the historic task's id, so the reopened task and its history row
		// refer to the same id.
		task.setId(destTask.getId());
		task.setAssignee(destTask.getAssignee());
		task.setCreateTime(destTask.getCreateTime());
		task.setSuspensionState(SuspensionState.ACTIVE.getStateCode());
		task.setRevision(1);
		task.setExecutionId(destTask.getExecutionId());
		task.setProcessInstanceId(destTask.getProcessInstanceId());
		task.setProcessDefinitionId(destTask.getProcessDefinitionId());
		task.setName(destTask.getName());
		task.setTaskDefinitionKey(destTask.getTaskDefinitionKey());
		commandContext.getTaskEntityManager().insert(task);
		// Clearing the end time, due date and delete reason makes the history show the task as
		// unfinished again.
		destTask.setEndTime(null);
		destTask.setDueDate(null);
		destTask.setDeleteReason(null);
		getDbSqlSession().update(destTask);
		//将节点重新设置为未完成
		HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();
        // Sorting by end time descending, then keeping only entries for this task id, makes get(0)
        // the most recently ended activity instance of this task.
        acquery.processInstanceId(destTask.getProcessInstanceId()).activityId(destTask.getTaskDefinitionKey()).orderByHistoricActivityInstanceEndTime().desc();
		List<HistoricActivityInstance> historicActivityInstanceEntitys = commandContext.getHistoricActivityInstanceEntityManager()
				.findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));
		historicActivityInstanceEntitys.removeIf(a -> !destTask.getId().equals(a.getTaskId()));
		HistoricActivityInstanceEntity historicActivityInstanceEntity = (HistoricActivityInstanceEntity) historicActivityInstanceEntitys
				.get(0);
		historicActivityInstanceEntity.setEndTime(null);
		historicActivityInstanceEntity.setDurationInMillis(0l);
		getDbSqlSession().update(historicActivityInstanceEntity);
		// 重置 flow execution 的状态
		ExecutionEntity executionEntity = commandContext.getExecutionEntityManager()
				.findExecutionById(task.getExecutionId());
		// The execution is set inactive and its cached state is updated before it is saved.
		executionEntity.setActive(false);
		executionEntity.setCachedEntityState(7);
		getDbSqlSession().update(executionEntity);
		// 修改flow execution里面的完成变量数量
		Integer completeCounter = (Integer) executionEntity.getVariable("nrOfCompletedInstances");
		executionEntity.setVariable("nrOfCompletedInstances", --completeCounter);
		// Records the reopening on the task as a cfTuih comment.
		updateComment(task, executionEntity, WorkFlowConst.ConfirmResult.cfTuih, null);


	}

	/**
	 * Rejects the take-back when the user is the current task's assignee.
	 */
	void check() {
    	String assigned = WorkFlowUtil.getUserAssign();
		if (assigned.equals(currentTask.getAssignee())) {
			throw new ActivitiException("无法取回待自己处理的流程节点");
		}
	}
    
    private ExecutionEntity signBackExecute(CommandContext commandContext, ExecutionEntity currentExecutionEntity) {
    	
    	// Leaving a multi-instance activity first verifies ownership and completion, then destroys
    	// and removes the parent scope execution when it has no business key.
    	if (isMultiInstance(currentActivity)) {
    		getcounterSignBackCheck(commandContext);
    		ExecutionEntity executionEntity = currentExecutionEntity.getParent();
    		if (executionEntity != null && executionEntity.getBusinessKey() == null) {
    			executionEntity.destroyScope("取回");
    			executionEntity.remove();
    		}
    	}
        // The process-instance execution is looked up by using the process instance id as an
        // execution id.
        ExecutionEntity procExecutionEntity = commandContext.getExecutionEntityManager().findExecutionById(currentExecutionEntity.getProcessInstanceId());
        // A multi-instance destination gets a fresh scope child execution. Otherwise the
        // process-instance execution enters the activity itself.
        if (isMultiInstance(destActivity)) {
        	ExecutionEntity scropExcution = procExecutionEntity.createExecution();
        	scropExcution.setScope(true);
        	setVariables(procExecutionEntity, new SignGetBackCmdCallback());
        	scropExcution.executeActivity(destActivity);
        } else {
        	setVariables(procExecutionEntity, new SignGetBackCmdCallback());
        	procExecutionEntity.executeActivity(destActivity);
        }
        
        // Cleanup runs after the destination is entered: old tasks are deleted and the history is
        // ended as cfQuhui.
        deleteTaskExcludeComment(WorkFlowConst.ConfirmResult.cfQuhui);
        maskHistoricActivityEnd(WorkFlowConst.ConfirmResult.cfQuhui);
        deleteHistoricTask(destHActivityInstance.getTaskId());
        return null;

    }

	/**
	 * The user must be one of the previous task's assignees. A missing nrOfCompletedInstances is
	 * treated like zero.
	 */
	private void getcounterSignBackCheck(CommandContext commandContext) {
		String assigned = WorkFlowUtil.getUserAssign();
		List<String> assigneds = WorkFlowUtil.getPrevTaskAssigned(currentTask);
		if (! assigneds.contains(assigned)) {
			throw new ActivitiException("无法取回非自己的提交的流程");
		}
		Integer completeCounter = (Integer) currentExecutionEntity.getVariable("nrOfCompletedInstances");
		if (completeCounter != null && completeCounter > 0) {
			throw new ActivitiException("无法取回已经审核的流程");
		}
	}



}
