/*
 * Configures an Activiti process engine on the application's DataSource and Spring transaction
 * manager, then exposes the engine's services as lazy beans. processEngineConfiguration sets
 * history, schema, fonts, a parse handler, custom user and group session factories and the id
 * generator. processEngine wraps that configuration in a factory bean, and each service method
 * asks the factory for the built engine. The class also defines the application's shared Jackson
 * ObjectMapper.
 */
package com.quavora.boot.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.interceptor.SessionFactory;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntityManager;
import org.activiti.engine.parse.BpmnParseHandler;
import org.activiti.spring.ProcessEngineFactoryBean;
import org.activiti.spring.SpringProcessEngineConfiguration;
import com.quavora.z1.core.workflow.handler.ExtensionUserTaskParseHandler;
import com.quavora.z1.core.workflow.id.WfIdGenerator;
import com.quavora.z1.core.workflow.listerner.usertask.CountersignListener;
import com.quavora.z1.core.workflow.usermanager.CustomGroupEntityManager;
import com.quavora.z1.core.workflow.usermanager.CustomGroupEntityManagerFactory;
import com.quavora.z1.core.workflow.usermanager.CustomUserEntityManager;
import com.quavora.z1.core.workflow.usermanager.CustomUserEntityManagerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

@Configuration
public class WorkFlowConfig {
	private DataSource ds;

	private  DataSourceTransactionManager transactionManager;
	
	/**
	 * Both dependencies are required, so the engine and the rest of the application share one
	 * DataSource and one transaction manager.
	 */
	@Autowired
	public WorkFlowConfig(DataSource ds, DataSourceTransactionManager transactionManager) {
		this.ds = ds;
		this.transactionManager = transactionManager;
	}

	@Bean
	SpringProcessEngineConfiguration processEngineConfiguration() {
		SpringProcessEngineConfiguration config = new SpringProcessEngineConfiguration();
		config.setDataSource(ds);
		config.setHistory("audit");
		config.setTransactionManager(transactionManager);
		// "true" makes the engine check its schema against the database at startup and create or
		// upgrade tables as needed.
		config.setDatabaseSchemaUpdate("true");
		// With the job executor off, this engine does not run timer or async jobs itself.
		config.setJobExecutorActivate(false);
		// Sets the same font for label and activity text in generated process diagrams.
		config.setLabelFontName("宋体");
		config.setActivityFontName("宋体");
		List<BpmnParseHandler> customDefaultBpmnParseHandlers = new ArrayList<>();
		customDefaultBpmnParseHandlers.add(new ExtensionUserTaskParseHandler());
		config.setCustomDefaultBpmnParseHandlers(customDefaultBpmnParseHandlers);
		// The custom session factories supply the user and group entity managers; the calls go
		// through the configuration proxy, so the factories receive the singleton beans defined
		// below.
		List<SessionFactory> customSessionFactories = new ArrayList<>();
		CustomUserEntityManagerFactory cef = new CustomUserEntityManagerFactory();
		cef.setCustomUserEntityManager(CustomUserEntityManager());
		customSessionFactories.add(cef);
		CustomGroupEntityManagerFactory cgemf = new CustomGroupEntityManagerFactory();
		cgemf.setCustomGroupEntityManager(CustomGroupEntityManager());
		customSessionFactories.add(cgemf);
		config.setCustomSessionFactories(customSessionFactories);
		// Engine entity ids come from WfIdGenerator instead of the engine's default generator.
		config.setIdGenerator(new WfIdGenerator());
		return config;
	}

	@Bean
	CustomUserEntityManager CustomUserEntityManager() {
		return new CustomUserEntityManager();
	}
	
	@Bean
	CustomGroupEntityManager CustomGroupEntityManager() {
		return new CustomGroupEntityManager();
	}

	@Bean
	ProcessDefinitionEntityManager processDefinitionEntityManager() {
		// A standalone instance built with its no-argument constructor, not the one held by the
		// engine.
		return new ProcessDefinitionEntityManager();
	}
	
	/**
	 * Because it is declared here, Spring Boot's Jackson auto-configuration does not add its own
	 * ObjectMapper, so this mapper is used across the application.
	 */
	@Bean
	ObjectMapper objectMapper(){
		ObjectMapper ret=new ObjectMapper();
		// 请求体按实体字段名（大写，如 RWID、ORGID）提交：属性名不区分大小写，多余字段忽略
		ret.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		ret.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// 查询结果 Map 中的 DATETIME 由驱动返回为 LocalDateTime
		ret.findAndRegisterModules();
		return ret;
	}

	@Bean
	ProcessEngineFactoryBean processEngine() {
		// The factory bean builds the engine from the configuration bean above; callers reach the
		// engine through getObject().
		ProcessEngineFactoryBean pfb = new ProcessEngineFactoryBean();
		pfb.setProcessEngineConfiguration(processEngineConfiguration());
		return pfb;
	}

	@Bean
	@Lazy
	RepositoryService repositoryService() throws Exception {
		// processEngine() returns the proxied factory bean singleton and getObject() yields its
		// engine, so all seven services come from one engine; @Lazy defers this until an injection
		// point first asks for the service.
		return processEngine().getObject().getRepositoryService();
	}

	@Bean
	@Lazy
	RuntimeService runtimeService() throws Exception {
		return processEngine().getObject().getRuntimeService();
	}

	@Bean
	@Lazy(true)
	TaskService taskService() throws Exception {
		return processEngine().getObject().getTaskService();
	}

	@Bean
	@Lazy
	HistoryService historyService() throws Exception {
		return processEngine().getObject().getHistoryService();
	}

	@Bean
	@Lazy
	FormService formService() throws Exception {
		return processEngine().getObject().getFormService();
	}

	@Bean
	@Lazy
	ManagementService managementService() throws Exception {
		return processEngine().getObject().getManagementService();
	}

	@Bean
	@Lazy
	IdentityService identityService() throws Exception {
		return processEngine().getObject().getIdentityService();
	}
	
	@Bean
	@Lazy
	CountersignListener countersignListener() {
		// Lazy like the services, so the listener is created only when it is first injected.
		return new CountersignListener();
	}

}
