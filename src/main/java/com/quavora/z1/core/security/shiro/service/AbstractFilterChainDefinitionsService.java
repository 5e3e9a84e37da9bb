/*
 * Builds Shiro URL filter chains from a fixed INI definitions string plus a map supplied by the
 * subclass, and rebuilds them while the application runs. At startup intiPermission hands the
 * merged section to the ShiroFilterFactoryBean. Later, updatePermission rebuilds every chain in a
 * fresh manager made by newChainManager and then swaps the chains into the live manager. The
 * static updatePermission adds or replaces a single URL. Each path reaches the live manager
 * through the factory bean's filter, its resolver and its chain manager, and keeps the factory
 * bean's definition map in step with the live chains.
 */
package com.quavora.z1.core.security.shiro.service;

import com.quavora.z1.core.context.Context;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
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

	/**
	 * INI text whose default section lists the fixed URL rules; it must be set before
	 * intiPermission runs to count at startup.
	 */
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
		// Locking the factory bean keeps two full reloads from interleaving their rebuild and
		// swap.
		synchronized (shiroFilterFactoryBean) {
			AbstractShiroFilter shiroFilter = (AbstractShiroFilter) shiroFilterFactoryBean.getObject();
			PathMatchingFilterChainResolver filterChainResolver = (PathMatchingFilterChainResolver) shiroFilter.getFilterChainResolver();
			DefaultFilterChainManager manager = (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();
			// 先加载权限，加载失败时老的权限控制不动
			Ini.Section permission = getPermission();
			// 清空老的权限控制：新的过滤链建在 newManager 中，建好后再换上，重建期间的请求仍按老的过滤链匹配
			DefaultFilterChainManager newManager = newChainManager(manager);
			shiroFilterFactoryBean.getFilterChainDefinitionMap().clear();
			shiroFilterFactoryBean.setFilterChainDefinitionMap(permission);
			// 重新构建生成
			Map<String, String> chains = shiroFilterFactoryBean.getFilterChainDefinitionMap();
			for (Map.Entry<String, String> entry : chains.entrySet()) {
				String url = entry.getKey();
				// Spaces are stripped before parsing, so "authc, perms[a]" becomes
				// "authc,perms[a]".
				String chainDefinition = entry.getValue().trim().replace(" ", "");
				newManager.createChain(url, chainDefinition);
			}
			// The swap happens in one call after every chain is built, so if a createChain call
			// throws, the live chains stay as they were.
			manager.setFilterChains(newManager.getFilterChains());
		}
	}
	
	private Ini.Section getPermission(){
		Ini ini = new Ini();
		ini.load(definitions);
		Ini.Section ret = null;
		//加载默认的url（没有默认段时为空段）
		Ini.Section section = ini.addSection("");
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
			// A failure in getOtherPermission surfaces as IllegalStateException, and in
			// updatePermission it is raised before any chain changes.
			throw new IllegalStateException("加载业务动态权限失败", e);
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
		AbstractShiroFilter shiroFilter = (AbstractShiroFilter) shiroFilterFactoryBean.getObject();
		PathMatchingFilterChainResolver filterChainResolver = (PathMatchingFilterChainResolver) shiroFilter.getFilterChainResolver();
		DefaultFilterChainManager manager = (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();
		// 新的过滤链建在 newManager 中，建好后再换上，重建期间的请求仍按老的过滤链匹配
		DefaultFilterChainManager newManager = newChainManager(manager);
		
		Map<String, String> chains = shiroFilterFactoryBean.getFilterChainDefinitionMap();
		
		
		if(!chains.containsKey(url)) {
			// 老的权限控制在新的建好后整体换掉
			LinkedHashMap<String,String> newchains = new LinkedHashMap<String,String>();
			newManager.createChain(url, value);
			newchains.put(url, value);
			// 重新构建生成
			for (Map.Entry<String, String> entry : chains.entrySet()) {
				String key = entry.getKey();
				String chainDefinition = entry.getValue().trim().replace(" ", "");
				newManager.createChain(key, chainDefinition);
			}
			newchains.putAll(chains);
			manager.setFilterChains(newManager.getFilterChains());
			shiroFilterFactoryBean.setFilterChainDefinitionMap(newchains);
		}else {
			// 已有的过滤链整条换成新的（原位替换，匹配顺序不变），定义也随之更新
			newManager.createChain(url, value);
			// Putting an existing key into the live ordered map keeps that key's position, so only
			// this URL's filters change.
			manager.getFilterChains().put(url, newManager.getChain(url));
			chains.put(url, value);
		}
		
	}

	/**
	 * 与 manager 过滤器、全局过滤器相同的空 manager：新的过滤链建在其中，建好后再换上
	 */
	@SuppressWarnings("unchecked")
	public static DefaultFilterChainManager newChainManager(DefaultFilterChainManager manager) throws NoSuchFieldException, IllegalAccessException {
		DefaultFilterChainManager newManager = new DefaultFilterChainManager();
		newManager.setFilters(manager.getFilters());
		// The global filter names are read from the private field by reflection and applied, so
		// the new chains get the same global filters as the live ones.
		Field globalFilterNames = DefaultFilterChainManager.class.getDeclaredField("globalFilterNames");
		globalFilterNames.setAccessible(true);
		newManager.setGlobalFilters((List<String>) globalFilterNames.get(manager));
		return newManager;
	}
}
