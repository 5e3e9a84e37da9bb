/*
 * Returns the current task to the activity it came from. check checks that the current user is
 * assigned to the task and finds the previous activity instance. Any multi-instance parent is torn
 * down, and the process-instance execution is then driven into destActivity, inside a new scope
 * execution when the destination is multi-instance. Finally the leftover tasks are cleared, with
 * their comments kept, the historic activity is marked as ended and the destination's old historic
 * task is deleted.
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

public class RetracementCmd extends JumpCmd {
    public RetracementCmd(Task currentTask, Map<String, Object> variables) {
        super(currentTask, variables);
    }

    @Override
    public ExecutionEntity execute(CommandContext commandContext) {
        // The base execute runs first and its return value is not used.
        super.execute(commandContext);
        // check sets destHActivityInstance, which the callback and the final history deletion both
        // read, so it must run before either.
        check( commandContext) ;
        initActivity();
        // When leaving a multi-instance activity, the parent execution with no business key is
        // destroyed and removed so that no multi-instance scope stays open.
        if(isMultiInstance(currentActivity)) {
            ExecutionEntity executionEntity = currentExecutionEntity.getParent();
            if (executionEntity != null && executionEntity.getBusinessKey() == null) {
                executionEntity.destroyScope("原路退回");
                executionEntity.remove();
            }
        }

        ExecutionEntity procExecutionEntity = commandContext.getExecutionEntityManager().findExecutionById(currentExecutionEntity.getProcessInstanceId());
        if(isMultiInstance(destActivity)){
            // A multi-instance destination gets a fresh scope child to run in, while the variables
            // are still set on the process-instance execution.
            ExecutionEntity scropExcution = procExecutionEntity.createExecution();
            scropExcution.setScope(true);
            setVariables(procExecutionEntity,new RetracementCmdCallback());
            scropExcution.executeActivity(destActivity);
        }else {
            setVariables(procExecutionEntity,new RetracementCmdCallback());
            procExecutionEntity.executeActivity(destActivity);
        }

        // Clean-up runs only after the destination has started, so only the tasks that are still
        // left are affected.
        deleteTaskExcludeComment(WorkFlowConst.ConfirmResult.cfYuanlth);
        maskHistoricActivityEnd(WorkFlowConst.ConfirmResult.cfYuanlth) ;
        deleteHistoricTask(destHActivityInstance.getTaskId());
        return null;
    }


    /**
     * Checks three things in turn: that there is a current task, that there is a previous activity
     * instance, and that the user is one of the task's assignees. Each failure throws an
     * ActivitiException.
     */
    private void check(CommandContext commandContext) {
        String assigned = WorkFlowUtil.getUserAssign();
        if (currentTask == null) {
            throw new ActivitiException("无法获取当前节点,无法原路退回");
        }
        String prvActInstId = WorkFlowUtil.getOrgPrvActInst(commandContext, currentTask);
        if (prvActInstId == null) {
            throw new ActivitiException("无法获取上一个节点,无法原路退回");
        }
        destHActivityInstance = getActInst(prvActInstId);

        List<String> strWfUsers = WorkFlowUtil.getAssignedsByTaskId(currentTask.getId());
        if (destHActivityInstance == null || !strWfUsers.contains(assigned)) {
            throw new ActivitiException("无法原路退回不是自己待处理的流程");
        }
    }


    /**
     * Runs a SignRetracementCmd for the current task through the engine's command executor and
     * returns that command's result.
     */
    private ExecutionEntity counterSignExecute(CommandContext commandContext, ExecutionEntity currentExecutionEntity) {
        RuntimeServiceImpl service = (RuntimeServiceImpl) currentExecutionEntity.getEngineServices().getRuntimeService();
        return service.getCommandExecutor().execute(new SignRetracementCmd(currentTask, variables));
    }

    /**
     * Marks the workflow context as a return and records the destination's assignee, which is read
     * from destHActivityInstance at the time of the call.
     */
    public class RetracementCmdCallback implements JmpCallback{
        @Override
        public void call(WfContext<String, Object> cxt) {
            cxt.put("__isRetracemen","1");
            cxt.put("__retracemenAssigned",destHActivityInstance.getAssignee());
        }
    }
}
