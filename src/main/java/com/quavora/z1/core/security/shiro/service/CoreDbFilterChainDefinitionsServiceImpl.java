/*
 * Adds no dynamic permissions: getOtherPermission returns an empty map, so only the configured
 * definitions apply, and modify does nothing.
 */
package com.quavora.z1.core.security.shiro.service;

import java.util.LinkedHashMap;
import java.util.Map;

public class CoreDbFilterChainDefinitionsServiceImpl extends AbstractFilterChainDefinitionsService {

	@Override
	
	public Map<String, String> getOtherPermission() {
		return new LinkedHashMap<>();
	}

	public void modify(LinkedHashMap<String, String> urlMap) throws Exception {}

}
