/*
 * Holds RWID, RES_ID, code, name, visibility, ORGID, RELE_RES_ID and sort values as a plain bean.
 * It neither extends BaseEntity nor implements Serializable, and it has no table-name accessor
 * like the other entities. Every String setter trims its input and keeps null as null.
 */
package com.quavora.admin.entity;

public class CoreResMx {
	private String RWID;
	private String RES_ID;
	private String OBJCODE;
	private String OBJNAME;
	private Short VISIBILITY;
	private String ORGID;
	private String RELE_RES_ID;
	private Double SYS_SORT;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID == null ? null : RWID.trim();
	}

	public String getRES_ID() {
		return RES_ID;
	}

	public void setRES_ID(String RES_ID) {
		this.RES_ID = RES_ID == null ? null : RES_ID.trim();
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

	public Short getVISIBILITY() {
		return VISIBILITY;
	}

	/**
	 * The numeric fields VISIBILITY and SYS_SORT are stored as given. Only the String fields are
	 * trimmed.
	 */
	public void setVISIBILITY(Short VISIBILITY) {
		this.VISIBILITY = VISIBILITY;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID == null ? null : ORGID.trim();
	}

	public String getRELE_RES_ID() {
		return RELE_RES_ID;
	}

	public void setRELE_RES_ID(String RELE_RES_ID) {
		this.RELE_RES_ID = RELE_RES_ID == null ? null : RELE_RES_ID.trim();
	}

	public Double getSYS_SORT() {
		return SYS_SORT;
	}

	public void setSYS_SORT(Double SYS_SORT) {
		this.SYS_SORT = SYS_SORT;
	}
}
