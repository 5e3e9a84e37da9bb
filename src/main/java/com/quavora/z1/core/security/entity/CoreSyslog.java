/*
 * Holds one system log record as a BaseEntity subclass. Most String setters trim surrounding
 * whitespace and keep null as null, so stored IDs and names carry no padding; setLEIXNAME, setHAOS
 * and setSYS_CREATETIME store values as given. setLEIX also derives LEIXNAME from the type code,
 * so the order of setLEIX and setLEIXNAME calls decides which name remains.
 */
package com.quavora.z1.core.security.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

public class CoreSyslog extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private String RWID;  	// 日志ID

	private Date SYS_CREATETIME; // 创建日期

	private String CAOZIP; // IP地址

	private String USERID; // 人员ID

	private String MIAOS; // 日志内容

	private String BEIZ; // 备注

	private String SUOSMKID; // 功能模块ID

	private String YONGHMC; // 人员名称

	private String DANWMC; // 单位名称

	private String ORGID; // 单位ID

	private String ROLEID; // 角色ID

	private String JUESMC; // 角色名称

	private String DEPTID; // 部门ID

	private String BUMMC; // 部门名称

	private Short LEIX; // 日志类型
	private String LEIXNAME; // 日志类型名称
	private Long HAOS; // 耗时

	private String ZHANGHM; // 帐户名

	public String getLEIXNAME() {
		return LEIXNAME;
	}

	/**
	 * Stores the name as given without trimming; a later setLEIX with code 1, 2 or 3 overwrites
	 * it.
	 */
	public void setLEIXNAME(String lEIXNAME) {
		LEIXNAME = lEIXNAME;
	}

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		// Trims, so "  a1  " is stored as "a1"; the null check keeps trim from being called on
		// null.
		this.RWID = RWID == null ? null : RWID.trim();
	}

	/**
	 * Declared to return Object although the field is a Date, so callers must cast to use it as a
	 * Date.
	 */
	public Object getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date CREATETIME) {
		this.SYS_CREATETIME = CREATETIME;
	}

	public String getCAOZIP() {
		return CAOZIP;
	}

	public void setCAOZIP(String CAOZIP) {
		this.CAOZIP = CAOZIP == null ? null : CAOZIP.trim();
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String USERID) {
		this.USERID = USERID == null ? null : USERID.trim();
	}

	public String getMIAOS() {
		return MIAOS;
	}

	public void setMIAOS(String MIAOS) {
		this.MIAOS = MIAOS == null ? null : MIAOS.trim();
	}

	public String getBEIZ() {
		return BEIZ;
	}

	public void setBEIZ(String BEIZ) {
		this.BEIZ = BEIZ == null ? null : BEIZ.trim();
	}

	public String getSUOSMKID() {
		return SUOSMKID;
	}

	public void setSUOSMKID(String SUOSMKID) {
		this.SUOSMKID = SUOSMKID == null ? null : SUOSMKID.trim();
	}

	public String getYONGHMC() {
		return YONGHMC;
	}

	public void setYONGHMC(String YONGHMC) {
		this.YONGHMC = YONGHMC == null ? null : YONGHMC.trim();
	}

	public String getDANWMC() {
		return DANWMC;
	}

	public void setDANWMC(String DANWMC) {
		this.DANWMC = DANWMC == null ? null : DANWMC.trim();
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID == null ? null : ORGID.trim();
	}

	public String getROLEID() {
		return ROLEID;
	}

	public void setROLEID(String ROLEID) {
		this.ROLEID = ROLEID == null ? null : ROLEID.trim();
	}

	public String getJUESMC() {
		return JUESMC;
	}

	public void setJUESMC(String JUESMC) {
		this.JUESMC = JUESMC == null ? null : JUESMC.trim();
	}

	public String getDEPTID() {
		return DEPTID;
	}

	public void setDEPTID(String DEPTID) {
		this.DEPTID = DEPTID == null ? null : DEPTID.trim();
	}

	public String getBUMMC() {
		return BUMMC;
	}

	public void setBUMMC(String BUMMC) {
		this.BUMMC = BUMMC == null ? null : BUMMC.trim();
	}

	public Short getLEIX() {
		return LEIX;
	}

	/**
	 * Stores the code first, then picks the name: 1 gives 信息, 2 gives 警告, 3 gives 错误, and any
	 * other code leaves LEIXNAME as it was. A null code is stored and then throws
	 * NullPointerException at the first equals call.
	 */
	public void setLEIX(Short LEIX) {
		Short info = 1;
		Short warn = 2;
		Short error = 3;
		this.LEIX = LEIX;
		// Short.equals compares values, so a Short argument equal to 1 matches whichever boxed
		// instance the caller passed.
		if (LEIX.equals(info)) {
			this.LEIXNAME = "信息";
		} else if (LEIX.equals(warn)) {
			this.LEIXNAME = "警告";
		} else if (LEIX.equals(error)) {
			this.LEIXNAME = "错误";
		}
	}

	public Long getHAOS() {
		return HAOS;
	}

	public void setHAOS(Long HAOS) {
		this.HAOS = HAOS;
	}

	public String getZHANGHM() {
		return ZHANGHM;
	}

	public void setZHANGHM(String ZHANGHM) {
		this.ZHANGHM = ZHANGHM == null ? null : ZHANGHM.trim();
	}
}
