/*
 * Implements DbKeyIdGenerator by delegating each request to UtilServiceImpl.getUUID.
 */
package com.quavora.z1.core.base;

import com.quavora.z1.core.util.UtilServiceImpl;

public class UuidDbKeyIdgenerator implements DbKeyIdGenerator {

	@Override
	public String generateId() {
		return UtilServiceImpl.getUUID();
	}
}
