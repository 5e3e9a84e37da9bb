/*
 * Sends a process back to its destination activity along the path it came. execute runs the base
 * setup, then check, then initActivity. If the current activity is multi-instance, it tears down
 * the parent scope, then enters destActivity from the process-instance execution, using a new
 * scope child when the destination is multi-instance. Old tasks and history are then closed out as
 * cfYuanlth, and the historic task of destHActivityInstance is deleted. SignRetracementCmdCallback
 * adds nothing to the workflow context.
 */
package com.quavora.z1.core.workflow.command;

import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.task.Task;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

import java.util.Map;

public class SignRetracementCmd extends JumpCmd {


    public SignRetracementCmd(Task currentTask, Map<String, Object> variables) {
        super(currentTask, variables);
    }
    
    
    /**
     * Leaves the workflow context exactly as setVariables built it.
     */
    public class SignRetracementCmdCallback implements JmpCallback {

    	public void call(WfContext<String, Object> cxt) {
    	}
    }
    
    @Override
    public ExecutionEntity execute(CommandContext commandContext) {
    	super.execute(commandContext);
    	
    	check( commandContext);
    	
    	initActivity();
    	// Leaving a multi-instance activity destroys and removes its parent scope execution when
    	// that execution has no business key.
    	if (isMultiInstance(currentActivity)) {
    		ExecutionEntity executionEntity = currentExecutionEntity.getParent();
    		if (executionEntity != null && executionEntity.getBusinessKey() == null) {
    			executionEntity.destroyScope("取回");
    			executionEntity.remove();
    		}
    	}
        ExecutionEntity procExecutionEntity = commandContext.getExecutionEntityManager().findExecutionById(currentExecutionEntity.getProcessInstanceId());
        // A multi-instance destination needs its own scope execution under the process-instance
        // execution.
        if (isMultiInstance(destActivity)) {
        	ExecutionEntity scropExcution = procExecutionEntity.createExecution();
        	scropExcution.setScope(true);
        	setVariables(procExecutionEntity, new SignRetracementCmdCallback());
        	scropExcution.executeActivity(destActivity);
        } else {
        	setVariables(procExecutionEntity, new SignRetracementCmdCallback());
        	procExecutionEntity.executeActivity(destActivity);
        }
        // Tasks are cleaned up only after the destination activity has started.
        deleteTaskExcludeComment(WorkFlowConst.ConfirmResult.cfYuanlth);
        maskHistoricActivityEnd(WorkFlowConst.ConfirmResult.cfYuanlth);
        deleteHistoricTask(destHActivityInstance.getTaskId());
        
    	return null;
    }

	void check(CommandContext commandContext) {
	}

    
    
    private ExecutionEntity counterSignExecute(CommandContext commandContext, ExecutionEntity currentExecutionEntity) {
    	
        updateComment(((TaskEntity) currentTask), this.currentExecutionEntity, WorkFlowConst.ConfirmResult.cfYuanlth, null);

        commandContext.getTaskEntityManager().deleteTask(((TaskEntity) currentTask), "REASION_DELETE", false); deleteHistoricTask(currentTask.getId());

        ExecutionEntity executionEntity = commandContext.getExecutionEntityManager().findExecutionById(currentExecutionEntity.getParentId());
        if (executionEntity.getBusinessKey() == null) {
            executionEntity.destroyScope("原路退回");
        }

        ActivityImpl activity = executionEntity.getProcessDefinition().findActivity(destActivity.getId());
        setVariables(executionEntity, new SignRetracementCmdCallback());
        executionEntity.executeActivity(activity);
        return executionEntity;
    }



}
