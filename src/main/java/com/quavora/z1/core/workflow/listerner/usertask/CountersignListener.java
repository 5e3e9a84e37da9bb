/*
 * Countersign listener for a multi-instance user task. On each call it reads the engine's
 * multi-instance counters. When the count shows this is the last open instance, it finds the
 * current activity in the process definition and evaluates that activity's completion condition
 * against the execution. A static thread-local flag is cleared at the start of every call and
 * raised just before that evaluation, so anything reading the flag during the evaluation sees true
 * only when this listener started it.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.el.FixedValue;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.delegate.ActivityBehavior;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

import java.util.List;

/**
 * 会签策略 多个人一起同意才能进行下一个流程
 */
public class CountersignListener extends TaskListenerBase {

	public static final String DESC = "[普通任务]-会签策略";
	public static final String HELP = "多个人一起同意才能进行下一个流程";
	private static final long serialVersionUID = 1L;
	private FixedValue condition; // 流程条件

	public FixedValue getCondition() {
		return condition;
	}

	public void setCondition(FixedValue condition) {
		this.condition = condition;
	}
	/**
	 * Per-thread flag, false by default, public so other code can read it; once set to true it
	 * stays true on this thread until the next call of doTaskListener clears it.
	 */
	public static ThreadLocal<Boolean> isCallByListener =new ThreadLocal<Boolean>(){
		@Override
		protected Boolean initialValue() {
			return false;
		}
	};

	@ Override
	public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {
        Integer completeCounter = (Integer) delegateTask.getVariable("nrOfCompletedInstances");
        Integer instanceOfNumbers = (Integer) delegateTask.getVariable("nrOfInstances");
        isCallByListener.set(false);
        // Matches when the completed count is one short of the total; with three instances, it
        // fires when nrOfCompletedInstances is 2.
        if (completeCounter == (instanceOfNumbers - 1)) { // 最后一个会签实例完成时，主动计算会签完成条件
            DelegateExecution execution = delegateTask.getExecution();
            String activityId = execution.getCurrentActivityId();
            ProcessDefinitionEntity processDefinition =(ProcessDefinitionEntity)execution.getEngineServices().getRepositoryService().getProcessDefinition(execution.getProcessDefinitionId());
            List<ActivityImpl> activityImpls = processDefinition.getActivities();
            // Looks for the activity whose id matches the execution's current activity id,
            // ignoring case; only a multi-instance behaviour is evaluated, and the method returns
            // after the first such match.
            for (ActivityImpl act : activityImpls) {
                if (act.getId().equalsIgnoreCase(activityId)) {
                    ActivityBehavior behavior =act.getActivityBehavior();
                    if(behavior instanceof MultiInstanceActivityBehavior){
                        MultiInstanceActivityBehavior pact = (MultiInstanceActivityBehavior) behavior;
						isCallByListener.set(true);
                        // The expression's value is discarded, so the call only matters for what
                        // the evaluation does, and it runs with the flag already true.
                        pact.getCompletionConditionExpression().getValue(execution);
                        return;
                    }
                }
            }
        }
    }
}
