/*
 * Looks up a function id for a service class in an injected map whose keys are the class's
 * toString form.
 */
package com.quavora.z1.core.base;

import java.util.Map;

public class FunctionServiceRegiditService {
	public Map<String, String> functionServiceMap;

	public String getFunctionIdByClass(Class<?> clzz) throws Exception  {
		// Keys must include the kind prefix, such as "class com.x.Foo", not just the class name.
		if (!functionServiceMap.containsKey(clzz.toString())) {
			throw new Exception("无法找到服务[" + clzz.toString() + "]对应的功能");
		}

		return functionServiceMap.get(clzz.toString());
	}

	public Map<String, String> getFunctionServiceMap() {
		return functionServiceMap;
	}

	public void setFunctionServiceMap(Map<String, String> functionServiceMap) {
		this.functionServiceMap = functionServiceMap;
	}

}
