/*
 * Base for the countersign vote rules: the constructor snapshots Activiti's multi-instance
 * counters nrOfCompletedInstances and nrOfInstances from the execution, and the vote counters
 * tally stored process comments whose JSON names the same parent execution and carries a given
 * ConfirmResult ordinal. A subclass overrides getIsComplete to test these numbers against its rule
 * and writes signResult, which getSignResult returns; before getIsComplete runs it returns the
 * default.
 */
package com.quavora.z1.core.workflow.service.impl;

import com.alibaba.fastjson.JSON;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.activiti.engine.task.Comment;
import com.quavora.z1.core.workflow.entity.WorkFlowCommet;
import com.quavora.z1.core.workflow.listerner.usertask.CountersignListener;
import com.quavora.z1.core.workflow.service.CounterSignVoteResult;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

import java.util.List;

/**
 * 会签投票基类
 *
 */
public class CounterSignVoteResultBase implements CounterSignVoteResult {

    /**
     * Defaults to cfButy, which a rule reports when it completes without setting an outcome, as
     * the zero-instance shortcuts do except in YipfjVoteResult.
     */
    WorkFlowConst.ConfirmResult signResult = WorkFlowConst.ConfirmResult.cfButy;
    ActivityExecution execution;
    Object param;
    Integer completeCounter;
    Integer instanceOfNumbers;

    @Override
    public WorkFlowConst.ConfirmResult getSignResult() {
        return this.signResult;
    }

    @Override
    public Boolean getIsComplete() throws Exception {
        return false;
    }

    CounterSignVoteResultBase(ActivityExecution execution, Object param) {
        this.execution = execution;
        this.param = param;
        this.completeCounter = (Integer) execution.getVariable("nrOfCompletedInstances");
        // Under the listener flag the counter is raised by one, e.g. an engine value of 1 becomes
        // 2 before the rules compare it with nrOfInstances.
        if (CountersignListener.isCallByListener.get()) {
            this.completeCounter++;
        }
        this.instanceOfNumbers = (Integer) execution.getVariable("nrOfInstances");
    }


    Integer getVoteCount(ActivityExecution execution, WorkFlowConst.ConfirmResult result) {
        Integer ret = 0;
        // Reads every comment of type KEY_COMMENT on the whole process instance, then filters by
        // parent execution, so comments naming another parent are not counted.
        List<Comment> comments = execution.getEngineServices().getTaskService().getProcessInstanceComments(execution.getProcessInstanceId(), WorkFlowConst.KEY_COMMENT);
        for (Comment comment : comments) {
            WorkFlowCommet cmm = JSON.parseObject(comment.getFullMessage(), WorkFlowCommet.class);
            // Without a parent id nothing matches and the count stays 0.
            if (execution.getParentId() != null) {
                if (execution.getParentId().equals(cmm.getExecutionPid()) && null != cmm.getAudValue() && cmm.getAudValue() == result.ordinal()) {
                    ret++;
                }
            }
        }
        return ret;
    }

    Integer getAgreeVoteCount(ActivityExecution execution) {
        return getVoteCount(execution, WorkFlowConst.ConfirmResult.cfTongy);
    }

    Integer getRefuseVoteCount(ActivityExecution execution) {
        return getVoteCount(execution, WorkFlowConst.ConfirmResult.cfButy);
    }
}
