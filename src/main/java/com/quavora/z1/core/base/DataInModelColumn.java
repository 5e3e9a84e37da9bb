/*
 * Describes one mapped column of an import model: its name, its type, and its source given both as
 * text and as a key.
 */
package com.quavora.z1.core.base;

public class DataInModelColumn extends BaseEntity {

	private static final long serialVersionUID = 1L;

	// 映射列名称
	private String FIELDNAME;

	// 映射列类型
	private String FIEDTYPE;

	// 数据来源(描述)
	private String FIEDSOURCE;

	// 数据来源(key)
	private String SOURCEKEY;

	public String getFIELDNAME() {
		return FIELDNAME;
	}

	public void setFIELDNAME(String fIELDNAME) {
		FIELDNAME = fIELDNAME;
	}

	/**
	 * The type is upper-cased when read, so "varchar" comes back as "VARCHAR", and null is
	 * returned unchanged.
	 */
	public String getFIEDTYPE() {
		return FIEDTYPE==null?null:FIEDTYPE.toUpperCase();
	}

	public void setFIEDTYPE(String fIEDTYPE) {
		FIEDTYPE = fIEDTYPE;
	}

	public String getFIEDSOURCE() {
		return FIEDSOURCE;
	}

	public void setFIEDSOURCE(String fIEDSOURCE) {
		FIEDSOURCE = fIEDSOURCE;
	}

	

	/**
	 * Static, so it exposes the class constant without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getSOURCEKEY() {
		return SOURCEKEY;
	}

	public void setSOURCEKEY(String sOURCEKEY) {
		SOURCEKEY = sOURCEKEY;
	}


}
