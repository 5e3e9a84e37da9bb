/*
 * Contract for a business module: an init hook plus a name.
 */
package com.quavora.z1.core.module;

public interface Module {
	public void init();
	public String getName();
	
}
