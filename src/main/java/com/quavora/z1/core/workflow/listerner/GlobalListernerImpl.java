/*
 * Activiti execution listener whose notify returns without acting; DESC and HELP hold the same
 * description text.
 */
package com.quavora.z1.core.workflow.listerner;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

public class GlobalListernerImpl implements ExecutionListener {
	public static final String DESC="全局流程监听器";
	public static final String HELP="全局流程监听器";

	private static final long serialVersionUID = 1L;

	/**
	 * Empty body, so attaching this listener to a process does not change any execution.
	 */
	@Override
	public void notify(DelegateExecution execution) throws Exception {


	}
	

}
