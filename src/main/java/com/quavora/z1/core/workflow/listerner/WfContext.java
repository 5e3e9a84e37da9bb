/*
 * Case-insensitive map that carries workflow variables and adds helper methods over them. Most
 * helpers fetch CoreOrgServiceImpl from the application context on every call and query
 * department, role or org data, reading the current department and org from the map's deptid and
 * orgid entries. Others run SQL through SqlExecutor with this map passed along, run shell commands
 * through CommandUtil, build CounterSignService instances, add copy users to a process instance
 * through WorkFlowServiceImpl, or look up beans. setVar, sqlNoResult, sqlNoResultEx and copyTo
 * return true whenever they finish without an exception.
 */
package com.quavora.z1.core.workflow.listerner;

import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.CommandUtil;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.workflow.service.CounterSignService;
import com.quavora.z1.core.workflow.service.WorkFlowServiceImpl;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

/**
 * Keys match regardless of case, so "deptid" and "DEPTID" reach the same entry the
 * current-department helpers read.
 */
public class WfContext<A,B> extends CaseInsensitiveMap<A, B>{

	private static final long serialVersionUID = 1L;

	/**
	 * True when getUpDeptRolesUsers returns at least one user for the department and condition,
	 * with true passed as its third argument.
	 */
	public boolean hasUpUserByContidion(String deptId, String condition) throws SQLException {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		return service.getUpDeptRolesUsers(deptId,condition,true).size()>0;
	}
	public Context getContext() {
		return Context.getInstance();
	}

	public String getUUID() {
		return UtilServiceImpl.getUUID();
	}


	
	/**
	 * Wraps the code as rolecode='<code>': "mgr" gives the condition " rolecode='mgr'", passed to
	 * hasUpUserByContidion.
	 */
	public boolean hasUpRole(String deptId, String rolecode) throws SQLException {
		return this.hasUpUserByContidion(deptId, " rolecode='"+rolecode+"'");
		
	}
	/**
	 * Uses this map's deptid entry as the department; a missing key passes null.
	 */
	public boolean hasUpRoleCurrDept(String rolecode) throws SQLException {
		return this.hasUpUserByContidion((String)this.get("deptid"), " rolecode='"+rolecode+"'");
	}
	
	/**
	 * Same condition shape with a trailing space, but checked within the department through
	 * hasUserByCondition instead of upward.
	 */
	public boolean hasRoleInDept(String deptId, String rolecode) throws SQLException {
		return this.hasUserByCondition(deptId, " rolecode='"+rolecode+"' ");
		
	}
	public boolean hasRoleCurrDept(String rolecode) throws SQLException {
		return this.hasUserByCondition((String)this.get("deptid"), " rolecode='"+rolecode+"' ");
	}
	public boolean hasRoleInOrg(String orgId, String roleCode) throws SQLException {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		return service.hasRole(orgId,roleCode);
	}
	/**
	 * Like hasRoleInOrg but takes the org from this map's orgid entry.
	 */
	public boolean hasRoleInCurrOrg(String roleCode) throws SQLException {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		return service.hasRole((String)this.get("orgid"),roleCode);
	}

	/**
	 * True only when the org service returns a non-blank parent id for the orgid entry.
	 */
	public boolean hasUpOrg() throws SQLException {
		boolean bRet=false;
		CoreOrgService orgService = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		String curOrgId = (String)this.get("orgid");		
		String parentOrgId = orgService.getParentOrgId(curOrgId);
		if(StringUtils.isNotBlank(parentOrgId)) {
			bRet=true;
		}
		return bRet;
	}
	/**
	 * Returns false without a role query when there is no parent org; otherwise asks whether the
	 * parent org has the role.
	 */
	public boolean hasRoleInUpOrg(String roleCode) throws SQLException {
		boolean bRet=false;
		CoreOrgService orgService = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		String curOrgId = (String)this.get("orgid");		
		String parentOrgId = orgService.getParentOrgId(curOrgId);
		if(StringUtils.isBlank(parentOrgId)) {
			return false;
		}
		bRet= orgService.hasRole(parentOrgId,roleCode);
		return bRet;
	}
	public boolean hasUserByCondition(String deptId, String condition) throws SQLException {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		return service.getDeptRolesUsers(deptId,condition).size()>0;
	}
	/**
	 * Reads the first returned value as an integer: no rows or "0" gives false, "3" gives true,
	 * and a non-numeric first value throws NumberFormatException.
	 */
	public boolean sql(String sql) {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		List<String> rets = service.getExecSql(sql);
		return rets.size()==0?false:Integer.valueOf(rets.get(0))!=0;
	}

	public boolean sqlNoResult(String sql){
		return sqlNoResultEx(sql);
	}
	/**
	 * Passes this map to execSql alongside the SQL and returns true afterwards, so the result
	 * carries no outcome; failures appear only as exceptions.
	 */
	public boolean sqlNoResultEx(String sql){
		SqlExecutor sqlExecutor= Context.getInstance().getBean(SqlExecutor.class);
		sqlExecutor.execSql(sql,this);
		return true;
	}

	/**
	 * Returns true after the put, so the call can sit where a boolean is expected.
	 */
	public boolean setVar(A varName, B value) {
		this.put(varName, value);
		return true;
	}

	public ScriptContext getScriptContext() {
		return new ScriptContext();
	}

	/**
	 * Passes null for path and dir and returns CommandUtil's result code for the run.
	 */
	public Boolean exeCmd(String cmd, String charSet, Integer timeOut) throws Exception {
		CommandUtil.ExeInfo ret = CommandUtil.execute(cmd, null, null, charSet, timeOut);
		return ret.getResultCode();
	}
	public Boolean exeCmd(String cmd,String path, String dir, String charSet, Integer timeOut) throws Exception {
		CommandUtil.ExeInfo ret = CommandUtil.execute(cmd, path, dir, charSet, timeOut);
		return ret.getResultCode();
	}
	/**
	 * Uses GBK as charset and 30 as timeout, in whatever unit CommandUtil applies.
	 */
	public Boolean exeCmd(String cmd) throws Exception {
		return this.exeCmd(cmd, "GBK", 30);
	}

	public CounterSignService getCounterSignService() {
		return new CounterSignService();
	}

	/**
	 * type indexes csType.values() by position: 0 picks the first constant, an out-of-range value
	 * throws ArrayIndexOutOfBoundsException, and null fails on unboxing.
	 */
	public CounterSignService getCounterSignService(Integer type, Object param) {
		return new CounterSignService(CounterSignService.csType.values()[type],param);
	}
	public CounterSignService getCounterSignService(Integer type, String className,Object param) {
		return new CounterSignService(CounterSignService.csType.values()[type],className,param);
	}
	public Boolean copyTo(String condition) throws Exception {
		// Takes the execution from Activiti's current execution context, so it depends on being
		// called while the engine is running one.
		ExecutionEntity  execution =org.activiti.engine.impl.context.Context.getExecutionContext().getExecution();
		this.copyTo(execution, condition);
		return true;
	}
	public Boolean copyTo(ExecutionEntity execute,String condition) throws Exception {
			CoreOrgService orgService = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
			WorkFlowServiceImpl wfService = Context.getApplicationContext().getBean(WorkFlowServiceImpl.class);
			// Resolves users from the condition with this map supplied; a null or empty result
			// adds nobody, yet true is still returned.
			List<String> wfUserIds = orgService.getUsersEx(condition,this);
			if (wfUserIds!=null&&wfUserIds.size()>0){
				wfService.addCopyUsers(execute.getProcessInstanceId(),wfUserIds);
			}
			return true;
	}
	/**
	 * The bean is cast to whatever T the caller expects, so a mismatched type fails with
	 * ClassCastException only where the result is used.
	 */
	public <T> T  getBean(String beanName) {
		return (T) Context.getApplicationContext().getBean(beanName);
	}
	public <T> T  getBean(Class<T> className) {
		return Context.getApplicationContext().getBean(className);
	}

}
