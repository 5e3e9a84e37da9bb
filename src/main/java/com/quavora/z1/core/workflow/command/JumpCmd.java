/*
 * Base command for moving a running process to another activity, extended by GetBackCmd and
 * GoBackCmd. A subclass calls execute first to load the current execution and apply the caller's
 * variables, sets destHActivityInstance, and then calls initActivity to resolve both activities
 * from the process definition. The helpers then write user and callback values into the process
 * context variable, delete the tasks on the original execution with an updated audit comment,
 * close their historic activity records and remove historic tasks. All database work goes through
 * the engine's current command context, so the helpers work only while the command runs.
 */
package com.quavora.z1.core.workflow.command;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.HistoricActivityInstanceQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.db.DbSqlSession;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.CommentEntity;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.HistoricActivityInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.delegate.ActivityBehavior;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.workflow.entity.WorkFlowCommet;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.service.BaseProcessService;
import com.quavora.z1.core.workflow.service.WorkFlowServiceImpl;
import com.quavora.z1.core.workflow.service.impl.BaseProcessServiceImpl;
import com.quavora.z1.core.workflow.util.WorkFlowConst;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JumpCmd implements Command<ExecutionEntity>{

	protected ActivityImpl currentActivity;
	protected ActivityImpl destActivity;
	/**
	 * The activity instance being returned to. initActivity, setVariables and the callbacks read
	 * it, so subclasses must set it first.
	 */
	protected HistoricActivityInstanceEntity destHActivityInstance;
	protected HistoricTaskInstance currHTask;
	protected List<TaskEntity> delTask = new ArrayList<TaskEntity>();
	protected String executionId;
	/**
	 * Both services are fetched from the application context when the command is constructed, so
	 * that context must be available at that point.
	 */
	protected CoreOrgService service = Context.getApplicationContext()
			.getBean(CoreOrgServiceImpl.class);
	protected BaseProcessService processService = Context.getApplicationContext().getBean(BaseProcessService.class);
	protected ExecutionEntity currentExecutionEntity;
	protected Task currentTask;
	protected Map<String, Object> variables;
	public static final String REASION_DELETE = "jumpdelete";//REASION_DELETE 删除原因的参数

	
	public JumpCmd(Task currentTask, Map<String, Object> variables) {
		this.currentTask = currentTask;
		this.executionId = currentTask.getExecutionId();	
		this.variables = variables;
	}
	
	/**
	 * Lets inner callback classes reach the enclosing command, as GetBackCmdCallback does for
	 * getAssigneesByActInst.
	 */
	public JumpCmd getCmd() {
		return this;
	}
	
	protected ProcessDefinitionEntity getProcessDefinitionEntity() {
		String processDefinitionId = currentExecutionEntity.getProcessDefinitionId();
		return (ProcessDefinitionEntity) currentExecutionEntity.getEngineServices().
				getRepositoryService().getProcessDefinition(processDefinitionId);
	}
	
    /**
     * Looks up the destination activity by destHActivityInstance's activity id and the current
     * activity by the task's definition key, both in the current process definition.
     * destHActivityInstance must already be set.
     */
    protected void initActivity(){
		ProcessDefinitionEntity definition = getProcessDefinitionEntity();
		this.destActivity = definition.findActivity(this.destHActivityInstance.getActivityId());
    	this.currentActivity = definition.findActivity(this.currentTask.getTaskDefinitionKey());	
    }

	/**
	 * Only loads the execution and applies the caller's variables, returning null; subclasses call
	 * it first and then perform the actual jump.
	 */
	public ExecutionEntity execute(CommandContext commandContext) {
		this.currentExecutionEntity = commandContext.getExecutionEntityManager()
				.findExecutionById(executionId);	
		currentExecutionEntity.setVariables(variables);	
		return null;
	}
	
	protected void updateComment(TaskEntity task) {
		Map<String, Object> variables = task.getVariables();
		String comment = this.processService.getCommenStr(task, variables);
		this.processService.updateTaskComment(task.getId(),task.getProcessInstanceId(), comment);		
	}
	
	protected void updateComment(TaskEntity task, String strMessage) {
		this.processService.updateTaskComment(task.getId(),task.getProcessInstanceId(), strMessage);		
	}
	
	/**
	 * Records result on the task's audit comment. An existing JSON comment has its result name and
	 * value replaced. Otherwise a new comment is built from the task, the acting user's name, the
	 * result text and the memo, where __AUDNAME and __AUDITMEMO in the execution's context
	 * override the text and the memo.
	 */
	protected void updateComment(TaskEntity task, ExecutionEntity executionEntity, WorkFlowConst.ConfirmResult result, String beiz) {
		List<Comment> comments = org.activiti.engine.impl.context.Context.getCommandContext()
				.getCommentEntityManager().findCommentsByTaskIdAndType(task.getId(), "comment");
		if (comments.size()>0) {
			CommentEntity comment = (CommentEntity)comments.get(0);
			WorkFlowCommet workFlowCommet = JSON.parseObject(comment.getFullMessage(), WorkFlowCommet.class);
			// The result's ordinal indexes CONFIRMRESULTTEXT for the display name and is also
			// stored as the numeric value.
			workFlowCommet.setAudName(WorkFlowConst.CONFIRMRESULTTEXT[result.ordinal()]);
			workFlowCommet.setAudValue(result.ordinal());
			String newMsg = JSON.toJSONString(workFlowCommet);
			comment.setFullMessage(newMsg);
			// The short message collapses whitespace runs and is cut to 160 characters plus an
			// ellipsis when longer than 163. A 200-character text therefore becomes 163
			// characters, while a 163-character one is kept whole.
			String eventMessage = newMsg.replaceAll("\\s+", " ");
            if (eventMessage.length() > 163) {
                eventMessage = eventMessage.substring(0, 160) + "...";
            }
			comment.setMessage(eventMessage);
		    updateComment(task, newMsg);	// 意见不能 update：删除后重新添加
		}else {
			String wfUseName = null;
			BaseProcessServiceImpl wfService = Context.getInstance().getBean(BaseProcessServiceImpl.class); 
			// For a get-back, the acting user is the caller and the memo is replaced by a fixed
			// format with that user's name. Otherwise the user is the task's assignee or, when the
			// task is unassigned, the names of its candidate assignees.
			if (result==WorkFlowConst.ConfirmResult.cfQuhui) {
				wfUseName = this.processService.getWfUserName(WorkFlowUtil.getUserAssign());
				beiz = String.format("[%s]取回", wfUseName);
				
			} else {
				if (task.getAssignee() == null) {
					wfUseName = this.processService.getAssigeeNamesByTaskId(task.getId());
				}else {
					wfUseName = wfService.getWfUserName(task.getAssignee());
				}
			}
			WfContext<String, Object> cxt = executionEntity.getVariable("cxt", WfContext.class);				
			String aduName = WorkFlowConst.CONFIRMRESULTTEXT[result.ordinal()];
			if(cxt.containsKey("__AUDNAME")) {
				aduName = (String)cxt.get("__AUDNAME");
			}
			if(cxt.containsKey("__AUDITMEMO")) {
				beiz = (String)cxt.get("__AUDITMEMO");
			}
			WorkFlowCommet commetObj = new WorkFlowCommet(task.getName(), wfUseName, aduName, result.ordinal(),
					beiz, task.getTaskDefinitionKey(), executionEntity.getParentId());
			String comment = JSON.toJSONString(commetObj);
			updateComment(task, comment);		
		}	
	}
	
    protected Boolean isMultiInstance(ActivityImpl activityImpl){
    	ActivityBehavior behavior = activityImpl.getActivityBehavior();
    	return behavior instanceof MultiInstanceActivityBehavior;
    }
    
    /**
     * Joins the assigned user ids with commas, so [u1, u2] gives "u1,u2"; a null instance gives an
     * empty string.
     */
    protected String getAssigneesByActInst(HistoricActivityInstanceEntity actInst) {
		if (actInst==null) {
			return "";
		}
		List<String> wfuserIds = WorkFlowUtil.getAssignedsByActInst(actInst);
    	return Joiner.on(",").join(wfuserIds);
    }
    
   
	protected void addComment(TaskEntity task) {
		Map<String, Object> variables = task.getVariables();
		String comment = this.processService.getCommenStr(task, variables);
		this.processService.addTaskComment(task.getId(),task.getProcessInstanceId(), comment);

	}
	
	
	/**
	 * Copies the destination assignee's org, dept, role and user ids, and their codes, into the
	 * execution's cxt variable. It then runs the callback on that context and stores it back on
	 * the execution.
	 */
	protected void setVariables(ExecutionEntity executionEntity, JmpCallback callBack) {	
		// ORGID_DEPTID_ROLEID_USERID
		String[] userStr = destHActivityInstance.getAssignee().split("_");
		Integer userNameCount = 3;
		// Only assignees with at least four underscore-separated parts are handled. For example,
		// "o1_d2_r3_u4" yields orgid o1 and userid u4, and parts beyond the fourth are ignored.
		// With fewer parts nothing is written and the callback does not run.
		if (userStr.length>userNameCount) {
			String orgId = userStr[0];
			String deptId = userStr[1];
			String roleId = userStr[2];
			String userId = userStr[3];
			@SuppressWarnings("unchecked")
			WfContext<String, Object> cxt = (WfContext<String, Object>) executionEntity.getVariable("cxt");
			cxt.put("orgid", orgId);
			cxt.put("deptid", deptId);
			cxt.put("roleid", roleId);
			cxt.put("userid", userId);	
			cxt.put("orgcode", WorkFlowServiceImpl.getOrgService().getOrgCode(orgId));
			cxt.put("deptcode", WorkFlowServiceImpl.getOrgService().getDeptCode(deptId));
			cxt.put("rolecode", WorkFlowServiceImpl.getOrgService().getRoleCode(roleId));
			cxt.put("usercode", WorkFlowServiceImpl.getOrgService().getUserCode(userId));
			//设置环节审核属性
			if(callBack!=null) {
				callBack.call(cxt);
			}			
			executionEntity.setVariable("cxt", cxt);				
		}
	}	
	
	/**
	 * Closes every unfinished historic activity instance for the current task's execution and
	 * activity, using the result's text as the end reason, and updates each one through the
	 * DbSqlSession.
	 */
	protected void maskHistoricActivityEnd(WorkFlowConst.ConfirmResult result) {		
		String deleteResion = WorkFlowConst.CONFIRMRESULTTEXT[result.ordinal()];
		HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();
		acquery.executionId(currentTask.getExecutionId()).activityId(currentTask.getTaskDefinitionKey()).unfinished();		
		List<HistoricActivityInstance> hiEnts = org.activiti.engine.impl.context.Context
				.getCommandContext().getHistoricActivityInstanceEntityManager().
				findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));
		for (HistoricActivityInstance hiEnt : hiEnts) {
			HistoricActivityInstanceEntity ent = (HistoricActivityInstanceEntity)hiEnt;
    		ent.markEnded(deleteResion);
		    getDbSqlSession().update(ent);
		}
	}
	
	protected void deleteTaskExcludeComment(WorkFlowConst.ConfirmResult result) {
		for (TaskEntity taskEntity : org.activiti.engine.impl.context.Context.getCommandContext()
				.getTaskEntityManager().findTasksByExecutionId(executionId)) {
			
			// A task carrying a multi-instance count above one has that count reset to 1 before it
			// is removed.
			Integer nrOfInstances = (Integer)taskEntity.getVariable("nrOfInstances");
			if(nrOfInstances!=null && nrOfInstances>1) {
				taskEntity.setVariable("nrOfInstances", 1);	// 如果多实例，则去掉其他加签的
			}
			// The comment update targets currentTask and runs once for each task found, before
			// that task is deleted and its historic record removed.
			updateComment((TaskEntity)currentTask, currentExecutionEntity, result, null);
			org.activiti.engine.impl.context.Context.getCommandContext().getTaskEntityManager()
				.deleteTask(taskEntity, REASION_DELETE, false); deleteHistoricTask(taskEntity.getId());
		}		
	}

	/**
	 * Looks up one historic activity instance by id, returning null when none matches.
	 */
	protected HistoricActivityInstanceEntity getActInst(String actInstId) {
		HistoricActivityInstanceQueryImpl query = new HistoricActivityInstanceQueryImpl();
		query.activityInstanceId(actInstId);
		List<HistoricActivityInstance> destHActivityInstances = org.activiti.engine.impl.context.Context.getCommandContext()
				.getHistoricActivityInstanceEntityManager().findHistoricActivityInstancesByQueryCriteria(query,
						new Page(0, Integer.MAX_VALUE));
		if (destHActivityInstances.size()>0) {
			return (HistoricActivityInstanceEntity)destHActivityInstances.get(0);
		}else {
			return null;
		}
	}
	
	protected void deleteHistoricTask(String taskId) {
		HistoricTaskInstanceEntity historicTaskInstance = (HistoricTaskInstanceEntity)
				getDbSqlSession().selectOne("selectHistoricTaskInstance", taskId);
	    if (historicTaskInstance != null) {
	      getDbSqlSession().delete(historicTaskInstance);
	    }
	}
	
	protected DbSqlSession getDbSqlSession() {
		return org.activiti.engine.impl.context.Context.getCommandContext()
				.getSession(DbSqlSession.class);
	}
	
	/**
	 * Hook that setVariables runs on the process context before storing it, so each jump command
	 * can add its own flags.
	 */
	public interface JmpCallback {
	    void call(WfContext<String, Object> cxt);
	}
}
