/*
 * Serializable holder for one query condition. SqlUtils.buildSelect fills a list of these from the
 * request JSON and turns each into an AND or OR clause.
 */
package com.quavora.manager.entity;

import java.io.Serializable;

/**
 * 高级查询/快速查询条件项：前端 query.advQuery / query.quickQuery 数组的元素 {name, val, op}
 */
public class AdvQueryItem implements Serializable {
	private static final long serialVersionUID = 1L;
	//字段名
	private String name;
	//查询值
	private String val;
	//比较符：=、<>、>、>=、<、<=、like、in，缺省为 =
	private String op;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}
}
