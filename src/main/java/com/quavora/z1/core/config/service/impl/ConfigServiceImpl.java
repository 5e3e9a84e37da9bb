/*
 * Configuration service that reads Spring environment properties, lists them, writes single keys
 * into application.yml, and resolves org-scoped options through ConfigMapper. Lookups given no org
 * id derive it from the current user, fall back to the session's orgid attribute, then delegate to
 * the two-argument form. getConfigInfo, getConfig(orgId, key) and getVersion are cached in
 * configCache under SpEL keys. init only logs and unInit does nothing.
 */
package com.quavora.z1.core.config.service.impl;

import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.config.mapper.ConfigMapper;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.util.PropertiesUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.stereotype.Service;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@CacheConfig(cacheNames = "configCache")
@Service
public class ConfigServiceImpl implements ManagerService {
	private static Logger log = LoggerFactory.getLogger(ConfigServiceImpl.class);

	private final String CONFIG_FILE="application.yml";

	@Autowired
	private ConfigMapper configMapper;

	@Autowired
	private ConfigurableEnvironment env;

	@Override
	public void init() {
		log.info("系统参数配置管理开始初始化...");

	}

	@Override
	public void unInit() {
		
	}
	/**
	 * <p> 读取某个环境变量配置</p>
	 * @param key
	 * @return
	 */
	@Cacheable(key = "#key")
	public String getConfigInfo(String key) {
		return env.getProperty(key);

	}

	/**
	 * <p> 获取所有除密码外的配置</p>
	 * @return
	 */
	public Map<?, ?> getConfigs() {
		Map<String, String> configs = new LinkedHashMap<String,String>();
		for (PropertySource<?> propertySource: env.getPropertySources()){
			// Only enumerable sources can list their names. Each value comes from env.getProperty,
			// so a name present in several sources gets the value that wins by precedence.
			if (propertySource instanceof EnumerablePropertySource){
				for (String name :((EnumerablePropertySource<?>) propertySource).getPropertyNames()){
					// Matched case-insensitively, so any casing of the datasource password key is
					// left out.
					if (!name.equalsIgnoreCase("spring.datasource.password")){
						configs.put(name,env.getProperty(name));
					}
				}
			}
		}
		return configs;
	}

	public void setConfigInfo(String key,String value) throws IOException {



		// Resolves application.yml through the class loader that loaded log4j's PropertiesUtil and
		// writes to the file that loader finds.
		String filePath =  PropertiesUtil.class.getClassLoader().getResource(CONFIG_FILE).getFile();

		BufferedWriter bw = null;

		try {
			//按 yaml 读写，key 以 . 分隔层级，保留原有层级结构
			DumperOptions options = new DumperOptions();
			options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
			Yaml yaml = new Yaml(options);
			Map<String, Object> props;
			try (InputStream in = new FileInputStream(filePath)) {
				props = yaml.load(in);
			}
			// An empty YAML file loads as null, so writing starts from an empty map.
			if (props == null) {
				props = new LinkedHashMap<String, Object>();
			}
			Map<String, Object> node = props;
			// Dots mark nesting: "spring.redis.host" walks spring and redis and then sets host to
			// value. A key without a dot is set at the top level.
			String[] names = key.split("\\.");
			for (int i = 0; i < names.length - 1; i++) {
				// A missing node or a non-map value at an intermediate level is replaced by an
				// empty map, dropping any scalar stored there.
				if (!(node.get(names[i]) instanceof Map)) {
					node.put(names[i], new LinkedHashMap<String, Object>());
				}
				node = (Map<String, Object>) node.get(names[i]);
			}
			// Opening the output stream truncates the file, so it happens only after the load
			// above has finished reading it.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8));
			node.put(names[names.length - 1], value);
			yaml.dump(props, bw);
			// Closing flushes the dump. The finally block closes again only to cover an exception
			// thrown earlier.
			bw.close();
		} finally {
			try {
				if (bw != null)
					bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * getConfig 获取配置参数
	 */
	
	public String getConfig(String key) {

		 String orgId = getCurrentOrgID();
		 return getConfig(orgId, key);
	}
	
	public String getConfigExt(String key) {

		String orgId = getCurrentOrgID();
		return getConfigExt(orgId, key);
	}
	public String getConfigReal(String orgId, String key) {

		return configMapper.getGetRealOpt(orgId, key);

	}

	public String getConfigRealValue(String orgId,String key) {
		return configMapper.getGetRealOptValue(orgId, key);

	}

	/*
	 * getCurrentOrgID 从当前用户或会话中获取所属组织机构ID(orgId)
	 */

	public String getCurrentOrgID(){
		
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		String orgId = null;
		// With no logged-in user, the org id comes from the session attribute orgid.
		if (user == null) {
			orgId = (String)Context.getInstance().securityService.getCurrentSession().getAttribute("orgid");
		} else{
			orgId = user.getCurrentOrgId();
		}
		return orgId;
	}
	
	public String getConfigDefault(String key,String defaultvalue) {
		 String orgId = getCurrentOrgID();
		 String ret = getConfig(orgId, key);
		 // Only null falls back to defaultvalue; an empty string is returned as is.
		 return ret==null?defaultvalue:ret;	
	}

	/**
	 * The cache key is orgId and key concatenated, so orgId "A1" with key "X" is cached as "A1X".
	 */
	@Cacheable(key = "#orgId+#key")
	public String getConfig(String orgId, String key) {
		return configMapper.getGetOpt(orgId, key);

	}
	
	public String getConfigExt(String orgId, String key) {
		return configMapper.getGetOptExt(orgId, key);

	}

	@Cacheable(key = "#suosxt")
	public String getVersion(String suosxt) {
		String version = "5.0";
		try {
			// The system name is upper-cased before the query. A null argument throws inside the
			// try and also yields "5.0".
			List<String> versionList = configMapper.selectVersion(suosxt.toUpperCase());
			// An empty result returns the default "5.0". Otherwise the first row is the version.
			if (versionList.size() <= 0) {
				return version;
			}
			return versionList.get(0);
		} catch (Exception e) {
			log.error("获取版本号异常", e);
			return version;
		}
	}
	
	
}
