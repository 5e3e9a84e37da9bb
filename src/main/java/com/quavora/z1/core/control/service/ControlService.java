package com.quavora.z1.core.control.service;

import com.quavora.z1.core.base.RetVo;

import java.util.Map;

/**
 * Entry points for running Groovy text or a zipped script bundle.
 */
public interface ControlService {

	public RetVo executeScript(String script, Map<String, Object> params) throws Exception;
	
	public RetVo executeZlFile(String fileName);
}
