/*
 * Builds reverse-proxy servlets from configuration. setEnvironment binds the proxy prefix into
 * ProxyProperties first, because bean-definition registry post-processing runs before normal
 * property binding. postProcessBeanDefinitionRegistry then registers one ServletRegistrationBean
 * per configured entry, each mapping its servlet_url to a ProxyServlet with its own targetUri and
 * log init parameters. When no proxy entries exist, nothing is registered.
 */
package com.quavora.boot.configuration;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;

import org.mitre.dsmiley.httpproxy.ProxyServlet;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@EnableConfigurationProperties(ProxyProperties.class)
public class ProxyConfiguration implements BeanDefinitionRegistryPostProcessor, EnvironmentAware {

	private ProxyProperties proxyProperties;

	@Bean
	public Servlet createProxyServlet() {
		return new ProxyServlet();
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {

		// A missing urls list is treated as empty, so the loop registers nothing.
		List<ProxyProperties.ProxyConfig> properties = proxyProperties.getUrls() == null ? new ArrayList<ProxyProperties.ProxyConfig>() : proxyProperties.getUrls();

		for (int i = 0; i < properties.size(); i++) {

			ProxyProperties.ProxyConfig config = properties.get(i);
			String servlet_url = config.getServlet_url();
			String target_url = config.getTarget_url();
			String logging_enabled = config.getLogging_enabled();

			BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
					.rootBeanDefinition(ServletRegistrationBean.class);
			// The entry index builds both names: the second entry becomes bean proxy1 with servlet
			// name proxyBean_1. Names depend on list order, so reordering entries renames the
			// servlets.
			beanDefinitionBuilder.addPropertyValue("name", "proxyBean_" + i);

			// ImmutableMap.of rejects null values, so an entry without target_url or
			// logging_enabled fails startup with a NullPointerException.
			Map<String, String> params = new LinkedHashMap<String, String>(
					ImmutableMap.of("targetUri", target_url, "log", logging_enabled));

			beanDefinitionBuilder.addPropertyValue("initParameters", params);
			Set<String> urlMappings = new HashSet<String>();
			// Each entry maps exactly one URL pattern.
			urlMappings.add(servlet_url);
			beanDefinitionBuilder.addPropertyValue("urlMappings", urlMappings);

			beanDefinitionBuilder.addPropertyValue("servlet", createProxyServlet());
			// Bean names must be unique in the registry; an existing definition named proxyN would
			// be replaced or rejected, depending on the registry's overriding setting.
			registry.registerBeanDefinition("proxy" + i, beanDefinitionBuilder.getBeanDefinition());

		}
	}

	@Override
	public void setEnvironment(Environment environment) {
		BindResult<ProxyProperties> bindResult = Binder.get(environment).bind("proxy", ProxyProperties.class);
		// When the proxy prefix is absent, an empty ProxyProperties is used instead of failing.
		proxyProperties = bindResult.orElseGet(ProxyProperties::new);// 未配置代理时不注册代理
	}
}
