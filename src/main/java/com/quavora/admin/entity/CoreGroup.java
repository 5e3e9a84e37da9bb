/*
 * Holds one CORE_GROUP record for persistence through BaseEntity. Each string setter trims its
 * input and keeps null as null, so " G1 " is stored as "G1".
 */
package com.quavora.admin.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.io.Serializable;

public class CoreGroup extends BaseEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String RWID ;
	private String OBJCODE ;
	private String OBJNAME ;
	private String ORGID ;
	private String BEIZ ;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID == null ? null : RWID.trim();
	}

	public String getOBJCODE() {
		return OBJCODE;
	}

	public void setOBJCODE(String OBJCODE) {
		this.OBJCODE = OBJCODE == null ? null : OBJCODE.trim();
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String OBJNAME) {
		this.OBJNAME = OBJNAME == null ? null : OBJNAME.trim();
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID == null ? null : ORGID.trim();
	}

	public String getBEIZ() {
		return BEIZ;
	}

	public void setBEIZ(String BEIZ) {
		this.BEIZ = BEIZ == null ? null : BEIZ.trim();
	}
	
	/**
	 * The getter writes the table name into the inherited MAINTABLENAME_ZLFW before returning it,
	 * so it yields CORE_GROUP even if the field was changed elsewhere. The no-argument setter only
	 * resets the field to the same constant.
	 */
	public String getMAINTABLENAME_ZLFW(){
		MAINTABLENAME_ZLFW = "CORE_GROUP" ;
		return MAINTABLENAME_ZLFW ;
	}
	
	public void setMAINTABLENAME_ZLFW(){
		MAINTABLENAME_ZLFW = "CORE_GROUP" ;
	}
}
