/*
 * Hooks into root web-context creation before refresh so that a bean definition whose name is
 * already registered fails startup instead of silently replacing the earlier definition.
 */
package com.quavora.z1.core.framework;

import javax.servlet.ServletContext;

import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * 用于系统启动时的加载，重写customizeContext方法，禁止Spring容器中的bean定义被覆盖
 * 
 * 
 */
public class ZlContextLoader extends ContextLoader {

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.web.context.ContextLoader#customizeContext(javax.
     * servlet.ServletContext,
     * org.springframework.web.context.ConfigurableWebApplicationContext)
     */
    @Override
    protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext applicationContext) {
        // The cast requires the configured context class to be XmlWebApplicationContext; any other
        // class throws ClassCastException during startup.
        XmlWebApplicationContext context = (XmlWebApplicationContext) applicationContext;
        context.setAllowBeanDefinitionOverriding(false);
    }

}
