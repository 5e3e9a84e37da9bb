/*
 * Serializable pair of untyped column and data objects. It is built either empty and filled with
 * setters, or in one step through the constructor or getNewInstance.
 */
package com.quavora.z1.core.base;

import java.io.Serializable;

public class ResultVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object cols;

	private Object data;

	public ResultVo() {
	}

	public ResultVo(Object cols, Object data) {
		super();
		this.cols = cols;
		this.data = data;
	}

	public Object getCols() {
		return cols;
	}

	public void setCols(Object cols) {
		this.cols = cols;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Static factory equivalent to the two-argument constructor.
	 */
	public static ResultVo getNewInstance(Object cols, Object data) {
		return new ResultVo(cols, data);
	}
}
