package com.quavora.z1.core.plugs;

/**
 * 插件接口 Plug.java
 *
 */
public interface Plug {
	/**
	 * 初始化
	 */
	void init() throws Exception;

	/**
	 * 反初始化
	 */
	void unInit() throws Exception;

	/**
	 * 安装插件
	 */
	void install() throws Exception;

	/**
	 * 卸载插件
	 */
	void unInstall() throws Exception;
}
