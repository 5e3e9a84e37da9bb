/*
 * Plain data holder for a deployment's id, name, deployment time and tenant id, with getters and
 * setters only.
 */
package com.quavora.z1.core.workflow.entity;

import java.util.Date;

/**
 * 流程部署信息（Activiti Deployment 的可序列化视图）
 */
public class DeploymentVo {
	private String id;
	private String name;
	/**
	 * Date is mutable and stored by reference, so the getter hands out the same instance.
	 */
	private Date deploymentTime;
	private String tenantId;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Date getDeploymentTime() { return deploymentTime; }
	public void setDeploymentTime(Date deploymentTime) { this.deploymentTime = deploymentTime; }
	public String getTenantId() { return tenantId; }
	public void setTenantId(String tenantId) { this.tenantId = tenantId; }
}
