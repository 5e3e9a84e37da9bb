/*
 * Carries one API record between the controller, the service and storage. add and modify receive
 * it from JSON bodies, download reads JIEKNR and MINGC from it, and upload replaces JIEKNR before
 * saving it through modify. Each String setter trims its input and passes null through, while the
 * Integer, BigDecimal and Date setters store values unchanged.
 */
package com.quavora.z1.core.api.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 
 * API管理
 */
public class CoreApigl extends BaseEntity {
	/**
	 * upload passes this value to canchageId, which reloads the stored record by it.
	 */
	private String RWID;

	private Integer SHIFXYDL;

	private String QINGQXX;

	private String MIAOS;

	private String LUJ;

	/**
	 * Download uses this value as the file name stem, so orders becomes orders.api.
	 */
	private String MINGC;

	private String SYS_CREATOR;

	private Date SYS_CREATETIME;

	private String SYS_MODIFYBY;

	private Date SYS_MODIFYTIME;

	private String SYS_PARENTID;

	private BigDecimal SYS_SORT;

	private String SYS_PARENTS;

	private Integer SYS_ISLEAF;

	private Integer SYS_STATUS;

	/**
	 * Download writes it out as UTF-8 text, and canchageId parses it as a JSON object with a
	 * top-level id field.
	 */
	private String JIEKNR;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID == null ? null : RWID.trim();
	}

	public Integer getSHIFXYDL() {
		return SHIFXYDL;
	}

	public void setSHIFXYDL(Integer SHIFXYDL) {
		this.SHIFXYDL = SHIFXYDL;
	}

	public String getQINGQXX() {
		return QINGQXX;
	}

	public void setQINGQXX(String QINGQXX) {
		this.QINGQXX = QINGQXX == null ? null : QINGQXX.trim();
	}

	public String getMIAOS() {
		return MIAOS;
	}

	public void setMIAOS(String MIAOS) {
		this.MIAOS = MIAOS == null ? null : MIAOS.trim();
	}

	public String getLUJ() {
		return LUJ;
	}

	public void setLUJ(String LUJ) {
		this.LUJ = LUJ == null ? null : LUJ.trim();
	}

	public String getMINGC() {
		return MINGC;
	}

	public void setMINGC(String MINGC) {
		this.MINGC = MINGC == null ? null : MINGC.trim();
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

	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}

	public void setSYS_PARENTID(String SYS_PARENTID) {
		this.SYS_PARENTID = SYS_PARENTID == null ? null : SYS_PARENTID.trim();
	}

	public BigDecimal getSYS_SORT() {
		return SYS_SORT;
	}

	public void setSYS_SORT(BigDecimal SYS_SORT) {
		this.SYS_SORT = SYS_SORT;
	}

	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}

	public void setSYS_PARENTS(String SYS_PARENTS) {
		this.SYS_PARENTS = SYS_PARENTS == null ? null : SYS_PARENTS.trim();
	}

	public Integer getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}

	public void setSYS_ISLEAF(Integer SYS_ISLEAF) {
		this.SYS_ISLEAF = SYS_ISLEAF;
	}

	public Integer getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Integer SYS_STATUS) {
		this.SYS_STATUS = SYS_STATUS;
	}

	public String getJIEKNR() {
		return JIEKNR;
	}

	public void setJIEKNR(String JIEKNR) {
		// Uploaded documents are trimmed too, so text saved by upload loses surrounding
		// whitespace, e.g. a file ending in a newline is stored without it.
		this.JIEKNR = JIEKNR == null ? null : JIEKNR.trim();
	}
}
