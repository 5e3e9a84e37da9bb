/*
 * Abstract MyBatis interceptor base whose only own behavior is a static helper passing
 * paging-parameter cleanup to the processor base.
 */
package com.quavora.z1.core.mybatis;

import com.quavora.z1.core.mybatis.processor.DbPluginProcessorBase;

import org.apache.ibatis.plugin.Interceptor;

/**
 * MyBatis 分页插件基类：分页参数保存在当前线程，查询结束后需清理
 * （实际注册的分页拦截器为 PagingPluginEx）
 */
public abstract class PagingPlugin implements Interceptor {

	/**
	 * 清理当前线程的分页参数
	 */
	public static void clearnPageParams() {
		DbPluginProcessorBase.clearPageParams();
	}
}
