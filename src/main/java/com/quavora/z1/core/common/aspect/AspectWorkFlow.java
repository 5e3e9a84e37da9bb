/*
 * Runs before every CoreDataSourceServiceImpl.post call and starts or advances a workflow process
 * for each row change whose __ext map asks for it. Each change is a map holding __data, __org,
 * __ext and __type. Changes of type sqlCommand are skipped. For the rest, the org, data and ext
 * maps are merged into one variable map and passed to the workflow service reached through
 * Context. __STARTPROCESS starts a process and writes the returned instance id into the row's
 * __data as SYS_PID. __CONFIGPROCESS completes a step of an existing instance. Both can fire for
 * one change, with the start running first, and any failure is rethrown so the advised post does
 * not run.
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

/**
 * @Description: 工作流流程切面
 */

@Aspect
@Component
public class AspectWorkFlow {

	// 流程启动/审核切面入口，__STARTPROCESS、__CONFIGPROCESS字段
	@Before(value = "execution(* com.quavora.manager.service.impl.CoreDataSourceServiceImpl.post(..))")
	public void beforePost(JoinPoint joinPoint) throws Exception {
		System.out.println(joinPoint.toString());
		Object[] args = joinPoint.getArgs();
		if (args.length > 0) {
			// Unchecked cast: the first argument must be a list of change maps, or a
			// ClassCastException is thrown here.
			ArrayList<Map<String, Object>> rowParams = (ArrayList<Map<String, Object>>) args[0];
			for (Map<String, Object> change : rowParams) {
				Map<String, Object> extParams = (Map<String, Object>) change
						.get("__ext");
				Map<String, Object> rowData = (Map<String, Object>) change
						.get("__data");
				Map<String, Object> orgData = (Map<String, Object>) change
						.get("__org");
				String type = (String) change.get("__type");

				if ("sqlCommand".equalsIgnoreCase(type)) {
					continue;
				}
				Map<String, Object> params = new HashMap<String, Object>();
				// Later maps overwrite earlier keys: if both __org and __data hold NAME, the
				// __data value wins. __org and __data must be present, since putAll rejects null.
				params.putAll(orgData);
				params.putAll(rowData);
				if (extParams != null) {
					params.putAll(extParams);
				}
				if(extParams!=null){
					// 流程启动入口
					if (extParams.containsKey("__STARTPROCESS")) {
						String processIndentifier = (String) extParams.get("__STARTPROCESS");
						String auditMemo = (String) extParams.get("__AUDITMEMO");
						// __AUDNFLAG may be an Integer or a numeric String, so "2" becomes 2. A
						// missing flag or a non-numeric string makes parseInt throw
						// NumberFormatException.
						Object audflag = extParams.get("__AUDNFLAG");
						Integer SYS_AUDFLAG;
						if(audflag instanceof Integer){
							SYS_AUDFLAG=(Integer) audflag;
						}else {
							SYS_AUDFLAG=Integer.parseInt((String) audflag);
						}
						// Put before the ext merge below, so a confirm key inside __ext overrides
						// this value in the start branch.
						params.put("confirm",SYS_AUDFLAG);
						try {
							params.putAll(orgData);
							params.putAll(rowData);
							params.putAll(extParams);
							String pId=startWorkFlow(processIndentifier, auditMemo,params);
							// rowData is the same map the advised post receives, so the new
							// SYS_PID travels with the row.
							rowData.put("SYS_PID", pId);


						} catch (Exception e) {
							// Uses the wrapped exception's message when there is one and keeps the
							// original exception as the cause.
							if (e.getCause() != null) {
								throw new Exception("流程启动失败:" + e.getCause().getMessage(), e);
							} else {
								throw new Exception("流程启动失败:" + e.getMessage(), e);
							}
						}
					}
					// 流程审核入口
					if (extParams.containsKey("__CONFIGPROCESS")) {
						// 流程审核入口 processInstanceId是新建时返回的流程实例id
						String processId = (String) extParams.get("__CONFIGPROCESS");
						String auditMemo = (String) extParams.get("__AUDITMEMO");
						Object audflag = extParams.get("__AUDNFLAG");
						Integer SYS_AUDFLAG;
						if(audflag instanceof Integer){
							SYS_AUDFLAG=(Integer) audflag;
						}else {
							SYS_AUDFLAG=Integer.parseInt((String) audflag);
						}

						// 根据审核结果设置退回、取回或原路退回标记
						if(SYS_AUDFLAG==WorkFlowConst.ConfirmResult.cfTuih.ordinal()){
							extParams.put("goFirst", true);
						}else if(SYS_AUDFLAG==WorkFlowConst.ConfirmResult.cfQuhui.ordinal()){
							extParams.put("getBack", true);
						}else if(SYS_AUDFLAG==WorkFlowConst.ConfirmResult.cfYuanlth.ordinal()){
							extParams.put("goPrv", true);
						}

						params.putAll(orgData);
						params.putAll(rowData);
						params.putAll(extParams);
						// Set after the merge, so in the audit branch the parsed flag always wins
						// over any confirm key in __ext.
						params.put("confirm",SYS_AUDFLAG);

						try {
							confirmWorkFlow(processId, auditMemo,params);
						} catch (Exception e) {
							if (e.getCause() != null) {
								throw new Exception("流程审核失败:" + e.getCause().getMessage(), e);
							} else {
								throw new Exception("流程审核失败:" + e.getMessage(), e);
							}
						}

					}
				}
			}
		}
	}

	/**
	 * 启动流程
	 * @return 流程实例id
	 * @throws Exception
	 */
	private String startWorkFlow(String processIndentifier, String auditMemo,Map<String, Object> variables ) throws Exception {
		// Returns the instance id from the workflow service; beforePost stores it as SYS_PID.
		return Context.getInstance().workFlowService.startProcess(processIndentifier, variables);
	}

	/**
	 * 审核流程
	 */
	private void confirmWorkFlow(String processInstanceId, String auditMemo,Map<String, Object> variables) throws Exception{
		// The variables carry confirm plus any goFirst, getBack or goPrv marker set by beforePost.
		Context.getInstance().workFlowService.completeProcess(processInstanceId, variables);
	}

}
