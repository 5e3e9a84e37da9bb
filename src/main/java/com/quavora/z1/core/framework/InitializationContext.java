/*
 * On each Spring context refresh, checks whether the refreshed context is the one named for the
 * springmvc-servlet namespace. For that context only, it stores the context in SpringContextUtil
 * and then initializes the application-wide Context singleton.
 */
package com.quavora.z1.core.framework;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SpringContextUtil;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class InitializationContext implements ApplicationListener<ContextRefreshedEvent> {
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.context.ApplicationListener#onApplicationEvent(org.
     * springframework.context.ApplicationEvent)
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // 在Servlet 采集方式，则上下文事件初始化调用一次
        // spring-WebApplicationContext/servlet-ServletApplicationContext
        // 这里会刷新两次
        if (event.getApplicationContext() != null && event.getApplicationContext().getDisplayName() != null
                && event.getApplicationContext().getDisplayName()
                        .equals("WebApplicationContext for namespace 'springmvc-servlet'")) {
            //设置全局spring applicationContext
            SpringContextUtil.setSpringMvcApplicationContext(event.getApplicationContext());
            // Runs after the context is stored, so Context initialization can reach it; the exact
            // display-name match filters out the root context's refresh, and renaming the servlet
            // namespace would stop this call.
            Context.getInstance().init();
        }
    }
}
