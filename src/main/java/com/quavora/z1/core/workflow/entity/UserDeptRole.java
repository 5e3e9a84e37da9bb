/*
 * Flat holder for one joined user, department and role row, with a getter and setter per field and
 * no logic.
 */
package com.quavora.z1.core.workflow.entity;

/**
 * 用户-部门-角色 关系（流程候选人计算用），字段对应 CORE_USERDEPT/CORE_USER/BD_DEPT/CORE_ROLE 联查结果列
 */
public class UserDeptRole {
	/**
	 * Boxed so that a missing column value stays null instead of becoming zero.
	 */
	private Integer rolelev;
	/**
	 * Ids and codes are plain strings; no field is validated or given a default.
	 */
	private String orgid;
	private String userid;
	private String username;
	private String usercode;
	private String deptid;
	private String deptcode;
	private String roleid;
	private String rolecode;
	private String rolename;
	/**
	 * Kept upper case with an underscore, so the JavaBean property name taken from getSYS_PARENTID
	 * is SYS_PARENTID. Renaming the field or getter changes the property name that bean mappers
	 * see.
	 */
	private String SYS_PARENTID;

	public Integer getRolelev() { return rolelev; }
	public void setRolelev(Integer rolelev) { this.rolelev = rolelev; }
	public String getOrgid() { return orgid; }
	public void setOrgid(String orgid) { this.orgid = orgid; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getUsercode() { return usercode; }
	public void setUsercode(String usercode) { this.usercode = usercode; }
	public String getDeptid() { return deptid; }
	public void setDeptid(String deptid) { this.deptid = deptid; }
	public String getDeptcode() { return deptcode; }
	public void setDeptcode(String deptcode) { this.deptcode = deptcode; }
	public String getRoleid() { return roleid; }
	public void setRoleid(String roleid) { this.roleid = roleid; }
	public String getRolecode() { return rolecode; }
	public void setRolecode(String rolecode) { this.rolecode = rolecode; }
	public String getRolename() { return rolename; }
	public void setRolename(String rolename) { this.rolename = rolename; }
	public String getSYS_PARENTID() { return SYS_PARENTID; }
	public void setSYS_PARENTID(String SYS_PARENTID) { this.SYS_PARENTID = SYS_PARENTID; }
}
