/*
 * Runs once after Spring Boot finishes starting and calls init() on the shared Context singleton;
 * an exception thrown there fails startup.
 */
package com.quavora.boot.common;

import com.quavora.z1.core.context.Context;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class ApplicationRunnerImpl implements ApplicationRunner {



	@Override
	public void run(ApplicationArguments args) throws Exception {

		Context.getInstance().init();
		
		

	}

}
