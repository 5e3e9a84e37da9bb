/*
 * Lifecycle contract with paired init and unInit hooks for implementations.
 */
package com.quavora.z1.core.base;

public interface ManagerService {
	void init();

	void unInit();
}
