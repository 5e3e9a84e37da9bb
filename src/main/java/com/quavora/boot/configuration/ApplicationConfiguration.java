package com.quavora.boot.configuration;

import com.quavora.z1.core.base.UuidDbKeyIdgenerator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class ApplicationConfiguration  {

	
	
	@Bean
	UuidDbKeyIdgenerator DbKeyIdgenerator(){
		return new UuidDbKeyIdgenerator();
	}

	/** /static/** 取自 Web 根目录的 WEB-INF/static/ (UEditor 的配置与上传文件在其下) */
	@Bean
	WebMvcConfigurer staticResources() {
		return new WebMvcConfigurer() {
			@Override
			public void addResourceHandlers(ResourceHandlerRegistry registry) {
				// A location without a classpath: prefix resolves against the servlet context, so
				// these files must be in the deployed web root, not on the classpath.
				registry.addResourceHandler("/static/**").addResourceLocations("/WEB-INF/static/");
			}
		};
	}
	
	
	
	
	
	
	

}
