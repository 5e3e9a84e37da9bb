/*
 * Static registry that maps a database type string to its DbPluginProcessorBase. Processors are
 * registered under their getDbType value and looked up by the same key.
 */
package com.quavora.z1.core.mybatis;

import com.google.common.collect.Maps;
import com.quavora.z1.core.mybatis.processor.DbPluginProcessorBase;

import java.util.Map;

/**
 * 数据库插件 处理对象 构建工具类
 * 通过构建 数据库处理插件
 */
public class PluginProcessorBuilder {
    /**
     * 数据库插件处理对象注册至此map
     */
    public static Map<String, DbPluginProcessorBase> processors = Maps.newHashMap();

    /**
     * 注册数据库对应的插件处理器
     * @param processor
     */
    public static  void  regeditProcessor(DbPluginProcessorBase processor)
    {
        // A later processor with the same type replaces the earlier one.
        processors.put(processor.getDbType(),processor);
    }
    /**
     * 获取数据库对应的插件处理对象
     */
    public static DbPluginProcessorBase getProcessor(String dbType) throws Exception {
        // An unregistered type throws rather than returning null, so callers never receive a null
        // processor.
        DbPluginProcessorBase process = processors.get(dbType);
        if(process == null)
            throw new Exception("无法获取sql分页处理类");

        return process;
    }
}
