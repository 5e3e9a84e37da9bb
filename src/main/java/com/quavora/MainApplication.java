/*
 * Starts the Spring Boot application, which can also be deployed as a servlet WAR. Standard output
 * and error are wrapped first, the Oracle JDBC property is set and the charset settings are
 * printed, then the context runs.
 */
package com.quavora;

import com.quavora.z1.core.common.KdPrintStream;
import com.quavora.z1.core.framework.ApplicationContextHolder;

import java.nio.charset.Charset;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.ComponentScan;

@ServletComponentScan
@ComponentScan(basePackages = {"com.quavora.admin","com.quavora.boot","com.quavora.z1","com.quavora.manager","com.quavora.report","com.quavora.baidu","com.quavora.wecom","com.quavora.wechat","com.quavora.home","com.quavora.api"})
@SpringBootApplication
@MapperScan(basePackages = {"com.quavora.*.mapper", "com.quavora.z1.core.**.mapper"})
public class MainApplication extends SpringBootServletInitializer {

	public static void main(String[] args) {
    	
		// Replaced before anything prints, so the startup lines below also pass through the
		// wrapper.
		System.setOut(new KdPrintStream(System.out));
		System.setErr(new KdPrintStream(System.err));

		// ApplicationContextHolder is a second primary source, so it is registered even though no
		// scan is needed to find it.
		SpringApplication springApplication = new SpringApplication(MainApplication.class, ApplicationContextHolder.class);
        // Set before run so the property is already present when the context starts.
        System.getProperties().setProperty("oracle.jdbc.J2EE13Compliant", "true");
		System.out.println("file.encoding:"+System.getProperty("file.encoding"));
		System.out.println("defaultCharset:"+Charset.defaultCharset());
        springApplication.run(args);

	}
	
	
}
