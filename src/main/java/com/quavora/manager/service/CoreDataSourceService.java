package com.quavora.manager.service;

import java.util.Map;

/**
 * 数据源服务：为数据源SQL准备绑定参数
 */
public interface CoreDataSourceService {
	/**
	 * 向参数中补充当前登录人的系统变量（已有的同名参数不覆盖）
	 */
	void initParams(Map<String, Object> params);
}
