/*
 * Runs start-up for business modules: init calls scanImplClass, then calls init on each entry of
 * the public modules list in list order, while unInit only logs.
 */
package com.quavora.z1.core.module;

import com.quavora.z1.core.base.ManagerService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ModuleServiceImpl implements ManagerService{
	private static Logger log = LoggerFactory.getLogger(ModuleServiceImpl.class);

	@Override
	public void init() {
		log.info("业务模块管理初始化...");		
		// A failure in scanning or in any module's init is caught and logged, and modules after it
		// in the list are not initialised.
		try {
			scanImplClass();
			for (Module m :modules) {
				m.init();
			}
		}catch(Exception e) {
			log.error("业务模块管理初始化失败:"+e.toString());
		}
	}

	@Override
	public void unInit() {
		log.info("业务模块管理反初始化...");		
	}
	public List<Module> modules=new ArrayList();
 	protected void scanImplClass() throws InstantiationException, IllegalAccessException {
	}

	
}
