/*
 * Moves an execution back to a previous activity, deleting the open tasks on the execution and
 * their history on the way. Unlike the first-node jump, it leaves identity links and older history
 * alone and removes only the historic task of the activity being returned to. A concurrent current
 * execution is handled through its parent, which is returned; otherwise null is returned.
 */
package com.quavora.z1.core.workflow.command;

import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ExecutionEntityManager;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

import java.util.Map;

public class JumpPrvCmd extends JumpCmd {
    /**
     * Ignores desTask and sets the inherited execution id and activity fields instead of passing a
     * task to the superclass.
     */
    public JumpPrvCmd(String executionId, ActivityImpl desActivity, Map<String, Object> variables, ActivityImpl currentActivity, HistoricTaskInstance desTask) {
        super(null, variables);
        this.executionId = executionId;
        this.destActivity = desActivity;
        this.currentActivity = currentActivity;
    }

    @Override
    public ExecutionEntity execute(CommandContext commandContext) {
        if(currentExecutionEntity.isConcurrent())
            return counterSignExecute(commandContext, currentExecutionEntity);
        ExecutionEntityManager executionEntityManager =Context.getCommandContext().getExecutionEntityManager();
        ExecutionEntity executionEntity = executionEntityManager.findExecutionById(executionId);
        /**
         * 设置当前的步骤
         */
        executionEntity.setEventSource(currentActivity);
        executionEntity.setActivity(currentActivity);
        // Each task on the execution has its multi-instance count capped at one and its comment
        // updated, then it is deleted from runtime and history.
        for (TaskEntity taskEntity : Context.getCommandContext().getTaskEntityManager().findTasksByExecutionId(executionId)) {
            Integer nrOfInstances = (Integer) taskEntity.getVariable("nrOfInstances");
            if (nrOfInstances != null && nrOfInstances >1) {
                taskEntity.setVariable("nrOfInstances", 1);
            }
            updateComment(taskEntity);
            Context.getCommandContext().getTaskEntityManager().deleteTask(taskEntity, "REASION_DELETE", false); deleteHistoricTask(taskEntity.getId());
        }
        //被退回节点的任务需要删除
        deleteHistoricTask(destHActivityInstance.getTaskId());
        /////驱动ExecutionEntity流动
        setVariables(executionEntity,null);
        executionEntity.executeActivity(destActivity);
        return null;
    }

    /**
     * Clears the tasks of the concurrent execution, then resets and moves its parent.
     */
    private ExecutionEntity counterSignExecute(CommandContext commandContext, ExecutionEntity currentExecutionEntity) {
        //删除所有的任务节点
        for (TaskEntity taskEntity : Context.getCommandContext().getTaskEntityManager().findTasksByExecutionId(executionId)) {
            Integer nrOfInstances = (Integer) taskEntity.getVariable("nrOfInstances");
            if (nrOfInstances != null && nrOfInstances >1) {
                taskEntity.setVariable("nrOfInstances", 1);
            }
            updateComment(taskEntity);
            Context.getCommandContext().getTaskEntityManager().deleteTask(taskEntity, "REASION_DELETE", false); deleteHistoricTask(taskEntity.getId());
        }

        ExecutionEntity executionEntity = commandContext.getExecutionEntityManager().findExecutionById(currentExecutionEntity.getParentId());
        // A parent with no business key has its scope destroyed before the move; a parent that
        // carries a business key is moved on as it is.
        if(executionEntity.getBusinessKey()==null)
        {
            executionEntity.destroyScope("取回/原路退回");
        }
        ActivityImpl activity = executionEntity.getProcessDefinition().findActivity(destActivity.getId());
        /////驱动ExecutionEntity流动
        setVariables(executionEntity,null);
        executionEntity.executeActivity(activity);
        return executionEntity;
    }
}
