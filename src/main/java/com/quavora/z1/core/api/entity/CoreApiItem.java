/*
 * Serializable pair of an API's parsed request options and its script source text. The accessors
 * are plain and set no defaults, so either part may be null until set.
 */
package com.quavora.z1.core.api.entity;

import java.io.Serializable;

/**
 * API 运行项(缓存于 apiCache): 请求配置(CORE_APIGL.QINGQXX 解析) + 接口脚本(CORE_APIGL.JIEKNR)
 */
public class CoreApiItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private CoreApiOption options;

	private String script;

	public CoreApiOption getOptions() {
		return options;
	}

	public void setOptions(CoreApiOption options) {
		this.options = options;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
