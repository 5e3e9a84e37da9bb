/*
 * Turns on annotation-driven caching and binds the standard spring.cache properties, leaving cache
 * manager creation to Spring Boot auto-configuration.
 */
package com.quavora.boot.configuration;

import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
@EnableConfigurationProperties(CacheProperties.class)
public class CacheManagerConfiguration {

}
