/*
 * Assigns the user task to the current user taken from the workflow context, or back to the
 * process starter when the confirm value marks a return. It also copies any comment onto the task
 * description. When the context has no start_userid yet, it records the current user's key as the
 * task variable start_userid.
 */
package com.quavora.z1.core.workflow.listerner.usertask;

import com.google.common.collect.Lists;
import org.activiti.engine.delegate.DelegateTask;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

import java.util.List;

public class StartListener extends TaskListenerBase {

	public static final String DESC="[普通任务]-流程启动策略";
	public static final String HELP="选择当前登录用户作为参与者 无参数 选择就可生效";

	private static final long serialVersionUID = 1L;
	private String orgid;
	private String deptid;
	private String roleid;
	private String userid;



	public String getOrgid() {
		return orgid;
	}


	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}


	public String getDeptid() {
		return deptid;
	}


	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}


	public String getRoleid() {
		return roleid;
	}


	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}


	public String getUserid() {
		return userid;
	}


	public void setUserid(String userid) {
		this.userid = userid;
	}


	@SuppressWarnings("deprecation")
	@Override
	public List<String> getUsers(DelegateTask delegateTask, WfContext<String, Object> cxt) {
		List<String> ret=Lists.newArrayList();

		String userId = (String) cxt.get("userid");
		String roleId = (String) cxt.get("roleid");
		String deptId = (String) cxt.get("deptid");
		String orgId = (String) cxt.get("orgid");

		// The key is org, dept, role and user joined with underscores; for example, o1, d2, r3 and
		// u4 give o1_d2_r3_u4, and a missing part appears as null.
		String userkey=orgId+"_"+deptId+"_"+roleId+"_"+userId;
		//task 会存到每一个节点上的，所以start用户只在申请的入口那一个节点保存
		String commentName="comment";
		if (delegateTask!=null && cxt.get(commentName)!=null) {
			delegateTask.setDescription((String)cxt.get("comment"));
		}
		String startuserkey=(String)cxt.get("start_userid");
		if (startuserkey==null) {
			delegateTask.setVariable("start_userid",userkey );
		}
		//是否退回操作
		String confirm=(String)cxt.get("confirm");
		// confirm must equal the decimal string of the constant's ordinal. In that case the
		// start_userid read from the context is used instead of the current user.
		if (confirm != null && confirm.equals(String.valueOf(WorkFlowConst.ConfirmResult.cfTuih.ordinal()))) {
			//指定申请人
			ret.add(startuserkey);
		}else {
			if(delegateTask!=null) {
				ret.add(userkey);
			}
		}	
		return ret;
	}

}
