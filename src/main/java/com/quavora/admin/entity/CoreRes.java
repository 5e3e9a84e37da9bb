/*
 * Carries one CORE_RES record: codes and names, icon fields, type and action, visibility values,
 * tree placement fields (SYS_PARENTID, SYS_PARENTS, SYS_LEV, SYS_ISLEAF, SYS_SORT) and audit
 * fields, each behind a getter and setter. Unlike CoreGroup, most setters store strings exactly as
 * given. Only the creator and modifier setters trim their input. The table name reported to
 * BaseEntity is fixed to CORE_RES.
 */
package com.quavora.admin.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

public class CoreRes extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String RWID;
	private String OBJCODE;
	private String OBJNAME;
	private String ICON_SMALL;
	private String ICON_BIG;
	private String RES_TYPE;
	private String RES_ACTION;
	private String BEIZ;
	private Short VISIBILITY;
	private String ORGID;
	private String MXRWID;
	private Short MXVISIBILITY;
	private String RESNAME;
	private String SELORGID;
	private String RELE_RES_ID;
	private String ICON_BIG_OBJANME;
	private String ICON_SMALL_URL;
	private String ICON_BIG_URL;
	private String ICON_SMALL_OBJANME;
	private String OPTIONS;
	private String DATAFILTER;//数据过滤条件
	private Short ISLOGIN ; //是否验证登录
	private Double SYS_SORT;
	/**系统分类-元数据树id**/
	private String SYS_PARENTID;
	/**系统分类-元数据树-父级**/
	private String SYS_PARENTS;
	/**系统分类-元数据树-树级别**/
	private Short SYS_LEV;
	/**系统分类-元数据树-是否页节点**/
	private Short SYS_ISLEAF;
	/** 系统信息-创建人**/
	private String SYS_CREATOR;
	/** 系统信息-创建时间**/
	private Date SYS_CREATETIME;
	/** 系统信息-更新人**/
	private String SYS_MODIFYBY;
	/** 系统信息-更新时间**/
	private Date SYS_MODIFYTIME;
	
	
	public String getRESNAME() {
		return RESNAME;
	}

	public void setRESNAME(String RESNAME) {
		this.RESNAME = RESNAME;
	}

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID;
	}

	public String getOBJCODE() {
		return OBJCODE;
	}

	public void setOBJCODE(String OBJCODE) {
		this.OBJCODE = OBJCODE;
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String OBJNAME) {
		this.OBJNAME = OBJNAME;
	}

	public String getICON_SMALL() {
		return ICON_SMALL;
	}

	public void setICON_SMALL(String ICON_SMALL) {
		this.ICON_SMALL = ICON_SMALL;
	}

	public String getICON_BIG() {
		return ICON_BIG;
	}

	public void setICON_BIG(String ICON_BIG) {
		this.ICON_BIG = ICON_BIG;
	}

	public String getRES_TYPE() {
		return RES_TYPE;
	}

	public void setRES_TYPE(String RES_TYPE) {
		this.RES_TYPE = RES_TYPE;
	}

	public String getRES_ACTION() {
		return RES_ACTION;
	}

	public void setRES_ACTION(String RES_ACTION) {
		this.RES_ACTION = RES_ACTION;
	}

	public Double getSYS_SORT() {
		return SYS_SORT;
	}

	public void setSYS_SORT(Double SYS_SORT) {
		this.SYS_SORT = SYS_SORT;
	}

	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}

	public void setSYS_PARENTID(String SYS_PARENTID) {
		this.SYS_PARENTID = SYS_PARENTID;
	}

	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}

	public void setSYS_PARENTS(String SYS_PARENTS) {
		this.SYS_PARENTS = SYS_PARENTS;
	}

	public Short getSYS_LEV() {
		return SYS_LEV;
	}

	public void setSYS_LEV(Short SYS_LEV) {
		this.SYS_LEV = SYS_LEV;
	}

	public Short getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}

	public void setSYS_ISLEAF(Short SYS_ISLEAF) {
		this.SYS_ISLEAF = SYS_ISLEAF;
	}

	public String getBEIZ() {
		return BEIZ;
	}

	public void setBEIZ(String BEIZ) {
		this.BEIZ = BEIZ;
	}


	public Short getVISIBILITY() {
		return VISIBILITY;
	}

	public void setVISIBILITY(Short VISIBILITY) {
		this.VISIBILITY = VISIBILITY;
	}


	public String getORGID() {
		return ORGID;
	}

	/**
	 * From here on, setters take lowerCamel parameter names and assign the field directly without
	 * trimming, so surrounding spaces are kept.
	 */
	public void setORGID(String orgId) {
		ORGID = orgId;
	}

	public String getMXRWID() {
		return MXRWID;
	}

	public void setMXRWID(String mxRwid) {
		MXRWID = mxRwid;
	}

	public Short getMXVISIBILITY() {
		return MXVISIBILITY;
	}

	public void setMXVISIBILITY(Short mxVisibility) {
		MXVISIBILITY = mxVisibility;
	}

	public String getSELORGID() {
		return SELORGID;
	}

	public void setSELORGID(String selOrgId) {
		SELORGID = selOrgId;
	}

	public String getRELE_RES_ID() {
		return RELE_RES_ID;
	}

	public void setRELE_RES_ID(String releResId) {
		RELE_RES_ID = releResId;
	}

	public String getICON_BIG_OBJANME() {
		return ICON_BIG_OBJANME;
	}

	public void setICON_BIG_OBJANME(String iconBigObjName) {
		ICON_BIG_OBJANME = iconBigObjName;
	}

	public String getICON_SMALL_URL() {
		return ICON_SMALL_URL;
	}

	public void setICON_SMALL_URL(String iconSmallUrl) {
		ICON_SMALL_URL = iconSmallUrl;
	}

	public String getICON_BIG_URL() {
		return ICON_BIG_URL;
	}

	public void setICON_BIG_URL(String iconBigUrl) {
		ICON_BIG_URL = iconBigUrl;
	}

	public String getICON_SMALL_OBJANME() {
		return ICON_SMALL_OBJANME;
	}

	public void setICON_SMALL_OBJANME(String iconSmallObjName) {
		ICON_SMALL_OBJANME = iconSmallObjName;
	}

	public String getOPTIONS() {
		return OPTIONS;
	}

	public void setOPTIONS(String options) {
		OPTIONS = options;
	}

	/**
	 * Overwrites the inherited table-name field with CORE_RES on every read, so a value set
	 * elsewhere never survives a call to this getter.
	 */
	public String getMAINTABLENAME_ZLFW(){
		MAINTABLENAME_ZLFW = "CORE_RES" ;
		return MAINTABLENAME_ZLFW ;
	}
	
	public void setMAINTABLENAME_ZLFW(){
		MAINTABLENAME_ZLFW = "CORE_RES" ;
	}
	/**
	 * Declared among the methods but an ordinary instance field like the rest. As an Integer, it
	 * stays null until a count is set.
	 */
	private Integer CHILDCOUNT ;

	public String getDATAFILTER() {
		return DATAFILTER;
	}

	public void setDATAFILTER(String dataFilter) {
		DATAFILTER = dataFilter;
	}

	public Integer getCHILDCOUNT() {
		return CHILDCOUNT;
	}

	public void setCHILDCOUNT(Integer childCount) {
		CHILDCOUNT = childCount;
	}

	public Short getISLOGIN() {
		return ISLOGIN;
	}

	public void setISLOGIN(Short isLogin) {
		ISLOGIN = isLogin;
	}

	public String getSYS_CREATOR() {
		return this.SYS_CREATOR;
	}

	public void setSYS_CREATOR(String SYS_CREATOR) {
		// One of the only two setters here that trim, so " u1 " becomes "u1", and null stays null.
		this.SYS_CREATOR = SYS_CREATOR==null?null:SYS_CREATOR.trim();
	}

	/**
	 * Declared to return Object although the field and setter use Date, so callers need a cast to
	 * treat the result as a date.
	 */
	public Object getSYS_CREATETIME() {
		return this.SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date SYS_CREATETIME) {
		this.SYS_CREATETIME = SYS_CREATETIME;
	}

	public String getSYS_MODIFYBY() {
		return this.SYS_MODIFYBY;
	}

	public void setSYS_MODIFYBY(String SYS_MODIFYBY) {
		this.SYS_MODIFYBY = SYS_MODIFYBY==null?null:SYS_MODIFYBY.trim();
	}

	/**
	 * Returns Date directly, unlike getSYS_CREATETIME, so the two timestamps need different
	 * handling at call sites.
	 */
	public Date getSYS_MODIFYTIME() {
		return this.SYS_MODIFYTIME;
	}

	public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
		this.SYS_MODIFYTIME = SYS_MODIFYTIME;
	}
}
