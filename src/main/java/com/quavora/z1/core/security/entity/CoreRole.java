/*
 * Holds one role record as a BaseEntity subclass whose get/set pairs store every value unchanged,
 * with no range check on any code field; the table-name accessors pin the inherited
 * MAINTABLENAME_ZLFW to CORE_ROLE.
 */
package com.quavora.z1.core.security.entity;

import com.quavora.z1.core.base.BaseEntity;

public class CoreRole extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private String RWID;
    private String OBJNAME;
    private String OBJCODE;
    private String DES;
    private Short VISIBILITY;
    private Short ROLELEV;
    private String ORGID;
    private String MXRWID;
    private String ROLEID;
    private Short MXVISIBILITY;
    
	//数据权限级别
	//0:全部数据
	//1:本机构数据
	//2:本人拥有数据
    private Short DATARIGHTLEV;
    
    public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String rWID) {
		RWID = rWID;
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String oBJNAME) {
		OBJNAME = oBJNAME;
	}

	public String getOBJCODE() {
		return OBJCODE;
	}

	public void setOBJCODE(String oBJCODE) {
		OBJCODE = oBJCODE;
	}

	public String getDES() {
		return DES;
	}

	public void setDES(String dES) {
		DES = dES;
	}

	public Short getVISIBILITY() {
		return VISIBILITY;
	}

	public void setVISIBILITY(Short vISIBILITY) {
		VISIBILITY = vISIBILITY;
	}

	public Short getROLELEV() {
		return ROLELEV;
	}

	public void setROLELEV(Short rOLELEV) {
		ROLELEV = rOLELEV;
	}

	public String getMXRWID() {
		return MXRWID;
	}

	public void setMXRWID(String mXRWID) {
		MXRWID = mXRWID;
	}
   
   	public Short getMXVISIBILITY() {
		return MXVISIBILITY;
	}

	public void setMXVISIBILITY(Short mXVISIBILITY) {
		MXVISIBILITY = mXVISIBILITY;
	}
	
	/**
	 * Writes CORE_ROLE into the inherited field before returning it, so the result never depends
	 * on an earlier value.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW="CORE_ROLE";
		return MAINTABLENAME_ZLFW;
	}

	/**
	 * Takes no argument, so bean tools do not see it as the property's setter; it only resets the
	 * field to CORE_ROLE.
	 */
	public void setMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW="CORE_ROLE";
	}
	public String getROLEID() {
		return ROLEID;
	}

	public void setROLEID(String rOLEID) {
		ROLEID = rOLEID;
	}

	public Short getDATARIGHTLEV() {
		return DATARIGHTLEV;
	}

	/**
	 * Stores the code as given; values outside the 0, 1 and 2 listed at the field are not rejected
	 * here.
	 */
	public void setDATARIGHTLEV(Short dATARIGHTLEV) {
		DATARIGHTLEV = dATARIGHTLEV;
	}
    
   
}
