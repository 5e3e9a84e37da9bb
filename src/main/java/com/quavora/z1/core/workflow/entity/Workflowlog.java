/*
 * BaseEntity subclass carrying one audit log entry: reviewing user's name and id, memo, result,
 * path, task id, time and attachment. Every field is a String with a plain getter and setter, and
 * no setter trims or checks its value.
 */
package com.quavora.z1.core.workflow.entity;

import com.quavora.z1.core.base.BaseEntity;

public class Workflowlog extends BaseEntity{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Name and id are separate fields set independently; nothing here keeps them consistent with
	 * each other.
	 */
	private String AUDITUSER;
	private String AUDITUSERID;

	private String AUDITMEMO;

	private String AUDITRLT;

	private String AUDITPATH;

	private String AUDITTASKID;

	/**
	 * Held as text, so no date format is enforced here; whatever string is set is returned
	 * unchanged.
	 */
	private String AUDITTIME;

	private String ATTACHMENT;

	public String getAUDITUSER() {
		return AUDITUSER;
	}

	public void setAUDITUSER(String aUDITUSER) {
		AUDITUSER = aUDITUSER;
	}

	public String getAUDITMEMO() {
		return AUDITMEMO;
	}

	public void setAUDITMEMO(String aUDITMEMO) {
		AUDITMEMO = aUDITMEMO;
	}

	public String getAUDITRLT() {
		return AUDITRLT;
	}

	public void setAUDITRLT(String aUDITRLT) {
		AUDITRLT = aUDITRLT;
	}

	public String getAUDITPATH() {
		return AUDITPATH;
	}

	public void setAUDITPATH(String aUDITPATH) {
		AUDITPATH = aUDITPATH;
	}

	public String getAUDITTIME() {
		return AUDITTIME;
	}

	public void setAUDITTIME(String aUDITTIME) {
		AUDITTIME = aUDITTIME;
	}

	public String getATTACHMENT() {
		return ATTACHMENT;
	}

	public void setATTACHMENT(String aTTACHMENT) {
		ATTACHMENT = aTTACHMENT;
	}

	public String getAUDITTASKID() {
		return AUDITTASKID;
	}

	public void setAUDITTASKID(String aUDITTASKID) {
		AUDITTASKID = aUDITTASKID;
	}

	public String getAUDITUSERID() {
		return AUDITUSERID;
	}

	public void setAUDITUSERID(String aUDITUSERID) {
		AUDITUSERID = aUDITUSERID;
	}

}
