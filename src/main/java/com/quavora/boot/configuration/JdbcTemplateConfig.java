/*
 * Empty configuration class that contributes no beans to the context.
 */
package com.quavora.boot.configuration;

import org.springframework.context.annotation.Configuration;

@Configuration
public class JdbcTemplateConfig {

}
