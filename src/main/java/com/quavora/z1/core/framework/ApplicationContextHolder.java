/*
 * Stores the Spring ApplicationContext in a static field when Spring injects it, and serves it to
 * static callers. getApplicationContext and getBean throw IllegalStateException until injection
 * has happened or after cleanHolder. Each injection also builds an Activiti process engine from
 * the context's DataSource and DataSourceTransactionManager beans and registers it with
 * ProcessEngines.
 */
package com.quavora.z1.core.framework;

import org.activiti.engine.ProcessEngines;
import org.activiti.spring.ProcessEngineFactoryBean;
import org.activiti.spring.SpringProcessEngineConfiguration;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * 获取Spring上下文管理器
 * 
 */
public class ApplicationContextHolder implements ApplicationContextAware {

    private static Logger log = LoggerFactory.getLogger(ApplicationContextHolder.class);
	
	/**
	 * Spring上下文实例
	 */
	private static ApplicationContext applicationContext;

	/**
	 * 注入Sping上下文
	 * 
	 * @param context Spring上下文
	 * @throws BeansException
	 */
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
	    // The stored context is replaced only by a non-null context that differs from it, so a
	    // null argument keeps the previous context and a repeated injection is not logged again.
	    if(null != context && !context.equals(applicationContext)){
	        applicationContext = context;
	        log.info("获取Spring 上下文:" + applicationContext.getDisplayName());
	    }
	    // Runs on every injection, even when the stored context was not replaced. Any exception,
	    // including IllegalStateException when no context is stored yet, is printed and swallowed,
	    // so startup continues without the engine.
	    try {
            createWorkflowBean();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 获取Spring上下文 如果未注入则抛IllegalStateException
	 * 
	 * @return ApplicationContext
	 */
	public static ApplicationContext getApplicationContext() {
	    if (applicationContext == null) {
	        throw new IllegalStateException("无法获取系统上下文");
	    }
	    return applicationContext;
	}

	/**
	 * 根据Bean名称获取
	 * 
	 * @param beanName Bean名称
	 * @return Bean实例
	 * @throws BeansException
	 */
	public static Object getBean(String beanName) {
		return getApplicationContext().getBean(beanName);
	}

	/**
	 * 清除
	 */
	public static void cleanHolder() {
		// Afterwards getApplicationContext and getBean throw IllegalStateException until Spring
		// injects a context again.
		applicationContext = null;
	}
	/**
	 * 
	 * 描述: 实例化Workflow 相关bean
	 *
	 * @throws Exception
	 */
    private static void createWorkflowBean() throws Exception {
        
        // getBean by type requires exactly one matching bean; Spring throws when none or several
        // are defined, and that exception ends up in the catch block of setApplicationContext.
        DataSource dataSource = getApplicationContext().getBean(DataSource.class);
        // 工作流事务管理器
        DataSourceTransactionManager transactionManager = getApplicationContext().getBean(
                DataSourceTransactionManager.class);
        // config
        SpringProcessEngineConfiguration config = new SpringProcessEngineConfiguration();
        config.setDataSource(dataSource);
        // Audit history level; schema update "true" lets Activiti create or upgrade its tables at
        // startup, and with the job executor off this engine runs no timers or async jobs.
        config.setHistory("audit");
        config.setTransactionManager(transactionManager);
        config.setDatabaseSchemaUpdate("true");
        config.setJobExecutorActivate(false);
        //create bean 
        ProcessEngineFactoryBean ret = new ProcessEngineFactoryBean();
        ret.setProcessEngineConfiguration(config);
        // getObject builds the engine from the configuration above; registering it makes the
        // engine reachable through the static ProcessEngines lookup.
        ProcessEngines.registerProcessEngine(ret.getObject());
    }
    
}
