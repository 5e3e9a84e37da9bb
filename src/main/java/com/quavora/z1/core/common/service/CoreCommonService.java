package com.quavora.z1.core.common.service;

import com.quavora.z1.core.sms.service.SmsService;

import java.util.List;
import java.util.Map;

/**
 * <p> 通用业务处理接口</p>
 *
 */
public interface CoreCommonService {

	/**
	 * <p> 查找指定的全接口名称的实现类列表,入参不能为空，无实现类时返回空list</p>
	 * @param fullInterfaceName 接口全名称
	 * @return　符合条件的实现类列表,无实现类返回空list
	 * @throws Exception
	 */
	List<Map<String, String>> getInterfaceImplClass(String fullInterfaceName) throws Exception;
	
	
	/**
	 * <p> 根据约定的系统参数名称获取全接口名称相应的接口实现类实例</p>
	 * @param key 在系统配置中的参数key值
	 * @return 实现类实例，无配置值时返回null
	 */
	SmsService getSmsServiceImplByConfigKey(String key) throws Exception;

	/**
	 * <p> 根据约定的系统参数名称获取全接口名称相应的接口实现类实例</p>
	 * 系统配置由组织机构id过滤
	 *
	 * @param key 在系统配置中的参数key值
	 * @param orgId 组织机构id
	 * @return 实现类实例，无配置值时返回null
	 */
	SmsService getSmsServiceImplByConfigKey(String key, String orgId) throws Exception;

	
	/**
	 * <p> 根据全接口名称实现类实例</p>
	 * @param clazzName 接口实现类的全类名
	 * @return 实现类实例，无则报错
	 */
	SmsService getSmsServiceImplByClassName(String clazzName) throws Exception ;
	
}
