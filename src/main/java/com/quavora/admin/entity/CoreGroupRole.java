/*
 * Holds one CORE_GROUPROLE record with RWID, GROUP_ID and ROLE_DEP_ID. Every setter trims its
 * string and keeps null as null.
 */
package com.quavora.admin.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.io.Serializable;

public class CoreGroupRole extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String RWID ;
	private String GROUP_ID ;
	private String ROLE_DEP_ID ;


	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID == null ? null : RWID.trim();
	}

	public String getGROUP_ID() {
		return GROUP_ID;
	}

	public void setGROUP_ID(String GROUP_ID) {
		this.GROUP_ID = GROUP_ID == null ? null : GROUP_ID.trim();
	}

	public String getROLE_DEP_ID() {
		return ROLE_DEP_ID;
	}

	public void setROLE_DEP_ID(String ROLE_DEP_ID) {
		this.ROLE_DEP_ID = ROLE_DEP_ID == null ? null : ROLE_DEP_ID.trim();
	}

	/**
	 * Always stores and returns CORE_GROUPROLE in the inherited field, overriding any earlier
	 * value, and the no-argument setter below does the same.
	 */
	public String getMAINTABLENAME_ZLFW(){
		MAINTABLENAME_ZLFW = "CORE_GROUPROLE" ;
		return MAINTABLENAME_ZLFW ;
	}
	
	public void setMAINTABLENAME_ZLFW(){
		MAINTABLENAME_ZLFW = "CORE_GROUPROLE" ;
	}
}
