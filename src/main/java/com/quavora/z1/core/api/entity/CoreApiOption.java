/*
 * Serializable holder for the single right value read from an API's request option JSON, with
 * plain accessors.
 */
package com.quavora.z1.core.api.entity;

import java.io.Serializable;

/**
 * API 请求配置(CORE_APIGL.QINGQXX 的 JSON)
 * right: 允许调用的资源ID(为空表示不校验)
 */
public class CoreApiOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String right;

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}
}
