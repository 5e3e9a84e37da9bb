/*
 * Splits a user task into one copy per participant. doTaskListener runs the configured condition
 * text through CoreOrgService.getUsersEx, calls newTask once for each user found, and then assigns
 * the original task to the first user. newTask clones the original task's execution, the task
 * itself and a history row with fresh ids, and inserts all three through the entity managers of
 * the current Activiti command context. It therefore has to be called while an engine command is
 * running, as it is during a listener callback.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.Task;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.service.BaseProcessService;
import com.quavora.z1.core.workflow.service.impl.BaseProcessServiceImpl;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 分裂任务策略 按条件查询参与者，为每个参与者复制一份任务
 */
public class ForkTaskListenerImpl extends TaskListenerBase {

	private static final long serialVersionUID = 1L;
	
	public static final String DESC = "[分裂任务]-分裂任务策略";
	public static final String HELP = "节点事件【完成】时候使用; 参数 condition 可以是 sql语句 where 之后的那部分.可以是以下字段"
			+ " ORGID,USERID,USERNAME,DEPTID,DEPTCODE,ROLEID,ROLECODE,ROLENAME" + " 例如: and orgid='v' and deptid='A' and roleid='c'";

	private FixedValue condition; // 查询参与者的条件

	public FixedValue getCondition() {
		return condition;
	}

	public void setCondition(FixedValue condition) {
		this.condition = condition;
	}

	/**
	 * 从orgTaskId复制一份任务(连同分支和历史任务)，只有一个参与者时指派给该参与者
	 * 
	 * @param orgTaskId
	 * @param assignee
	 * @return
	 */
	public Task newTask(String orgTaskId, String[] assignee) {
		// Fresh ids for the cloned execution and task; the history row reuses the new task id so
		// it pairs with the copied task.
		String newExecutionId = UtilServiceImpl.getUUID();
		String newTaskId = UtilServiceImpl.getUUID();
		BaseProcessService wfService = Context.getApplicationContext().getBean(BaseProcessServiceImpl.class);
		try {
			TaskEntity taskEntity = wfService.findTaskById(orgTaskId);
			ExecutionEntity executionEntity = null;
			// Uses the execution already attached to the task entity when there is one, and
			// otherwise loads it by the task's execution id.
			if (null != taskEntity.getExecution()) {
				executionEntity = taskEntity.getExecution();
			} else {
				executionEntity = (ExecutionEntity) wfService.findExecutionById(taskEntity.getExecutionId());
			}
			// #copy #新建一个分支
			ExecutionEntity newExecution = new ExecutionEntity();
			// Spring's BeanUtils copies matching bean properties through getters and setters, so
			// the clone starts with the original's property values before its id is replaced.
			BeanUtils.copyProperties(executionEntity, newExecution);
			newExecution.setId(newExecutionId);
			// #copy 新建一个任务
			TaskEntity newTask = new TaskEntity();
			BeanUtils.copyProperties(taskEntity, newTask);
			newTask.setId(newTaskId);
			// Pointing the copy at the new execution gives each copied task its own execution row.
			newTask.setExecutionId(newExecutionId);
			newTask.setCreateTime(new Date());
			// Assignee and owner are set only for a single-element array; with several names the
			// copy keeps the assignee and owner copied from the original task.
			if (assignee.length == 1) {
				newTask.setAssignee(assignee[0]);
				newTask.setOwner(assignee[0]);
			}
			// #copy 新建历史任务
			HistoricTaskInstanceEntity newTaskHistory = new HistoricTaskInstanceEntity();
			// The history row is copied from the new task, not the original, so matching
			// properties such as the assignee and execution id come from the copy; its start time
			// is stamped separately.
			BeanUtils.copyProperties(newTask, newTaskHistory);
			newTaskHistory.setStartTime(new Date());
			newTaskHistory.setId(newTaskId);
			CommandContext cmdCxt = org.activiti.engine.impl.context.Context.getCommandContext();
			// #copy 插入数据库
			cmdCxt.getTaskEntityManager().insert(newTask); // 任务表新插入一行
			cmdCxt.getExecutionEntityManager().insert(newExecution); // 任务分支表新插入一行
			cmdCxt.getHistoricTaskInstanceEntityManager().insert(newTaskHistory); // 历史任务表新插入一行
			return newTask;
		} catch (Exception e) {
			throw new ActivitiException("节点[" + orgTaskId + "]" + "无法复制 原因：" + e.toString());
		}
	}
	@Override
	public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		String taskId = delegateTask.getId();
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		List<String> users = null;
		try {
			// The condition text is passed whole to getUsersEx, without the andCondition step the
			// other participant listeners use; a null condition field throws here before any query
			// runs.
			String con=  condition.getExpressionText();
			users = service.getUsersEx(con, cxt);
			// Every participant gets a copied task, including the first one, who also becomes
			// assignee of the original below. With users A and B, there are copies for A and B
			// plus the original task assigned to A.
			for (String user : users) { // 给每个参与者生成一份
				newTask(taskId, new String[] { user });
			}
			if (users.size() > 1) { // 当前任务指派给第一个参与者
				delegateTask.setAssignee(users.get(0));
			} else if (users.size() == 1) {
				delegateTask.setAssignee(users.get(0));
			} else {
				throw new ActivitiException("节点[" + delegateTask.getName() + "]无法找到对应的流程参与者");
			}
		} catch (SQLException e) {
			throw new ActivitiException("节点[" + delegateTask.getName() + "]查询流程参与者错误:" + e.getMessage());
		}
	}
}
