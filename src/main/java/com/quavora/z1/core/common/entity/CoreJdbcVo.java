/*
 * A mutable serializable bean carrying four JDBC connection strings: URL, user name, password and
 * driver class name. Each field is only stored and returned by its own getter and setter; nothing
 * is validated, defaulted or derived, so every field stays null until it is set.
 */
package com.quavora.z1.core.common.entity;

import java.io.Serializable;

/**
 * 系统初始化时的数据库连接信息
 */
public class CoreJdbcVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String jdbcUrl;
	private String username;
	private String password;
	private String driverClassName;

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}
}
