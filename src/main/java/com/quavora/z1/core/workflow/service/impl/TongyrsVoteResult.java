/*
 * Decides a countersign by a fixed number of agree votes passed as param, read as a Long: reaching
 * that number completes the vote as cfTongy, and once the completed count reaches the instance
 * count without it the vote ends as cfButy.
 */
package com.quavora.z1.core.workflow.service.impl;

import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

/**
 * 同意人数会签
 *
 */
public class TongyrsVoteResult extends CounterSignVoteResultBase {
    public TongyrsVoteResult(ActivityExecution execution, Object param) throws Exception {
        super(execution, param);
        // A null param is refused when the rule is built, so a missing count fails before any
        // votes are read.
        if (null == param) {
            throw new Exception("\u540c\u610f\u4eba\u6570\u7684\u4f1a\u7b7e-\u9519\u8bef\u7684\u53c2\u6570\u503cparam");
        }
    }

    @Override
    public Boolean getIsComplete() throws Exception {
        if (this.instanceOfNumbers == 0) return true;
        Long endcount = (Long) param;
        if (null != endcount) {
            Integer agreeCount = getAgreeVoteCount(execution);
            //同意数 达到结束数 同意
            if (agreeCount >= endcount.intValue()) {
                signResult = WorkFlowConst.ConfirmResult.cfTongy;
                return true;
            }

            //投票数>=实例数 查完所有的实例数
            if (this.completeCounter >= this.instanceOfNumbers) {
                signResult = WorkFlowConst.ConfirmResult.cfButy;
                return true;
            }
        } else {
            throw new Exception("\u9519\u8bef\u7684\u53c2\u6570\u503cparam");
        }
        return false;
    }
}
