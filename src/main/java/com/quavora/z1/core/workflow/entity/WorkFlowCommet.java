/*
 * Serializable record of one review step on a task: task name, user, review name and numeric
 * value, comment, node id and execution pid, filled either by the seven-argument constructor or by
 * setters.
 */
package com.quavora.z1.core.workflow.entity;

import java.io.Serializable;

public class WorkFlowCommet implements Serializable{
	private static final long serialVersionUID = 1L;
	String taskName;
	String userName;
	String audName;
	Integer audValue;
	String actId;//节点Id
	String executionPid;//executionPid
	String comment;
	/**
	 * Argument order is taskName, userName, audName, audValue, comment, actId, executionPid, which
	 * differs from the field order, so positional callers must follow this list.
	 */
	public WorkFlowCommet(String taskName,String userName,String audName,Integer audValue,String comment,String actId,String executionPid){
		this.taskName=taskName;
		this.audValue=audValue;
		this.userName=userName;
		this.audName=audName;
		this.comment=comment;
		this.actId=actId;
		this.executionPid=executionPid;
	}
	
	public String getExecutionPid() {
		return executionPid;
	}

	public void setExecutionPid(String executionPid) {
		this.executionPid = executionPid;
	}

	public String getActId() {
		return actId;
	}
	public void setActId(String actId) {
		this.actId = actId;
	}
	/**
	 * Leaves every field null, for callers that fill the record through setters afterwards.
	 */
	public WorkFlowCommet(){}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAudName() {
		return audName;
	}
	public void setAudName(String audName) {
		this.audName = audName;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getAudValue() {
		return audValue;
	}

	public void setAudValue(Integer audValue) {
		this.audValue = audValue;
	}
	

}
