/*
 * Holds one row of API version data in plain fields, each behind a getter and a setter, with
 * BaseEntity as parent. Every String setter trims its argument and keeps null as null, so stored
 * text never has leading or trailing blanks. The two Date setters store the value they are given.
 */
package com.quavora.z1.core.api.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 
 * API版本
 */
public class CoreApibbgl extends BaseEntity {
	private String RWID;

	private String MINGC;

	private String IPDZ;

	private String BANBMS;

	private String APIID;

	private String SYS_CREATOR;

	private Date SYS_CREATETIME;

	private String SYS_MODIFYBY;

	private Date SYS_MODIFYTIME;

	private String JIEKNR;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		// Trimming means an id passed as " a1 " is stored as a1.
		this.RWID = RWID == null ? null : RWID.trim();
	}

	public String getMINGC() {
		return MINGC;
	}

	public void setMINGC(String MINGC) {
		this.MINGC = MINGC == null ? null : MINGC.trim();
	}

	public String getIPDZ() {
		return IPDZ;
	}

	public void setIPDZ(String IPDZ) {
		this.IPDZ = IPDZ == null ? null : IPDZ.trim();
	}

	public String getBANBMS() {
		return BANBMS;
	}

	public void setBANBMS(String BANBMS) {
		this.BANBMS = BANBMS == null ? null : BANBMS.trim();
	}

	public String getAPIID() {
		return APIID;
	}

	public void setAPIID(String APIID) {
		this.APIID = APIID == null ? null : APIID.trim();
	}

	public String getSYS_CREATOR() {
		return SYS_CREATOR;
	}

	public void setSYS_CREATOR(String SYS_CREATOR) {
		this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
	}

	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date SYS_CREATETIME) {
		// Stores the Date reference as given, without copying it.
		this.SYS_CREATETIME = SYS_CREATETIME;
	}

	public String getSYS_MODIFYBY() {
		return SYS_MODIFYBY;
	}

	public void setSYS_MODIFYBY(String SYS_MODIFYBY) {
		this.SYS_MODIFYBY = SYS_MODIFYBY == null ? null : SYS_MODIFYBY.trim();
	}

	public Date getSYS_MODIFYTIME() {
		return SYS_MODIFYTIME;
	}

	public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
		this.SYS_MODIFYTIME = SYS_MODIFYTIME;
	}

	public String getJIEKNR() {
		return JIEKNR;
	}

	public void setJIEKNR(String JIEKNR) {
		// Trimming applies to the whole content as well, so a trailing newline is dropped.
		this.JIEKNR = JIEKNR == null ? null : JIEKNR.trim();
	}
}
