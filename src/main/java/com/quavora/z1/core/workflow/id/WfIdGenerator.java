/*
 * Activiti IdGenerator that gives each new engine id from UtilServiceImpl.getUUID().
 */
package com.quavora.z1.core.workflow.id;

import org.activiti.engine.impl.cfg.IdGenerator;
import com.quavora.z1.core.util.UtilServiceImpl;

public class WfIdGenerator implements IdGenerator {

	public  String getNextId() {
		return UtilServiceImpl.getUUID();
	}


}
