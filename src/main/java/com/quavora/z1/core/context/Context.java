package com.quavora.z1.core.context;

import com.quavora.z1.core.base.BaseAbstractContextImpl;
import com.quavora.z1.core.cache.CacheServiceImpl;
import com.quavora.z1.core.config.service.impl.ConfigServiceImpl;
import com.quavora.z1.core.filesystem.FileSystemServiceImpl;
import com.quavora.z1.core.log.LogServiceImpl;
import com.quavora.z1.core.message.MessageServiceImpl;
import com.quavora.z1.core.plan.service.impl.PlanServiceImpl;
import com.quavora.z1.core.script.ScriptEngineServiceImpl;
import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.util.SpringContextUtil;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.workflow.service.WorkFlowServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class Context extends BaseAbstractContextImpl {

	private static Context scontext = null;
	private static Logger log = LoggerFactory.getLogger(Context.class);
	/**
	 * 配置文件服务
	 */
	@Autowired
	public ConfigServiceImpl config;
	/**
	 * 缓存服务
	 */
	@Autowired
	public CacheServiceImpl cacheService;

	/**
	 * 计划服务
	 */
	@Autowired
	public PlanServiceImpl planService;

	/**
	 * 安全服务
	 */
	@Autowired
	public SecurityServiceImpl securityService;

	/**
	 * 工作流服务
	 */
	@Autowired
	public WorkFlowServiceImpl workFlowService;

	/**
	 * 日志服务
	 */
	@Autowired
	public LogServiceImpl logService;

	/**
	 * utli服务
	 */
	@Autowired
	public UtilServiceImpl utilService;

	/**
	 * 脚本引擎服务
	 */
	@Autowired
	public ScriptEngineServiceImpl scriptEngineService;

	/**
	 * 消息服务
	 */
	@Autowired
	public MessageServiceImpl messageService;

	@Autowired
	public FileSystemServiceImpl fileSystemService;

	/**
	 * Lazily fetches the bean named "context" from the Spring root context on the first call and
	 * caches it in a static field. The check runs under the class lock, so concurrent first
	 * callers all get one instance. SpringContextUtil must already hold the application context.
	 */
	public static Context getInstance() {
		synchronized (Context.class) {
			if (scontext == null) {
				ApplicationContext cxt = getApplicationContext();
				scontext = (Context) cxt.getBean("context");
			}
		}
		return scontext;
	}

	private Context() {
	}

	@Override
	public void init() {
		// Services start in this fixed order, logService first and fileSystemService last. unInit
		// stops its own set in its own order, so changes to one list are not mirrored in the
		// other.
		log.info("平台开始初始化...");
		logService.init();
		config.init();
		cacheService.init();
		securityService.init();
		workFlowService.init();
		scriptEngineService.init();
		planService.init();
		fileSystemService.init();
		log.info("平台结束初始化");
	}

	@Override
	public void unInit() {
		cacheService.unInit();
		securityService.unInit();
		workFlowService.unInit();
		config.unInit();
		logService.unInit();
		scriptEngineService.unInit();
		fileSystemService.unInit();
	}

	/**
	 * Unchecked cast: a mismatched T fails with ClassCastException at the caller's assignment, not
	 * inside this method.
	 */
	public <T> T getBean(String name) {
		return (T) getApplicationContext().getBean(name);
	}

	public <T> T getBean(Class<T> clname) {
		return getApplicationContext().getBean(clname);
	}

	public static ApplicationContext getApplicationContext() {
		return SpringContextUtil.getSpringApplicationContext();
	}

	public static ApplicationContext getMVCApplicationContext() {
		return SpringContextUtil.getSpringMvcApplicationMvcContext();
	}

}
