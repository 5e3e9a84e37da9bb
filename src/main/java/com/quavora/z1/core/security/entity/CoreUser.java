/*
 * Holds one user record as a mutable bean on top of BaseEntity, with a getter and setter per
 * stored column and its table name fixed to CORE_USER. The String setters for the columns up to
 * SYS_PID trim their input and keep null as null, so those values never read back with leading or
 * trailing whitespace. The fields from SESSIONID to OPENID are stored exactly as passed. Four
 * Short flag columns each have a companion display string whose getter recomputes it from the flag
 * whenever the flag is present. Callers can therefore set the flag and read the label in any
 * order.
 */
package com.quavora.z1.core.security.entity;

import com.quavora.z1.core.base.BaseEntity;
import com.quavora.z1.core.util.StringUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Extends BaseEntity, which supplies the MAINTABLENAME_ZLFW field written by the two table-name
 * overrides near the end of the class.
 */
public class CoreUser extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String RWID;
	private String OBJCODE;
	private String OBJNAME;
	private String AUDITOR;
	private String ZHIJID;
	private String DIZ;
	private Short ERRORNUM;
	private String GONGH;
	private String IP;
	/**
	 * ISPASSED, ISUSED, SHIFZB and XINGB are read by the label getters below. Only the value 1
	 * maps to the first label; any other present value, such as 0, 2 or -1, maps to the second.
	 */
	private Short ISPASSED;
	private Short ISTOPMGR;
	private Short ISUSED;
	private Date LOCKTIME;
	private String MNGDEPIDS;
	private String MNGDEPNS;
	private String ORGID;
	private String PSW;
	private String ROLEIDS;
	private String ROLENS;
	private BigDecimal ROLENUM;
	private String SHENFZH;
	private Short SHIFZB;
	private String SHOUJH;
	private String TOUX;
	private String VIEWS;
	private Short XINGB;
	private String YOUX;
	private String ZHANGHM;
	private Date AUDITTIME;
	private Date CHUSRQ;
	private String JIANGBM;
	private String JINJLXRSJH;
	private String JINJLXR;
	private String ZHUANY;
	private String BIYYX;
	private String XUEL_ID;/* 学历 */
	private String ZHENGZMM_ID;/* 政治面貌 */
	/* 加入工作日期 */
	private String CANJGZRQ;
	private String MINZ_ID;/* 民族 */
	private String JIG_ID;
	private String DES;/* 简历 */
	private String DANWXZLXID_ZL;
	private Date SYS_CREATETIME;
	private String SYS_CREATOR;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;
	/**
	 * BigDecimal here, while CoreUserPdata declares SYS_SORT as Integer, so code copying between
	 * the two entities must convert the value.
	 */
	private BigDecimal SYS_SORT;
	private String SYS_PID;
	private Date ZUIHDLSJ;
	private Date ZUIHXGMMSJ;
	// 扩展字段
	private String SESSIONID;
	/**
	 * LASTDEPTID, TOKENID, SYS_STATUS, MIMJMLX and OPENID, like SESSIONID, have plain setters that
	 * store the argument untouched, with no trimming.
	 */
	private String LASTDEPTID;
	private String TOKENID;
	private Short SYS_STATUS;
	// 密码加密方式
	private String MIMJMLX;
	/**
	 * 微信公众号OPENID
	 *
	 */
	private String OPENID;

	// 用于展示
	private String XINGBSTR;
	/**
	 * These label fields act as a cache. Each getter overwrites its field whenever the matching
	 * flag is present, so a value put in through the setter lasts only while the flag is empty.
	 */
	private String SHIFZBSTR;
	private String ISUSEDSTR;
	private String ISPASSEDSTR;

	/**
	 * Example: with XINGB set to 1 this returns "男", and with 0 it returns "女". The emptiness test
	 * is delegated to StringUtils.isEmpty with the Short as its argument. When that test reports
	 * the flag empty, the field is returned unchanged, which is null if the setter was never
	 * called.
	 */
	public String getXINGBSTR() {
		if (!StringUtils.isEmpty(this.getXINGB()))
			XINGBSTR = this.getXINGB().shortValue() == 1 ? "男" : "女";
		return XINGBSTR;
	}

	/**
	 * Same pattern as getXINGBSTR: SHIFZB equal to 1 gives "是", and any other present value gives
	 * "否".
	 */
	public String getSHIFZBSTR() {
		if (!StringUtils.isEmpty(this.getSHIFZB()))
			SHIFZBSTR = this.getSHIFZB().shortValue() == 1 ? "是" : "否";
		return SHIFZBSTR;
	}

	/**
	 * ISUSED equal to 1 gives "启用", and any other present value gives "停用"; an empty flag leaves
	 * the cached label as it was.
	 */
	public String getISUSEDSTR() {
		if (!StringUtils.isEmpty(this.getISUSED()))
			ISUSEDSTR = this.getISUSED().shortValue() == 1 ? "启用" : "停用";
		return ISUSEDSTR;
	}

	/**
	 * ISPASSED equal to 1 gives "通过", and any other present value gives "驳回"; an empty flag
	 * returns whatever was stored last.
	 */
	public String getISPASSEDSTR() {
		if (!StringUtils.isEmpty(this.getISPASSED()))
			ISPASSEDSTR = this.getISPASSED().shortValue() == 1 ? "通过" : "驳回";
		return ISPASSEDSTR;
	}

	/**
	 * The value set here lasts only while XINGB is empty; otherwise the next getXINGBSTR call
	 * replaces it.
	 */
	public void setXINGBSTR(String xINGBSTR) {
		this.XINGBSTR = xINGBSTR;
	}

	public void setSHIFZBSTR(String sHIFZBSTR) {
		this.SHIFZBSTR = sHIFZBSTR;
	}

	public void setISUSEDSTR(String iSUSEDSTR) {
		this.ISUSEDSTR = iSUSEDSTR;
	}

	public void setISPASSEDSTR(String iSPASSEDSTR) {
		this.ISPASSEDSTR = iSPASSEDSTR;
	}

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		// Trims surrounding whitespace and passes null through unchanged. Every String setter down
		// to setSYS_PID repeats this null-safe trim, so an all-space input is stored as an empty
		// string, not null.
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

	public String getAUDITOR() {
		return AUDITOR;
	}

	public void setAUDITOR(String AUDITOR) {
		this.AUDITOR = AUDITOR == null ? null : AUDITOR.trim();
	}

	public String getZHIJID() {
		return ZHIJID;
	}

	public void setZHIJID(String ZHIJID) {
		this.ZHIJID = ZHIJID == null ? null : ZHIJID.trim();
	}

	public String getDIZ() {
		return DIZ;
	}

	public void setDIZ(String DIZ) {
		this.DIZ = DIZ == null ? null : DIZ.trim();
	}

	public Short getERRORNUM() {
		return ERRORNUM;
	}

	public void setERRORNUM(Short ERRORNUM) {
		this.ERRORNUM = ERRORNUM;
	}

	public String getGONGH() {
		return GONGH;
	}

	public void setGONGH(String GONGH) {
		this.GONGH = GONGH == null ? null : GONGH.trim();
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String IP) {
		this.IP = IP == null ? null : IP.trim();
	}

	public Short getISPASSED() {
		return ISPASSED;
	}

	public void setISPASSED(Short ISPASSED) {
		this.ISPASSED = ISPASSED;
	}

	public Short getISTOPMGR() {
		return ISTOPMGR;
	}

	public void setISTOPMGR(Short ISTOPMGR) {
		this.ISTOPMGR = ISTOPMGR;
	}

	public Short getISUSED() {
		return ISUSED;
	}

	public void setISUSED(Short ISUSED) {
		this.ISUSED = ISUSED;
	}

	public Date getLOCKTIME() {
		return LOCKTIME;
	}

	public void setLOCKTIME(Date LOCKTIME) {
		this.LOCKTIME = LOCKTIME;
	}

	public String getMNGDEPIDS() {
		return MNGDEPIDS;
	}

	public void setMNGDEPIDS(String MNGDEPIDS) {
		this.MNGDEPIDS = MNGDEPIDS == null ? null : MNGDEPIDS.trim();
	}

	public String getMNGDEPNS() {
		return MNGDEPNS;
	}

	public void setMNGDEPNS(String MNGDEPNS) {
		this.MNGDEPNS = MNGDEPNS == null ? null : MNGDEPNS.trim();
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID == null ? null : ORGID.trim();
	}

	public String getPSW() {
		return PSW;
	}

	public void setPSW(String PSW) {
		// The password text goes through the same trim, so a value with leading or trailing spaces
		// is stored and later read back without them.
		this.PSW = PSW == null ? null : PSW.trim();
	}

	public String getROLEIDS() {
		return ROLEIDS;
	}

	public void setROLEIDS(String ROLEIDS) {
		this.ROLEIDS = ROLEIDS == null ? null : ROLEIDS.trim();
	}

	public String getROLENS() {
		return ROLENS;
	}

	public void setROLENS(String ROLENS) {
		this.ROLENS = ROLENS == null ? null : ROLENS.trim();
	}

	public BigDecimal getROLENUM() {
		return ROLENUM;
	}

	public void setROLENUM(BigDecimal ROLENUM) {
		this.ROLENUM = ROLENUM;
	}

	public String getSHENFZH() {
		return SHENFZH;
	}

	public void setSHENFZH(String SHENFZH) {
		this.SHENFZH = SHENFZH == null ? null : SHENFZH.trim();
	}

	public Short getSHIFZB() {
		return SHIFZB;
	}

	public void setSHIFZB(Short SHIFZB) {
		this.SHIFZB = SHIFZB;
	}

	public String getSHOUJH() {
		return SHOUJH;
	}

	public void setSHOUJH(String SHOUJH) {
		this.SHOUJH = SHOUJH == null ? null : SHOUJH.trim();
	}

	public String getTOUX() {
		return TOUX;
	}

	public void setTOUX(String TOUX) {
		this.TOUX = TOUX == null ? null : TOUX.trim();
	}

	public String getVIEWS() {
		return VIEWS;
	}

	public void setVIEWS(String VIEWS) {
		this.VIEWS = VIEWS == null ? null : VIEWS.trim();
	}

	public Short getXINGB() {
		return XINGB;
	}

	public void setXINGB(Short XINGB) {
		this.XINGB = XINGB;
	}

	public String getYOUX() {
		return YOUX;
	}

	public void setYOUX(String YOUX) {
		this.YOUX = YOUX == null ? null : YOUX.trim();
	}

	public String getZHANGHM() {
		return ZHANGHM;
	}

	public void setZHANGHM(String ZHANGHM) {
		this.ZHANGHM = ZHANGHM == null ? null : ZHANGHM.trim();
	}

	public Date getAUDITTIME() {
		return AUDITTIME;
	}

	public void setAUDITTIME(Date AUDITTIME) {
		this.AUDITTIME = AUDITTIME;
	}

	public Date getCHUSRQ() {
		return CHUSRQ;
	}

	public void setCHUSRQ(Date CHUSRQ) {
		this.CHUSRQ = CHUSRQ;
	}

	public String getJIANGBM() {
		return JIANGBM;
	}

	public void setJIANGBM(String JIANGBM) {
		this.JIANGBM = JIANGBM == null ? null : JIANGBM.trim();
	}

	public String getJINJLXRSJH() {
		return JINJLXRSJH;
	}

	public void setJINJLXRSJH(String JINJLXRSJH) {
		this.JINJLXRSJH = JINJLXRSJH == null ? null : JINJLXRSJH.trim();
	}

	public String getJINJLXR() {
		return JINJLXR;
	}

	public void setJINJLXR(String JINJLXR) {
		this.JINJLXR = JINJLXR == null ? null : JINJLXR.trim();
	}

	public String getZHUANY() {
		return ZHUANY;
	}

	public void setZHUANY(String ZHUANY) {
		this.ZHUANY = ZHUANY == null ? null : ZHUANY.trim();
	}

	public String getBIYYX() {
		return BIYYX;
	}

	public void setBIYYX(String BIYYX) {
		this.BIYYX = BIYYX == null ? null : BIYYX.trim();
	}

	public String getXUEL_ID() {
		return XUEL_ID;
	}

	public void setXUEL_ID(String XUEL_ID) {
		this.XUEL_ID = XUEL_ID == null ? null : XUEL_ID.trim();
	}

	public String getZHENGZMM_ID() {
		return ZHENGZMM_ID;
	}

	public void setZHENGZMM_ID(String ZHENGZMM_ID) {
		this.ZHENGZMM_ID = ZHENGZMM_ID == null ? null : ZHENGZMM_ID.trim();
	}

	public String getCANJGZRQ() {
		return CANJGZRQ;
	}

	public void setCANJGZRQ(String CANJGZRQ) {
		this.CANJGZRQ = CANJGZRQ == null ? null : CANJGZRQ.trim();
	}

	public String getMINZ_ID() {
		return MINZ_ID;
	}

	public void setMINZ_ID(String MINZ_ID) {
		this.MINZ_ID = MINZ_ID == null ? null : MINZ_ID.trim();
	}

	public String getJIG_ID() {
		return JIG_ID;
	}

	public void setJIG_ID(String JIG_ID) {
		this.JIG_ID = JIG_ID == null ? null : JIG_ID.trim();
	}

	public String getDES() {
		return DES;
	}

	public void setDES(String DES) {
		this.DES = DES == null ? null : DES.trim();
	}

	public String getDANWXZLXID_ZL() {
		return DANWXZLXID_ZL;
	}

	public void setDANWXZLXID_ZL(String DANWXZLXID_ZL) {
		this.DANWXZLXID_ZL = DANWXZLXID_ZL == null ? null : DANWXZLXID_ZL.trim();
	}

	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date SYS_CREATETIME) {
		this.SYS_CREATETIME = SYS_CREATETIME;
	}

	public String getSYS_CREATOR() {
		return SYS_CREATOR;
	}

	public void setSYS_CREATOR(String SYS_CREATOR) {
		this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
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

	public BigDecimal getSYS_SORT() {
		return SYS_SORT;
	}

	public void setSYS_SORT(BigDecimal SYS_SORT) {
		this.SYS_SORT = SYS_SORT;
	}

	public String getSYS_PID() {
		return SYS_PID;
	}

	public void setSYS_PID(String SYS_PID) {
		this.SYS_PID = SYS_PID == null ? null : SYS_PID.trim();
	}

	public Date getZUIHDLSJ() {
		return this.ZUIHDLSJ;
	}

	public void setZUIHDLSJ(Date ZUIHDLSJ) {
		this.ZUIHDLSJ = ZUIHDLSJ;
	}

	public Date getZUIHXGMMSJ() {
		return this.ZUIHXGMMSJ;
	}

	public void setZUIHXGMMSJ(Date ZUIHXGMMSJ) {
		this.ZUIHXGMMSJ = ZUIHXGMMSJ;
	}

	/**
	 * Writes the constant into the inherited field before returning it, so the result is always
	 * "CORE_USER" even if the field was changed elsewhere in between.
	 */
	@Override
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_USER";
		return MAINTABLENAME_ZLFW;
	}

	/**
	 * Takes no argument, so it can only reset the inherited field to "CORE_USER" and never set
	 * another name.
	 */
	@Override
	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_USER";
	}

	public String getSESSIONID() {
		return SESSIONID;
	}

	public void setSESSIONID(String sessionId) {
		SESSIONID = sessionId;
	}

	public String getLASTDEPTID() {
		return LASTDEPTID;
	}

	public void setLASTDEPTID(String lastDeptId) {
		LASTDEPTID = lastDeptId;
	}

	public String getTOKENID() {
		return TOKENID;
	}

	public void setTOKENID(String tokenId) {
		TOKENID = tokenId;
	}

	public Short getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Short sYS_STATUS) {
		SYS_STATUS = sYS_STATUS;
	}

	public String getMIMJMLX() {
		return MIMJMLX;
	}

	public void setMIMJMLX(String mimjmlx) {
		MIMJMLX = mimjmlx;
	}

	public String getOPENID() {
		return OPENID;
	}

	public void setOPENID(String openId) {
		OPENID = openId;
	}
}
