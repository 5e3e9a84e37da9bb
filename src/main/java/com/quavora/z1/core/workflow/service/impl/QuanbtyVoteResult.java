/*
 * Decides an all-agree countersign: it completes as cfTongy as soon as the agree count equals the
 * number of instances, and once the completed count reaches the instance count it ends as cfTongy
 * only if agrees reach that count, otherwise as cfButy.
 */
package com.quavora.z1.core.workflow.service.impl;

import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

/**
 * 全部同意会签
 *
 */
public class QuanbtyVoteResult extends CounterSignVoteResultBase {
    public QuanbtyVoteResult(ActivityExecution execution, Object param) {
        super(execution, param);
    }

    @Override
    public Boolean getIsComplete() {
        // With no instances it completes at once and signResult keeps its default cfButy.
        if (this.instanceOfNumbers == 0) return true;
        // E.g. 3 instances with 2 agrees and a completed count of 3 ends as cfButy; with a
        // completed count of 2 it returns false and waits.
        Integer agreeCount = getAgreeVoteCount(execution);
        //同意数==实例数 同意
        if (agreeCount.equals(this.instanceOfNumbers)) {
            signResult = WorkFlowConst.ConfirmResult.cfTongy;
            return true;
        }
        //投票数>=实例数 查完所有的实例数
        if (this.completeCounter >= this.instanceOfNumbers) {
            //同意数>=实例数
            if (agreeCount >= this.instanceOfNumbers) {
                signResult = WorkFlowConst.ConfirmResult.cfTongy;
            }
            else {
                signResult = WorkFlowConst.ConfirmResult.cfButy;
            }
            return true;
        }
        return false;
    }
}
