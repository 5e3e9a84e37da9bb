/*
 * Moves the workflow context's "deptid" one level up the department tree inside an automatic
 * service task. It reads the WfContext from the "cxt" process variable and asks CoreOrgService for
 * the parent department. It then writes the context back so later steps see the new id.
 */
package com.quavora.z1.core.workflow.listerner.servicetask;

import org.activiti.engine.delegate.DelegateExecution;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

import org.apache.commons.lang3.StringUtils;

public class ServiceTaskCurrentDepartUp extends TaskListenerBase {

    private static final long serialVersionUID = 1L;
    public static final String DESC = "[自动任务]-把当前部门的level升一级态策略";
    public static final String HELP = "结果流程变量 deptid->上级部门 depid";


    @SuppressWarnings("unchecked")
    @Override
    public void doJavaDelegate(DelegateExecution execution) {
        WfContext<String, Object> cxt = (WfContext<String, Object>) execution.getVariable("cxt", WfContext.class);
        String currDeptId = ((String) cxt.get("deptid"));
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String parentDeptId = service.getParentDeptId(currDeptId);
        // A blank or null parent leaves deptid unchanged, so at the top of the tree repeated runs
        // keep the same id. For example, D2 with parent D1 becomes D1, and one more run from D1
        // stays D1 if D1 has no parent.
        if(StringUtils.isNotBlank(parentDeptId)){
            cxt.put("deptid", parentDeptId);
        }
        execution.setVariable("cxt", cxt);
    }

}
