/*
 * Contract for loading and reloading Shiro URL filter chains, with {0}-placeholder patterns for
 * perms and role filter definitions.
 */
package com.quavora.z1.core.security.shiro.service;

import java.util.Map;

/**
 * shiro
 */
public interface FilterChainDefinitionsService {
	static final String PREMISSION_STRING = "perms[{0}]";
    static final String ROLE_STRING = "role[{0}]";

	/**
	 * 初始化
	 */
	public void intiPermission();


	/**
	 * 更新
	 * @throws Exception 
	 */
	public void updatePermission() throws Exception;

	public Map<String,String> getOtherPermission();
}
