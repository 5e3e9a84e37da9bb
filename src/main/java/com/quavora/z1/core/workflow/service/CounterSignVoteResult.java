package com.quavora.z1.core.workflow.service;

import com.quavora.z1.core.workflow.util.WorkFlowConst;

/**
 * 会签结果判断
 *
 */
public interface CounterSignVoteResult {

    /**
     * 获取会签的结果
     * @return ConfirmResult
     */
    public WorkFlowConst.ConfirmResult getSignResult();

    /**
     * 会签是否完成
     * @return Boolean
     */
    public Boolean getIsComplete() throws Exception;
}
