/*
 * Serializable pair of a dictionary detail key and its value. CoreDictionaryServiceImpl fills one
 * per row from the DCMX_KEY and ZDZ_ZIDZ columns.
 */
package com.quavora.z1.core.base;

import java.io.Serializable;

/**
 * 字典键值对：字典明细键 DCMX_KEY 与字典值 ZDZ_ZIDZ
 */
public class BaseKeyValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String DCMX_KEY;

	private String ZDZ_ZIDZ;

	public String getDCMX_KEY() {
		return DCMX_KEY;
	}

	public void setDCMX_KEY(String DCMX_KEY) {
		this.DCMX_KEY = DCMX_KEY;
	}

	public String getZDZ_ZIDZ() {
		return ZDZ_ZIDZ;
	}

	public void setZDZ_ZIDZ(String ZDZ_ZIDZ) {
		this.ZDZ_ZIDZ = ZDZ_ZIDZ;
	}
}
