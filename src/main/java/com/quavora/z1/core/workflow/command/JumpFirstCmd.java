/*
 * Sends a process back to an earlier activity (destActivity) and strips the trail left after it.
 * When the command runs, it prunes identity links and historic tasks of the destination's process
 * instance, deletes every open task on the execution together with its history, then drives an
 * execution into destActivity. A concurrent current execution is handled through its parent, which
 * is returned; otherwise the command returns null. The fields it relies on (executionId,
 * currentExecutionEntity, destHActivityInstance, processService) are inherited from JumpCmd, so
 * they must be set before execute is called.
 */
package com.quavora.z1.core.workflow.command;

import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ExecutionEntityManager;
import org.activiti.engine.impl.persistence.entity.HistoricIdentityLinkEntity;
import org.activiti.engine.impl.persistence.entity.IdentityLinkEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class JumpFirstCmd extends JumpCmd {

    /**
     * Passes a null task to the superclass and fills the inherited execution id and activity
     * fields directly; the desTask argument is not stored.
     */
    public JumpFirstCmd(String executionId, ActivityImpl desActivity, Map<String, Object> variables, ActivityImpl currentActivity, HistoricTaskInstance desTask) {
        super(null, variables);
        this.executionId = executionId;
        this.destActivity = desActivity;
        this.currentActivity = currentActivity;
    }

    @Override
    public ExecutionEntity execute(CommandContext commandContext) {
        // A concurrent child execution is not moved itself; counterSignExecute resets and moves
        // its parent so the whole concurrent scope goes back.
        if(currentExecutionEntity.isConcurrent())
            return counterSignExecute(commandContext, currentExecutionEntity);
        ExecutionEntityManager executionEntityManager = Context.getCommandContext().getExecutionEntityManager();
        ExecutionEntity executionEntity = executionEntityManager.findExecutionById(executionId);
        /**
         * 设置当前的步骤
         */
        executionEntity.setEventSource(currentActivity);
        // Places the execution on the activity being left before its tasks are removed and it is
        // moved on.
        executionEntity.setActivity(currentActivity);
        /** 删除被退回人的身份标示 */
        deleteIdentityLinkEntity();
        // Both clean-ups read destHActivityInstance, so that field must be set before execute
        // runs.
        deleteTrailHistoricTaskInstance();
        for (TaskEntity taskEntity : Context.getCommandContext().getTaskEntityManager().findTasksByExecutionId(executionId)) {
            // A multi-instance count above one is forced down to one before the task goes, so 3
            // becomes 1, while null or 1 is left as it is.
            Integer nrOfInstances = (Integer) taskEntity.getVariable("nrOfInstances");
            if (nrOfInstances != null && nrOfInstances > 1) {
                taskEntity.setVariable("nrOfInstances", 1);
            }
            updateComment(taskEntity);
            // The comment is updated while the task still exists; the runtime task is then
            // deleted, and after it the historic copy, so the deleted task leaves no history row.
            Context.getCommandContext().getTaskEntityManager().deleteTask(taskEntity, REASION_DELETE, false); deleteHistoricTask(taskEntity.getId());
        }
        /////驱动ExecutionEntity流动
        setVariables(executionEntity, null);
        executionEntity.executeActivity(destActivity);
        return null;
    }


    /**
     * Does the same clean-up as execute, but moves the parent of the concurrent execution instead
     * of the execution itself.
     */
    private ExecutionEntity counterSignExecute(CommandContext commandContext, ExecutionEntity currentExecutionEntity) {
        //会签的任务退回第一个节点只能针对被退回的会签节点
        //delete identityLink
        deleteIdentityLinkEntity();
        deleteTrailHistoricTaskInstance();

        //删除所有的任务节点
        for (TaskEntity taskEntity : Context.getCommandContext().getTaskEntityManager().findTasksByExecutionId(executionId)) {
            Integer nrOfInstances = (Integer) taskEntity.getVariable("nrOfInstances");
            if (nrOfInstances != null && nrOfInstances > 1) {
                taskEntity.setVariable("nrOfInstances", 1);
            }
            updateComment(taskEntity);
            Context.getCommandContext().getTaskEntityManager().deleteTask(taskEntity, REASION_DELETE, false); deleteHistoricTask(taskEntity.getId());
        }
        ExecutionEntity executionEntity = commandContext.getExecutionEntityManager().findExecutionById(currentExecutionEntity.getParentId());
        // The parent's scope is destroyed only when it has no business key; a parent that carries
        // one is left in place and moved on as it is.
        if (executionEntity.getBusinessKey() == null) {
            executionEntity.destroyScope("退回");
        }
        // Looks up the destination by id in the parent's own process definition, so the activity
        // object belongs to the definition the parent runs.
        ActivityImpl activity = executionEntity.getProcessDefinition().findActivity(destActivity.getId());
        setVariables(executionEntity, null);
        executionEntity.executeActivity(activity);
        return executionEntity;
    }

    /**
     * 逐步删除历史实例（所见即所得）
     *
     */
    private void deleteTrailHistoricTaskInstance() {
        // For each historic task of the destination's process instance, a task whose assignee
        // equals the destination assignee keeps its record and loses only details, variables and
        // attachments; any other task, including one with a blank assignee, is deleted whole.
        List<HistoricTaskInstance> tasks = processService.getHistoricInstance(destHActivityInstance.getProcessInstanceId());
        for (HistoricTaskInstance task : tasks) {
            //被退回人的任务只删除明细、变量和附件
            if (StringUtils.isNotBlank(task.getAssignee()) &&
                    task.getAssignee().equals(destHActivityInstance.getAssignee())){
                Context.getCommandContext().getHistoricDetailEntityManager().deleteHistoricDetailsByTaskId(task.getId());
                Context.getCommandContext().getHistoricVariableInstanceEntityManager().deleteHistoricVariableInstancesByTaskId(task.getId());
                Context.getCommandContext().getAttachmentEntityManager().deleteAttachmentsByTaskId(task.getId());
            }else {
                deleteHistoricTask(task.getId());
            }
        }
    }

    private void deleteIdentityLinkEntity() {
        //HistoricIdentityLink
        List<HistoricIdentityLinkEntity> identityLinks = Context.getCommandContext().getHistoricIdentityLinkEntityManager().
                findHistoricIdentityLinksByProcessInstanceId(destHActivityInstance.getProcessInstanceId());
        // The candidates come back as one string, so a user counts as a candidate when
        // String.contains finds the user id in it.
        String candiates = processService.getIdentityLinksForTask(destHActivityInstance.getTaskId());
        String assignee = destHActivityInstance.getAssignee();
        for (HistoricIdentityLinkEntity identityLink : identityLinks) {
            // Only links for the destination assignee or a candidate are kept; all other historic
            // links of the process instance are deleted.
            if (!identityLink.getUserId().equals(assignee) && !candiates.contains(identityLink.getUserId())) {
                Context.getCommandContext().getHistoricIdentityLinkEntityManager().deleteHistoricIdentityLink(identityLink);
            }
        }
        //IdentityLinkEntity
        List<IdentityLinkEntity> runidentityLinks = Context.getCommandContext().getIdentityLinkEntityManager().
                findIdentityLinksByProcessInstanceId(destHActivityInstance.getProcessInstanceId());
        // The same rule is applied to the runtime identity links of the process instance.
        for (IdentityLinkEntity identityLink : runidentityLinks) {
            if (!identityLink.getUserId().equals(assignee) && !candiates.contains(identityLink.getUserId())) {
                Context.getCommandContext().getIdentityLinkEntityManager().deleteIdentityLink(identityLink, true);
            }
        }
    }

}
