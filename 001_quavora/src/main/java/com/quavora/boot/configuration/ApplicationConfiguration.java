package com.quavora.boot.configuration;

import com.quavora.z1.core.base.UuidDbKeyIdgenerator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ApplicationConfiguration  {

	
	
	@Bean
	UuidDbKeyIdgenerator DbKeyIdgenerator(){
		UuidDbKeyIdgenerator g=new UuidDbKeyIdgenerator();
		return g;
	}
	
	
	
	
	
	
	

}
