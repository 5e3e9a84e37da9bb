/*
 * Holds one row that ties USERID, DEPTID and ROLEID values together, as a BaseEntity bean whose
 * table name is fixed to CORE_USERDEPT. Every setter stores its argument exactly as passed,
 * without trimming or null checks, so values keep any surrounding whitespace.
 */
package com.quavora.z1.core.security.entity;

import com.quavora.z1.core.base.BaseEntity;

public class CoreUserDept extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String  RWID;
    private String  USERID;
    private String  DEPTID;
    private String  ROLEID;
    private String  ORGID;
    private Short   ISZFZ;
	/**
	 * DEPTNAME, ROLECODE, ROLENAME, DEPTCODE, ROLELEV and DATARIGHTLEV are filled only through
	 * their own setters. Nothing in this class derives them from the id fields.
	 */
	private String  DEPTNAME;
	private String  ROLECODE;
	private String  ROLENAME;

	/**
	 * ROLELEV and DATARIGHTLEV are Integer and may be null, so unboxing either into an int without
	 * a check throws NullPointerException.
	 */
	private Integer ROLELEV;
	private String DEPTCODE;
	private Integer DATARIGHTLEV;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        this.RWID = RWID;
    }

    public String getUSERID() {
        return USERID;
    }

    public void setUSERID(String USERID) {
        this.USERID = USERID;
    }

    public String getDEPTID() {
        return DEPTID;
    }

    public void setDEPTID(String DEPTID) {
        this.DEPTID = DEPTID;
    }

    public String getROLEID() {
        return ROLEID;
    }

    public void setROLEID(String ROLEID) {
        this.ROLEID = ROLEID;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }

    public Short getISZFZ() {
        return ISZFZ;
    }

    public void setISZFZ(Short ISZFZ) {
        this.ISZFZ = ISZFZ;
    }

	public String getDEPTNAME() {
		return this.DEPTNAME;
	}

	public void setDEPTNAME(String deptName) {
		this.DEPTNAME = deptName;
	}

	public String getROLECODE() {
		return this.ROLECODE;
	}

	public void setROLECODE(String roleCode) {
		this.ROLECODE = roleCode;
	}

	public String getROLENAME() {
		return this.ROLENAME;
	}

	public void setROLENAME(String roleName) {
		this.ROLENAME = roleName;
	}

	/**
	 * Assigns "CORE_USERDEPT" to the inherited field on each call, so the returned name can never
	 * differ from that constant.
	 */
	@Override
	public String getMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW="CORE_USERDEPT";
		return this.MAINTABLENAME_ZLFW;
	}

	/**
	 * A no-argument override that resets the inherited field to the same constant.
	 */
	@Override
	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW="CORE_USERDEPT";
	}

	public Integer getROLELEV() {
		return ROLELEV;
	}

	public void setROLELEV(Integer roleLev) {
		this.ROLELEV = roleLev;
	}

	public String getDEPTCODE() {
		return DEPTCODE;
	}

	public void setDEPTCODE(String deptCode) {
		this.DEPTCODE = deptCode;
	}

	public Integer getDATARIGHTLEV() {
		return DATARIGHTLEV;
	}

	public void setDATARIGHTLEV(Integer dataRightLev) {
		this.DATARIGHTLEV = dataRightLev;
	}

}
