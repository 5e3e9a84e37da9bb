package com.quavora.z1.core.security.shiro.service;

import com.quavora.z1.core.context.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.shiro.config.Ini;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.filter.mgt.DefaultFilterChainManager;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 重载权限方式→ shiro权限
 */
public abstract class AbstractFilterChainDefinitionsService implements FilterChainDefinitionsService{

	private String definitions = "";
	
	@Autowired
	private ShiroFilterFactoryBean shiroFilterFactoryBean;

	@Override
	@PostConstruct
	public void intiPermission() {
		shiroFilterFactoryBean.setFilterChainDefinitionMap(getPermission());
	}

	@Override
	public void updatePermission() throws Exception{
		synchronized (shiroFilterFactoryBean) {
			AbstractShiroFilter shiroFilter = null;
			shiroFilter = (AbstractShiroFilter) shiroFilterFactoryBean.getObject();
			PathMatchingFilterChainResolver filterChainResolver = (PathMatchingFilterChainResolver) shiroFilter.getFilterChainResolver();
			DefaultFilterChainManager manager = (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();
			// 清空老的权限控制
			manager.getFilterChains().clear();
			shiroFilterFactoryBean.getFilterChainDefinitionMap().clear();
			shiroFilterFactoryBean.setFilterChainDefinitionMap(getPermission());
			// 重新构建生成
			Map<String, String> chains = shiroFilterFactoryBean.getFilterChainDefinitionMap();
			for (Map.Entry<String, String> entry : chains.entrySet()) {
				String url = entry.getKey();
				String chainDefinition = entry.getValue().trim().replace(" ", "");
				manager.createChain(url, chainDefinition);
			}
		}
	}
	
	private Ini.Section getPermission(){
		Ini ini = new Ini();
		ini.load(definitions);
		Ini.Section ret = null;
		//加载默认的url
		Ini.Section section = ini.getSection("");
		try {
			//加载业务动态权限url
			Map<String, String> permissionMap = getOtherPermission();
			if(permissionMap==null||permissionMap.isEmpty()){
				return section ; //不需要约束
			}
			ret = ini.addSection("**");
			ret.putAll(permissionMap);
			ret.putAll(section);
			return ret;
		} catch (Exception e) {
			return section;
		}
	}
	
	@Override
	public abstract Map<String,String> getOtherPermission();
	
	public String getDefinitions() {
		return definitions;
	}

	public void setDefinitions(String definitions) {
		this.definitions = definitions;
	}


	public static void  updatePermission(String url,String value) throws Exception {
		ShiroFilterFactoryBean shiroFilterFactoryBean = Context.getInstance().getBean(ShiroFilterFactoryBean.class);
		AbstractShiroFilter shiroFilter = null;
		shiroFilter = (AbstractShiroFilter) shiroFilterFactoryBean.getObject();
		PathMatchingFilterChainResolver filterChainResolver = (PathMatchingFilterChainResolver) shiroFilter.getFilterChainResolver();
		DefaultFilterChainManager manager = (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();
		
		
		Map<String, String> chains = shiroFilterFactoryBean.getFilterChainDefinitionMap();
		
		
		if(!chains.containsKey(url)) {
			// 清空老的权限控制
			manager.getFilterChains().clear();
			LinkedHashMap<String,String> newchains = new LinkedHashMap<String,String>();
			manager.createChain(url, value);
			newchains.put(url, value);
			// 重新构建生成
			for (Map.Entry<String, String> entry : chains.entrySet()) {
				String key = entry.getKey();
				String chainDefinition = entry.getValue().trim().replace(" ", "");
				manager.createChain(key, chainDefinition);
			}
			newchains.putAll(chains);
			shiroFilterFactoryBean.setFilterChainDefinitionMap(newchains);
		}else {
			manager.createChain(url, value);
		}
		
	}
}
