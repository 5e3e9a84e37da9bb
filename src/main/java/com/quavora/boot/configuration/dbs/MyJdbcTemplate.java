/*
 * A JdbcTemplate whose only addition is a constructor that hands the DataSource to the parent.
 */
package com.quavora.boot.configuration.dbs;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 平台使用的 JdbcTemplate（数据源为动态路由数据源）
 */
public class MyJdbcTemplate extends JdbcTemplate {

	public MyJdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}
}
