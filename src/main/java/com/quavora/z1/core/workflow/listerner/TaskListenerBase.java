/*
 * Base class that Activiti can call as a task listener, an execution listener or a service-task
 * delegate; only the task path has logic, the other two forward to empty hooks. On a task event it
 * reads the WfContext stored in the process variable cxt. It then either applies a one-shot
 * reassignment for get-back, go-back or retrace, or assigns the task from __assignee checked
 * against getUsers. Finally it writes cxt back. Subclasses supply the eligible users by overriding
 * getUsers.
 */
package com.quavora.z1.core.workflow.listerner;

import com.alibaba.fastjson.JSONArray;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.delegate.JavaDelegate;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.impl.el.FixedValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TaskListenerBase implements  TaskListener, ExecutionListener, JavaDelegate {

	public TaskListenerBase() {
		super();
	}

	private static final long serialVersionUID = 1L;

	@Override
	public void notify(DelegateTask delegateTask) {
		// cxt carries control flags from the caller to this listener; each flag is removed once
		// used, so it affects only one task creation.
		WfContext<String,Object> cxt = delegateTask.getVariable("cxt", WfContext.class);

		String TRUE="1";
		System.out.println(delegateTask.getEventName());
		if(cxt!=null) {
			// Get-back, go-back and retrace are tested in that order and only the first match
			// runs; each uses its own preset assignee string and skips the getUsers check.
			if(TRUE.equals(cxt.get("__isGetBack"))){//取回操作
				String candiates = (String) cxt.get("__getBackAssigned");
				this.setTaskAssigned(delegateTask, cxt, candiates);
				cxt.remove("__isGetBack");
				cxt.remove("__getBackAssigned");
			}else if(TRUE.equals(cxt.get("__isGoBack"))){
				String candiates = (String) cxt.get("__goBackAssigned");
				this.setTaskAssigned(delegateTask, cxt, candiates);
				cxt.remove("__isGoBack");
				cxt.remove("__goBackAssigned");
			}else if(TRUE.equals(cxt.get("__isRetracemen"))){//回溯操作
				String candiates = (String) cxt.get("__retracemenAssigned");
				this.setTaskAssigned(delegateTask, cxt, candiates);
				cxt.remove("__isRetracemen");
				cxt.remove("__retracemenAssigned");
			}else{
				this.doTaskListener(delegateTask,cxt);
			}
		}else{
			// A process started without a context gets an empty one, so doTaskListener finds no
			// __assignee and falls back to getUsers.
			cxt = new WfContext<String,Object>();	// 没有设置流程上下文就启动的流程
			this.doTaskListener(delegateTask,cxt);
		}
		
		
		// Writing cxt back keeps the flag removals, or the new empty context, for later task
		// events.
		delegateTask.setVariable("cxt", cxt);
	}

	/**
	 * Null candidates leave the task untouched; the string is split on commas with entries trimmed
	 * and empties dropped, so "u1, u2" adds two candidate users, while "u1" sets the passed string
	 * as assignee.
	 */
	private void setTaskAssigned(DelegateTask delegateTask, WfContext<String, Object> cxt,String candiates) {
		if(candiates!=null) {
			List<String> users = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(candiates);
			if(users.size()>1) {
				for(String u : users) {
					delegateTask.addCandidateUser(u);
				}
			}else {
				delegateTask.setAssignee(candiates);
			}
		}
	}

	public void doTaskListener(DelegateTask delegateTask,WfContext<String,Object> cxt) {
		List<String> users=null;
		users=this.getUsers(delegateTask,cxt);
		Object assigneeObj=cxt.get("__assignee");
		List<String> assignees = Lists.newArrayList();	
		List<String> copyAssignees = Lists.newArrayList();
		// __assignee may be a single id or a fastjson JSONArray of ids; any other type leaves the
		// list empty.
		if(assigneeObj instanceof String) {
			assignees.add((String)cxt.get("__assignee"));
		}else if(assigneeObj instanceof JSONArray) {
			assignees.addAll((Collection<? extends String>) assigneeObj);
		}
		
		Object copyAssigneeObj=cxt.get("__copyAssignee");
		if(copyAssigneeObj instanceof String) {
			copyAssignees.add((String)copyAssigneeObj);
		}else if(copyAssigneeObj instanceof JSONArray) {
			copyAssignees.addAll((Collection<? extends String>) copyAssigneeObj);
		}
		// Copy recipients get a "copy" identity link on the process instance, not on the task; the
		// key is then removed so they are linked once.
		if(copyAssignees.size()>0) {
			for (String u : copyAssignees) delegateTask.getExecution().getEngineServices().getRuntimeService().addUserIdentityLink(delegateTask.getProcessInstanceId(), u, "copy");
			cxt.remove("__copyAssignee");
		}		
		// Explicit assignees are used only when __startprocess is absent, and each must appear in
		// getUsers or task creation fails with an ActivitiException; with the default empty
		// getUsers, any explicit assignee is rejected.
		if(assignees.size()>0&&(!cxt.containsKey("__startprocess"))){
			for(String userid:assignees){
			  int idx=users.indexOf(userid);
				if(idx==-1) {
					throw new ActivitiException("参与者无权审核该流程");
				}
			}
			// One assignee owns the task directly; two or more become candidates who can claim it.
			if(assignees.size()==1) {//单个人审批
				delegateTask.setAssignee(assignees.get(0));
			}else {  //多个人审批
				delegateTask.addCandidateUsers(assignees);
			}
		}else{
		    // Fallback uses the eligible users: several become candidates, one becomes assignee,
		    // none aborts with an exception naming the task.
		    if(users.size()>1){
				delegateTask.addCandidateUsers(users);
			}else if(users.size()==1){
				delegateTask.setAssignee(users.get(0));
		    }else {
		    	throw new ActivitiException("节点["+delegateTask.getName()+"]无法找到对应的流程参与者");
		    }
		 }
		
		// __assignee survives while __startprocess is set so it can apply to the next task;
		// __startprocess itself is removed here every time, so that carry-over happens once.
		if(!cxt.containsKey("__startprocess")){	
		  cxt.remove("__assignee");
		}
		cxt.remove("__startprocess");
	}

	@Override
	public void notify(DelegateExecution execution) {
		this.doExecutionListener(execution);
	}
	/**
	 * Empty hook; the execution-listener notify only forwards here, so subclasses override this to
	 * act.
	 */
	public void doExecutionListener(DelegateExecution execution) {
	}

	@Override
	public void execute(DelegateExecution execution){
		this.doJavaDelegate(execution);
	
	}
	/**
	 * Empty hook that execute forwards to for service-task use.
	 */
	public void doJavaDelegate(DelegateExecution execution){	
	}



	
	/**
	 * Default returns a new empty list; subclasses override it to supply the users allowed for
	 * this task.
	 */
	public List<String> getUsers(DelegateTask delegateTask,WfContext<String,Object> cxt) {	
		return new ArrayList<String>();
		
	}

	/**
	 * 参与者条件拼成 " and 条件"：条件可以按帮助的写法以 and 开头，没有填写时不拼接
	 */
	protected static String andCondition(FixedValue condition) {
		// Removes one leading whole-word "and" in any case, then prefixes " and " without trimming
		// again: "dept=1" gives " and dept=1", "AND dept=1" gives " and  dept=1", "anderson=1" is
		// kept whole because of \b, and null or blank gives "".
		String con = condition == null ? "" : condition.getExpressionText().trim().replaceFirst("(?i)^and\\b", "");
		return StringUtils.isBlank(con) ? "" : " and " + con;
	}
	

	
   
}
