/*
 * Registers the idempotence aspect and a key resolver, and is ordered after Redis
 * auto-configuration. The expression-based resolver is only a fallback.
 */
package com.quavora.boot.configuration;

import com.quavora.z1.core.common.aspect.AspectIdempotent;
import com.quavora.z1.core.security.idempotence.ExpressionResolver;
import com.quavora.z1.core.security.idempotence.KeyResolver;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter(RedisAutoConfiguration.class)
public class IdempotentAutoConfiguration {
    @Bean
    public AspectIdempotent idempotentAspect() {
        return new AspectIdempotent();
    }

    @Bean
    @ConditionalOnMissingBean(KeyResolver.class)
    public KeyResolver keyResolver() {
        return new ExpressionResolver();
    }
}
