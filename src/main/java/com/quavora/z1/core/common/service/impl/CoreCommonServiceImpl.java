/*
 * Looks up implementation classes and beans through reflection and the Spring context held by
 * Context. getInterfaceImplClass loads an interface by name and describes each implementation
 * found by ClassUtil as a name, desc and help map. The SmsService lookups take a class name,
 * either straight from the caller or from a platform config value, load that class and fetch the
 * matching bean.
 */
package com.quavora.z1.core.common.service.impl;

import com.quavora.z1.core.common.service.CoreCommonService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.sms.service.SmsService;
import com.quavora.z1.core.util.ClassUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 通用业务处理接口,主要是提供一些通用的作为工具类的接口
 *
 */
@Service
public class CoreCommonServiceImpl implements CoreCommonService {

	private final static Logger logger = LoggerFactory.getLogger(CoreCommonServiceImpl.class);

	/**
	 * Public static field an implementation may declare to supply its description; HELP_FIELD is
	 * the same for its help text.
	 */
	private final static String DESC_FIELD = "DESC";

	private final static String HELP_FIELD = "HELP";

	@Override
	public List<Map<String, String>> getInterfaceImplClass(String fullInterfaceName) throws Exception {
		if (StringUtils.isBlank(fullInterfaceName)) {
			throw new IllegalArgumentException("无效参数：全接口名称不能为空");
		}
		/**
		 * 返回的结果列表
		 */
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		Class interfaceClass = Class.forName(fullInterfaceName);
		
		// A null result is treated like no implementations, so the method returns an empty list.
		List<Class> classList = ClassUtil.getkdayunClassByInterface(interfaceClass);
		if (null != classList) {
			for (Class c : classList) {//对应接口的实现类
				String name = c.getName();//实现类的全名
				int index = name.lastIndexOf(".");//全名中.的位置
				/**
				 * 实现类的描述
				 */
				String desc = name.substring(index >= 0 ? index + 1 : 0);
				/**
				 * 实现类的功能
				 */
				String help = name.substring(index >= 0 ? index + 1 : 0);
				try {
					// getField throws NoSuchFieldException instead of returning null, so a class
					// without DESC is logged and keeps its default.
					Field field = c.getField(DESC_FIELD);//描述字段
					if (null != field) {
						// The argument is ignored for a static field. A null field value makes
						// toString throw, which is caught and logged, leaving the default.
						Object obj = field.get(c);
						desc = obj.toString();
					}
				} catch (Exception e) {
					logger.error("无法获取接口实现类的{}字段值", DESC_FIELD, e);
				}
				try {
					Field field = c.getField(HELP_FIELD);
					if (null != field) {
						Object obj = field.get(c);
						help = obj.toString();
					}
				} catch (Exception e) {
					logger.error("无法获取接口实现类的{}字段值", HELP_FIELD, e);
				}
				Map<String, String> map = new HashMap<String, String>(3);
				map.put("name", name);
				map.put("desc", desc);
				map.put("help", help);
				list.add(map);
			}
		}
		return list;
	}

	@Override
	public SmsService getSmsServiceImplByConfigKey(String key) throws Exception {
		// The config value is itself a fully qualified class name. Resolving it through the
		// current org is done by the config service.
		String interfaceClassName = Context.getInstance().config.getConfig(key);
		if (StringUtils.isBlank(interfaceClassName)) {
			logger.warn("根据key = [{}],无法再平台配置中获取的相应的配置值", key);
			return null;
		}
		// An unknown class name throws ClassNotFoundException instead of returning null. The bean
		// is then fetched by type.
		Class interfaceClass = Class.forName(interfaceClassName);
		return (SmsService) Context.getInstance().getBean(interfaceClass);
		
	}

	@Override
	public SmsService getSmsServiceImplByConfigKey(String key, String orgid) throws Exception {
		// Same as the one-argument form, but the config value is read for the given org rather
		// than the current user's.
		String interfaceClassName = Context.getInstance().config.getConfig(orgid, key);
		if (StringUtils.isBlank(interfaceClassName)) {
			logger.warn("根据key = [{}],无法再平台配置中获取的相应的配置值", key);
			return null;
		}
		Class interfaceClass = Class.forName(interfaceClassName);
		return (SmsService) Context.getInstance().getBean(interfaceClass);
	}

	@Override
	public SmsService getSmsServiceImplByClassName(String clazzName) throws Exception {
		if (StringUtils.isBlank(clazzName)) {
			throw new Exception("接口实现类全类名clazzName不能为空");
		}
		Class interfaceClass = Class.forName(clazzName);
		return (SmsService) Context.getInstance().getBean(interfaceClass);
	}


}
