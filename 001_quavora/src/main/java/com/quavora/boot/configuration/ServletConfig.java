package com.quavora.boot.configuration;

import java.util.HashMap;
import java.util.Map;

import org.restlet.ext.servlet.ServerServlet;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.filter.DelegatingFilterProxy;

@Configuration
public class ServletConfig {

	@Bean
	ServletRegistrationBean workflowServletBean() {
		ServletRegistrationBean testServletRegistration = new ServletRegistrationBean(new ServerServlet(),
				new String[] { "/workflowservice/*" });
		Map<String, String> params = new HashMap();
		params.put("org.restlet.application", "com.quavora.workflow.rest.editor.application.ModelerRestApplication");
		testServletRegistration.setInitParameters(params);

		return testServletRegistration;
	}

	@Bean
	public FilterRegistrationBean filterRegistrationBean() {
		FilterRegistrationBean registrationBean = new FilterRegistrationBean();
		registrationBean.setFilter(new DelegatingFilterProxy());
		registrationBean.addUrlPatterns("/*");
		registrationBean.addInitParameter("targetFilterLifecycle", "true");
		registrationBean.setName("shiroFilter");
		registrationBean.setOrder(1);
		registrationBean.setEnabled(false);
		return registrationBean;
	}
}
