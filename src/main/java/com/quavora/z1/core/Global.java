package com.quavora.z1.core;

/**
 * 模板全局常量：ZlFreeMarkerView 以 ${Global.XXX} 暴露本类静态成员
 */
public final class Global {

	/**
	 * Only the static members are used, so no instance is ever created.
	 */
	private Global() {
	}
}
