/*
 * Decides a countersign by the share of agree votes, with the threshold passed as a Double in
 * param; meeting it completes as cfTongy, and once all instances are counted as completed without
 * meeting it the vote ends as cfButy.
 */
package com.quavora.z1.core.workflow.service.impl;

import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

/**
 * 同意人数百分比会签
 *
 */
public class TongyrsbfbVoteResult extends CounterSignVoteResultBase{
    public TongyrsbfbVoteResult(ActivityExecution execution, Object param) {
        super(execution, param);
    }

    @Override
    public Boolean getIsComplete() throws Exception {
        if(this.instanceOfNumbers==0) return true;
        Double endPrec = (Double)param;
        if(null != endPrec){
            Integer agreeCount = getAgreeVoteCount(execution);
            // The share is agrees over all instances, not over completed ones: 3 agrees of 4
            // instances gives 0.75, which meets a param of 0.6 and completes as cfTongy.
            double prec = (double)agreeCount/(double)this.instanceOfNumbers;
            //同意数 达到结束数 同意
            if(prec>=endPrec){
                signResult = WorkFlowConst.ConfirmResult.cfTongy;
                return true;
            }

            //投票数>=实例数 查完所有的实例数
            if(this.completeCounter>=this.instanceOfNumbers){
                signResult = WorkFlowConst.ConfirmResult.cfButy;
                return true;
            }
        }else{
            throw  new Exception("\u9519\u8bef\u7684\u53c2\u6570\u503cparam");
        }
        return false;
    }
}
