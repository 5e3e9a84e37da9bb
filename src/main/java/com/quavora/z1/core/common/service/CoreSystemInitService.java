package com.quavora.z1.core.common.service;

import com.quavora.z1.core.common.entity.CoreJdbcVo;

/**
 * <p>
 * 系统初始工作,在控制台界面进行
 */
public interface CoreSystemInitService {

	/**
	 * 测试元数据与数据库的连接信息
	 * @param jdbcUrl
	 * @param username
	 * @param password
	 * @param driverClassName
	 * @return
	 */
	String testConnect(String jdbcUrl, String username, String password, String driverClassName);

	/**
	 * 测试表是否存在
	 * @param jdbcVo
	 * @return
	 */
	public Boolean isSystemInit(CoreJdbcVo jdbcVo);

	/**
	 * 测试表是否存在
	 * @return
	 */
	public Boolean isSystemInit();
	/**
	 * 获取配置文件中的系统初始化版本
	 * @return
	 */
	public String getSysInitVerFromConfig();
}
