/*
 * Sends a process back to its earliest user task, unless the caller is the assignee of that first
 * step. The first user task is found from history ordered by start time, both in check and again
 * in the overridden initActivity. execute then restarts the process at that activity with go-back
 * flags in the process context and deletes the current tasks. It closes their history and prunes
 * identity links and historic task data that do not belong to the first step's users.
 */
package com.quavora.z1.core.workflow.command;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.HistoricActivityInstanceQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.HistoricActivityInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricIdentityLinkEntity;
import org.activiti.engine.impl.persistence.entity.IdentityLinkEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.task.Task;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.util.WorkFlowConst;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GoBackCmd extends JumpCmd{
	
	public GoBackCmd(Task currentTask, Map<String, Object> variables) {
		super(currentTask,variables);
	}
	
	/**
	 * Replaces the parent lookup: the destination is always the earliest user-task instance of the
	 * process instance, fetched again from history instead of reused from check.
	 */
	@Override
    protected void initActivity(){
    	this.destHActivityInstance = (HistoricActivityInstanceEntity) getFirstActInst(Context.getCommandContext());
		ProcessDefinitionEntity definition = getProcessDefinitionEntity();
		this.destActivity = definition.findActivity(this.destHActivityInstance.getActivityId());
    	this.currentActivity = definition.findActivity(this.currentTask.getTaskDefinitionKey());	
    }
    
    /**
     * Flags the context as a go-back and records the first step's assignee under __goBackAssigned.
     * setVariables runs it on the process context just before that context is written back to the
     * execution.
     */
    public class GoBackCmdCallback implements JmpCallback {
	    @Override
	    public void call(WfContext<String, Object> cxt) {
	    	cxt.put("__isGoBack", "1");
	    	cxt.put("__goBackAssigned", destHActivityInstance.getAssignee());
	    }
	}

	public ExecutionEntity execute(CommandContext commandContext) {
		// There is no concurrent branch here, unlike GetBackCmd, so concurrent executions take the
		// same path.
		super.execute(commandContext);
		check(commandContext);			// 判断是否有资格退回流程
		initActivity();				
		if (isMultiInstance(currentActivity)) {
			ExecutionEntity executionEntity = currentExecutionEntity.getParent();
			if (executionEntity!=null && executionEntity.getBusinessKey()==null) {	// 多实例，且父节点为串行点，则对父节点进行处理
				executionEntity.destroyScope("退回");
				executionEntity.remove();
			}
		}
		ExecutionEntity procExecutionEntity = commandContext.getExecutionEntityManager()
				.findExecutionById(currentExecutionEntity.getProcessInstanceId());
		if (isMultiInstance(destActivity)) {		
			ExecutionEntity scropExcution = procExecutionEntity.createExecution();
			scropExcution.setScope(true);
			setVariables(procExecutionEntity, new GoBackCmdCallback());	// 设置退回回调动作的值
			scropExcution.executeActivity(destActivity);
		}else {
			setVariables(procExecutionEntity, new GoBackCmdCallback());										// 设置退回回调动作的值
			procExecutionEntity.executeActivity(destActivity);
		}
		deleteTaskExcludeComment(WorkFlowConst.ConfirmResult.cfTuih);
		maskHistoricActivityEnd(WorkFlowConst.ConfirmResult.cfTuih);
		deleteIdentityLinkEntity();

		deleteTrailHistoricTaskInstance();
		return null;
	}

	/**
	 * Throws when the caller is the assignee of the earliest user task. It also sets
	 * destHActivityInstance, and it fails through getFirstActInst when the process has no
	 * user-task history.
	 */
	void check(CommandContext commandContext) {
		destHActivityInstance = (HistoricActivityInstanceEntity) getFirstActInst(commandContext);
		String assigned = WorkFlowUtil.getUserAssign();
		if(destHActivityInstance.getAssignee().equals(assigned)) {
			throw new ActivitiException("无法退回自己发起的流程");
		}
	}
	
	/**
	 * Fetches all historic user-task activity instances of the current task's process instance,
	 * oldest start time first, in one page of up to Integer.MAX_VALUE rows, and returns the first.
	 * An empty result raises an exception instead of returning null.
	 */
	private HistoricActivityInstance getFirstActInst(CommandContext commandContext) {
		HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();
		acquery.processInstanceId(this.currentTask.getProcessInstanceId()).
			activityType("userTask").
			orderByHistoricActivityInstanceStartTime().asc();
		List<HistoricActivityInstance> hisTasks = commandContext.getHistoricActivityInstanceEntityManager().
				findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));
		if (hisTasks.size()>0) {
		    return hisTasks.get(0);
		}else {
			throw new ActivitiException("没有节点可以跳转");
		}
	}
	
	
    /**
     * For each historic task of the process instance whose assignee equals the destination
     * assignee, the task record is kept but its historic details and variables are deleted. Every
     * other historic task is deleted entirely. For example, with destination assignee A, A's task
     * records stay, while tasks of B or tasks with no assignee are removed.
     */
    private void deleteTrailHistoricTaskInstance() {
        List<HistoricTaskInstance> tasks = this.processService.getHistoricInstance(this.destHActivityInstance.getProcessInstanceId());
        CommandContext commandContext = Context.getCommandContext();
        
        for (HistoricTaskInstance historicTaskInstance : tasks) {
            if (StringUtils.isNotBlank(historicTaskInstance.getAssignee()) && historicTaskInstance.getAssignee().equals(this.destHActivityInstance.getAssignee())) {
                commandContext.getHistoricDetailEntityManager().deleteHistoricDetailsByTaskId(historicTaskInstance.getId());
                commandContext.getHistoricVariableInstanceEntityManager().deleteHistoricVariableInstancesByTaskId(historicTaskInstance.getId());
            } else {
                deleteHistoricTask(historicTaskInstance.getId());
            }
        }
    }
	/**
	 * Deletes historic and then runtime identity links of the process instance whose user id is
	 * neither the destination assignee nor found in the destination task's candidate string. The
	 * match is a substring test, so an id that appears anywhere inside that string is kept.
	 */
	private void deleteIdentityLinkEntity() {
		CommandContext commandContext = Context.getCommandContext();
		List<HistoricIdentityLinkEntity> identityLinks = commandContext.getHistoricIdentityLinkEntityManager()
				.findHistoricIdentityLinksByProcessInstanceId(destHActivityInstance.getProcessInstanceId());
		String candiates = this.processService.getIdentityLinksForTask(destHActivityInstance.getTaskId());
		String assignee = destHActivityInstance.getAssignee();
		for (HistoricIdentityLinkEntity identityLink : identityLinks) {
			if(!identityLink.getUserId().equals(assignee) && !candiates.contains(identityLink.getUserId())) {
	            commandContext.getHistoricIdentityLinkEntityManager().deleteHistoricIdentityLink(identityLink);
			}
		}
		List<IdentityLinkEntity> runidentityLinks = commandContext.getIdentityLinkEntityManager()
			.findIdentityLinksByProcessInstanceId(destHActivityInstance.getProcessInstanceId());
		for (IdentityLinkEntity identityLink : runidentityLinks) {
			if(!identityLink.getUserId().equals(assignee) && !candiates.contains(identityLink.getUserId())) {
				commandContext.getIdentityLinkEntityManager().deleteIdentityLink(identityLink,true);
			}
	}
	}

}
