/*
 * Logs each data source query's SQL and row count at debug level after the query runs.
 */
package com.quavora.manager.service.impl;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 数据源查询的SQL切面：查询执行后的回调，记录执行的SQL与返回行数
 */
@Component
public class SqlAspect {
	private static final Logger logger = LoggerFactory.getLogger(SqlAspect.class);

	public void onSelect(String sql, Object result) {
		if (logger.isDebugEnabled()) {
			// A Collection counts its size, null counts 0, and any other single result counts 1.
			int rows = result instanceof Collection ? ((Collection<?>) result).size() : (result == null ? 0 : 1);
			logger.debug("数据源查询：rows = {}, sql = {}", rows, sql);
		}
	}
}
