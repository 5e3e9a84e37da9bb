/*
 * Configures servlet-level web plumbing: a separate dispatcher for the process designer's REST
 * resources, a form-content filter that leaves that dispatcher's request bodies alone, and a Shiro
 * filter registration that is defined but disabled. The servlet path of the dispatcher mapping is
 * what the filter checks, so the two must be changed together.
 */
package com.quavora.boot.configuration;

import org.activiti.rest.editor.main.StencilsetRestResource;
import org.activiti.rest.editor.model.ModelEditorJsonRestResource;
import org.activiti.rest.editor.model.ModelSaveRestResource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.filter.OrderedFormContentFilter;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;

@Configuration
public class ServletConfig {

	@Bean
	ServletRegistrationBean workflowServletBean() {
		// 流程设计器 REST: Restlet 不在 Maven Central, 改用 activiti-modeler 5.22.0 自带的 Spring MVC 资源 (模型 JSON、保存、stencil set)
		AnnotationConfigWebApplicationContext modeler = new AnnotationConfigWebApplicationContext();
		// DelegatingWebMvcConfiguration provides the handler mappings and adapters, so the
		// @RequestMapping methods of the three resources get routed. DispatcherServlet refreshes
		// this context on init and, since no parent is set, attaches the root application context
		// as parent, so the resources can use the main beans.
		modeler.register(DelegatingWebMvcConfiguration.class, ModelEditorJsonRestResource.class, ModelSaveRestResource.class, StencilsetRestResource.class);
		ServletRegistrationBean workflowServletRegistration = new ServletRegistrationBean(new DispatcherServlet(modeler),
				"/workflowservice/*");
		workflowServletRegistration.setName("workflowservice");

		return workflowServletRegistration;
	}

	/** 设计器的保存以 @RequestBody 读取 PUT 表单, 表单过滤器不得先读掉 /workflowservice/* 的请求体 */
	@Bean
	OrderedFormContentFilter formContentFilter() {
		// Declaring this bean stops Spring Boot from registering its default form-content filter,
		// so this instance is the only one.
		return new OrderedFormContentFilter() {
			@Override
			protected boolean shouldNotFilter(HttpServletRequest request) {
				// Matches the servlet path produced by the mapping above, so every designer
				// request is skipped, while PUT, PATCH and DELETE form bodies elsewhere are still
				// parsed.
				return "/workflowservice".equals(request.getServletPath());
			}
		};
	}

	@Bean
	public FilterRegistrationBean filterRegistrationBean() {
		FilterRegistrationBean registrationBean = new FilterRegistrationBean();
		// With no target bean name, DelegatingFilterProxy uses its filter name, shiroFilter, to
		// find the bean it delegates to.
		registrationBean.setFilter(new DelegatingFilterProxy());
		registrationBean.addUrlPatterns("/*");
		registrationBean.addInitParameter("targetFilterLifecycle", "true");
		registrationBean.setName("shiroFilter");
		registrationBean.setOrder(1);
		// Disabled, so the container never installs this filter; the URL pattern, order and
		// lifecycle settings take effect only if it is enabled.
		registrationBean.setEnabled(false);
		return registrationBean;
	}
}
