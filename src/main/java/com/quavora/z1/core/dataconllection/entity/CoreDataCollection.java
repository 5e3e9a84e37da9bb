/*
 * Holds one data-collection record: a type, an object name, a collected value and the model id it
 * belongs to, plus creator, modify, sort, parent, audit and status columns. Most String setters
 * trim their input and keep null as null, so stored text carries no outer spaces. Date, BigDecimal
 * and Short fields are stored as given.
 */
package com.quavora.z1.core.dataconllection.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 数据收集
 */
public class CoreDataCollection extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String RWID;

	private String DC_TYPE;

	private String OBJNAME;

	private String SYS_CREATOR;

	private Date SYS_CREATETIME;

	private String SYS_MODIFYBY;

	private Date SYS_MODIFYTIME;

	private BigDecimal SYS_SORT;

	private String SYS_PID;

	private Short SYS_AUDFLAG;

	private Short SYS_STATUS;

	/**
	 * The value the service groups and counts; each distinct value becomes one slice of the
	 * browser tally.
	 */
	private String DC_VALUE;

	/**
	 * Serves both as the query filter and as the cache key in the service.
	 */
	private String DC_MODELID;

	public CoreDataCollection() {
		super();
	}

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		// Trims, so " a1 " is stored as "a1"; a null argument is kept as null instead of throwing.
		this.RWID = RWID == null ? null : RWID.trim();
	}

	public String getDC_TYPE() {
		return DC_TYPE;
	}

	public void setDC_TYPE(String DC_TYPE) {
		this.DC_TYPE = DC_TYPE == null ? null : DC_TYPE.trim();
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String OBJNAME) {
		this.OBJNAME = OBJNAME == null ? null : OBJNAME.trim();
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

	public Short getSYS_AUDFLAG() {
		return SYS_AUDFLAG;
	}

	public void setSYS_AUDFLAG(Short SYS_AUDFLAG) {
		this.SYS_AUDFLAG = SYS_AUDFLAG;
	}

	public Short getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Short SYS_STATUS) {
		this.SYS_STATUS = SYS_STATUS;
	}

	public String getDC_VALUE() {
		return DC_VALUE;
	}

	public void setDC_VALUE(String DC_VALUE) {
		this.DC_VALUE = DC_VALUE == null ? null : DC_VALUE.trim();
	}

	public String getDC_MODELID() {
		return DC_MODELID;
	}

	public void setDC_MODELID(String dC_MODELID) {
		// Stored as given, without the trim the other String setters apply, so the value must
		// match the filter and cache key exactly.
		DC_MODELID = dC_MODELID;
	}
}
