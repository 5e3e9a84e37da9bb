/*
 * Decides a countersign where a single refusal ends it: any cfButy vote under the same parent
 * execution completes it as cfButy, and otherwise it completes as cfTongy once the completed count
 * reaches the instance count.
 */
package com.quavora.z1.core.workflow.service.impl;

import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

public class YipfjVoteResult extends CounterSignVoteResultBase {
    public YipfjVoteResult(ActivityExecution execution, Object param) throws Exception {
        super(execution, param);
        // Replaces the base default cfButy, so a zero-instance vote, which returns before any
        // counting, ends as cfTongy.
        signResult = WorkFlowConst.ConfirmResult.cfTongy;
    }

    @Override
    public Boolean getIsComplete() throws Exception {
        if(this.instanceOfNumbers==0) return true;
        Integer refuseCount= getRefuseVoteCount(execution);
        if(refuseCount>0){
           signResult = WorkFlowConst.ConfirmResult.cfButy;
           return true;
        }

        if(this.completeCounter >= this.instanceOfNumbers){
            signResult = WorkFlowConst.ConfirmResult.cfTongy;
            return true;
        }
        return false;
    }
}
