/*
 * Wires custom FreeMarker behaviour into Spring MVC by adjusting two existing beans rather than
 * defining them. The view resolver gets the ZlFreeMarkerView class. The configurer gets one shared
 * variable, kdy, which maps tag names to directive objects. Both changes happen before each bean
 * initializes, so they are in place when the configurer builds its FreeMarker configuration.
 */
package com.quavora.boot.configuration;

import com.quavora.z1.core.freemarker.ZlFreeMarkerView;
import com.quavora.z1.core.security.authorization.ConfigAuthDirective;
import com.quavora.z1.core.security.authorization.ConfigNotDirective;
import com.quavora.z1.core.security.authorization.ConfigValueDirective;
import com.quavora.z1.core.security.authorization.ConfigVersionDirective;
import com.quavora.z1.core.security.authorization.JsTimeDirective;
import com.quavora.z1.core.security.authorization.ReportDirective;
import com.quavora.z1.core.security.rightres.RightRes;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;

/**
 * FreeMarker 视图配置：视图类为 ZlFreeMarkerView（向模板放入 Config、Global 及当前用户 uid/oid/tokenId），
 * 自定义标签以共享变量 kdy 注册：&lt;@kdy.config&gt;、&lt;@kdy.confignot&gt;、&lt;@kdy.configvalue&gt;、
 * &lt;@kdy.configversion&gt;、&lt;@kdy.jstime&gt;、&lt;@kdy.report&gt;、&lt;@kdy.rightres&gt;
 */
@Configuration
public class FreeMarkerConfiguration {

	/**
	 * Static so Spring can register the post-processor early, without first creating the
	 * configuration class instance.
	 */
	@Bean
	public static BeanPostProcessor zlFreeMarkerPostProcessor() {
		return new BeanPostProcessor() {
			@Override
			public Object postProcessBeforeInitialization(Object bean, String beanName) {
				// Every other bean is returned untouched; only the resolver and configurer types
				// are changed.
				if (bean instanceof FreeMarkerViewResolver) {
					((FreeMarkerViewResolver) bean).setViewClass(ZlFreeMarkerView.class);
				} else if (bean instanceof FreeMarkerConfigurer) {
					// Templates reach each directive through the kdy prefix, so each key here is
					// the tag name written after the dot.
					Map<String, Object> kdy = new HashMap<>();
					kdy.put("config", new ConfigAuthDirective());
					kdy.put("confignot", new ConfigNotDirective());
					kdy.put("configvalue", new ConfigValueDirective());
					kdy.put("configversion", new ConfigVersionDirective());
					kdy.put("jstime", new JsTimeDirective());
					kdy.put("report", new ReportDirective());
					kdy.put("rightres", new RightRes());
					Map<String, Object> vars = new HashMap<>();
					vars.put("kdy", kdy);
					((FreeMarkerConfigurer) bean).setFreemarkerVariables(vars);
				}
				return bean;
			}
		};
	}
}
