/*
 * Spring-managed service whose lifecycle hooks only write log lines; no formula evaluation happens
 * in these methods.
 */
package com.quavora.z1.core.formula;

import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.module.ModuleServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Title: 公式计算服务
 * </p>
 * 
 */
@Service
public class FormualServiceImpl implements ManagerService {

	private static Logger log = LoggerFactory.getLogger(ModuleServiceImpl.class);

	@Override
	public void init() {
		log.info("公式服务初始化...");
	}
	
	@Override
	public void unInit() {
		log.info("公式服务反初始化...");
	}
}
