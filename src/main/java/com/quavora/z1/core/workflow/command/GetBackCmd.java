/*
 * Returns a process to the activity instance the current user last completed, as long as the user
 * is not assigned to the open task. execute first loads the current execution through the parent
 * command. A concurrent execution is then handed to another command. Otherwise check validates the
 * caller and sets the destination, the process restarts at that activity, and the left task, its
 * history and its comment are closed or removed.
 */
package com.quavora.z1.core.workflow.command;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.RuntimeServiceImpl;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.task.Task;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.util.WorkFlowConst;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GetBackCmd extends JumpCmd {
	/**
	 * Marks the process context as a get-back and, when the returned-to activity instance had
	 * assignees, stores them comma-joined under __getBackAssigned. It reads destHActivityInstance
	 * of the enclosing command, so it is only meaningful after check has set that field.
	 */
	public class GetBackCmdCallback implements JmpCallback {
	    @Override
	    public void call(WfContext<String, Object> cxt) {
	    	cxt.put("__isGetBack", "1");
	    	String assigneds = getCmd().getAssigneesByActInst(destHActivityInstance);
    		if (StringUtils.isNotBlank(assigneds)) {
    			cxt.put("__getBackAssigned", assigneds);
	    	}
	    }
	}
	

	public GetBackCmd(Task currentTask, Map<String, Object> variables) {
		super(currentTask, variables);
	}

	public ExecutionEntity execute(CommandContext commandContext) {
		super.execute(commandContext);
		// Concurrent executions skip check and initActivity here; SignGetBackCmd runs as its own
		// command with the current task, variables and destHActivityInstance field.
		if (currentExecutionEntity.isConcurrent()) {
			return counterSignExecute(commandContext);
		}
		check(commandContext);			// 判断是否有资格取回流程
		// Must follow check, because initActivity resolves the destination activity from the
		// destHActivityInstance that check assigns.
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
			setVariables(procExecutionEntity, new GetBackCmdCallback());	// 设置取回回调动作的值
			scropExcution.executeActivity(destActivity);
		}else {
			setVariables(procExecutionEntity, new GetBackCmdCallback());	// 设置取回回调动作的值
			procExecutionEntity.executeActivity(destActivity);
		}
		deleteTaskExcludeComment(WorkFlowConst.ConfirmResult.cfQuhui);
		maskHistoricActivityEnd(WorkFlowConst.ConfirmResult.cfQuhui);
		deleteHistoricTask(destHActivityInstance.getTaskId());
		return null;
	}

	/**
	 * Throws unless the caller may get the process back: the task must exist; the caller must not
	 * be its assignee or, for an unassigned task, one of its assignee ids; and the caller's
	 * previous activity instance must exist and be assigned to the caller. On success that
	 * instance becomes destHActivityInstance.
	 */
	private void check(CommandContext commandContext) {
		String assigned = WorkFlowUtil.getUserAssign();
		if (currentTask==null ) {
			throw new ActivitiException("无法获取当前节点,无法取回");
		}
		if (this.currentTask.getAssignee() == null) {
			List<String> assignees = processService.getAssigeeIdsByTaskId(this.currentTask.getId());
			if (assignees.contains(assigned)) {
				throw new ActivitiException("无法取回待自己处理的流程节点");
			}
		} else if (this.currentTask.getAssignee() != null && this.currentTask.getAssignee().equals(assigned)) {
			throw new ActivitiException("无法取回待自己处理的流程节点");
		}

		String prvActInstId = WorkFlowUtil.getPrvActInst(commandContext, currentTask, assigned);
		if (prvActInstId == null) {
			throw new ActivitiException("该用户提交的流程已经被审核");
		}
		this.destHActivityInstance = this.getActInst(prvActInstId);
		if(!destHActivityInstance.getAssignee().equals(assigned)) {
			throw new ActivitiException("无法取回不是自己提交的流程或者该流程已经被审核");
		}
	}

	private ExecutionEntity counterSignExecute(CommandContext commandContext) {
		RuntimeServiceImpl service = (RuntimeServiceImpl)currentExecutionEntity.getEngineServices().getRuntimeService();
		return service.getCommandExecutor()
				.execute(new SignGetBackCmd(this.currentTask,this.variables,this.destHActivityInstance));
	}
}
