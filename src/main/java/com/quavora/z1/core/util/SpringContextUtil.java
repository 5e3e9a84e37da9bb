/*
 * Gives static access to two Spring contexts: the root context is read from
 * ApplicationContextHolder on each call, while the MVC context is whatever was last passed to
 * setSpringMvcApplicationContext.
 */
package com.quavora.z1.core.util;

import com.quavora.z1.core.framework.ApplicationContextHolder;

import org.springframework.context.ApplicationContext;

/**
 * 类描述：Spring容器工具类，用于获取Spring容器中的bean的工具类
 */
public class SpringContextUtil {
    /**
     * Null until the setter runs, so getSpringMvcApplicationMvcContext returns null before then.
     */
    private static ApplicationContext applicationContext;

    /**
     * 获取配置在ContextLoaderListener对应的ApplicationContext
     *
     * @return
     */
    public static ApplicationContext getSpringApplicationContext() {
        return ApplicationContextHolder.getApplicationContext();
    }

    /**
     * 获取配置在Spring MVC中的ApplicationContext
     *
     * @return
     */
    public static ApplicationContext getSpringMvcApplicationMvcContext() {
        return SpringContextUtil.applicationContext;
    }

    /**
     * 设置ApplicationContext为Spring MVC Bean
     *
     * @param cxt
     */
    public static void setSpringMvcApplicationContext(ApplicationContext cxt) {
        applicationContext = cxt;
    }


}
