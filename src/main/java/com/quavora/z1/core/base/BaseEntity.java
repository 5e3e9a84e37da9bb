/*
 * Serializable base entity carrying a main table name and a function Id; fastjson's serialize =
 * false keeps both out of JSON output.
 */
package com.quavora.z1.core.base;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 实体基类：主表名与所属功能
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@JSONField(serialize = false)
	public String MAINTABLENAME_ZLFW;

	/**
	 * Private, and set only through setFUNCTIONID_ZLFW.
	 */
	@JSONField(serialize = false)
	private String FUNCTIONID_ZLFW;

	/**
	 * The getter is annotated too, so the getter-based property is also left out of JSON.
	 */
	@JSONField(serialize = false)
	public String getMAINTABLENAME_ZLFW() {
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
	}

	@JSONField(serialize = false)
	public String getFUNCTIONID_ZLFW() {
		return FUNCTIONID_ZLFW;
	}

	public void setFUNCTIONID_ZLFW(String FUNCTIONID_ZLFW) {
		this.FUNCTIONID_ZLFW = FUNCTIONID_ZLFW;
	}
}
