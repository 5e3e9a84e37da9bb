/*
 * Holds one record of six UPD_ columns plus the usual SYS_ audit, ordering and status columns, as
 * a BaseEntity bean. A toString method prints all of these columns. The setters store values
 * unchanged, without trimming. Unlike CoreUser and CoreUserDept, this class does not override the
 * table-name methods, so whatever BaseEntity provides there applies.
 */
package com.quavora.z1.core.security.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * Cuser信息（用户隐私数据）实体
 */
public class CoreUserPdata extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;// 主键
	private String UPD_SHIFQY;
	private String UPD_CONTENT;
	private String UPD_NAME;
	private String UPD_SHIYCJID;
	private String UPD_USERID;
	private String SYS_CREATOR;
    private Date SYS_CREATETIME;
    private String SYS_MODIFYBY;
    private Date SYS_MODIFYTIME;
    /**
     * SYS_SORT and SYS_STATUS are Integer here, whereas CoreUser declares them as BigDecimal and
     * Short, so copying these values between the two entities needs an explicit conversion.
     */
    private Integer SYS_SORT;
    private String SYS_PID;
    /*  审核标志 */
    private Integer SYS_AUDFLAG;
    private Integer SYS_STATUS;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String rWID) {
		RWID = rWID;
	}

	public String getUPD_SHIFQY() {
		return UPD_SHIFQY;
	}

	public void setUPD_SHIFQY(String uPD_SHIFQY) {
		UPD_SHIFQY = uPD_SHIFQY;
	}

	public String getUPD_CONTENT() {
		return UPD_CONTENT;
	}

	public void setUPD_CONTENT(String uPD_CONTENT) {
		UPD_CONTENT = uPD_CONTENT;
	}

	public String getUPD_NAME() {
		return UPD_NAME;
	}

	public void setUPD_NAME(String uPD_NAME) {
		UPD_NAME = uPD_NAME;
	}

	public String getUPD_SHIYCJID() {
		return UPD_SHIYCJID;
	}

	public void setUPD_SHIYCJID(String uPD_SHIYCJID) {
		UPD_SHIYCJID = uPD_SHIYCJID;
	}

	public String getUPD_USERID() {
		return UPD_USERID;
	}

	public void setUPD_USERID(String uPD_USERID) {
		UPD_USERID = uPD_USERID;
	}

	public String getSYS_CREATOR() {
		return SYS_CREATOR;
	}

	public void setSYS_CREATOR(String sYS_CREATOR) {
		SYS_CREATOR = sYS_CREATOR;
	}

	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date sYS_CREATETIME) {
		SYS_CREATETIME = sYS_CREATETIME;
	}

	public String getSYS_MODIFYBY() {
		return SYS_MODIFYBY;
	}

	public void setSYS_MODIFYBY(String sYS_MODIFYBY) {
		SYS_MODIFYBY = sYS_MODIFYBY;
	}

	public Date getSYS_MODIFYTIME() {
		return SYS_MODIFYTIME;
	}

	public void setSYS_MODIFYTIME(Date sYS_MODIFYTIME) {
		SYS_MODIFYTIME = sYS_MODIFYTIME;
	}

	public Integer getSYS_SORT() {
		return SYS_SORT;
	}

	public void setSYS_SORT(Integer sYS_SORT) {
		SYS_SORT = sYS_SORT;
	}

	public String getSYS_PID() {
		return SYS_PID;
	}

	public void setSYS_PID(String sYS_PID) {
		SYS_PID = sYS_PID;
	}

	public Integer getSYS_AUDFLAG() {
		return SYS_AUDFLAG;
	}

	public void setSYS_AUDFLAG(Integer sYS_AUDFLAG) {
		SYS_AUDFLAG = sYS_AUDFLAG;
	}

	public Integer getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Integer sYS_STATUS) {
		SYS_STATUS = sYS_STATUS;
	}

	/**
	 * Builds one line listing every field in declaration order. A fresh object prints as
	 * "CoreUserPdata [RWID=null, UPD_SHIFQY=null, ...]" because string concatenation renders null
	 * as the text null, and dates print through Date.toString. UPD_CONTENT is included in full, so
	 * the output grows with that field.
	 */
	@Override
	public String toString() {
		return "CoreUserPdata [RWID=" + RWID + ", UPD_SHIFQY=" + UPD_SHIFQY + ", UPD_CONTENT=" + UPD_CONTENT
				+ ", UPD_NAME=" + UPD_NAME + ", UPD_SHIYCJID=" + UPD_SHIYCJID + ", UPD_USERID=" + UPD_USERID
				+ ", SYS_CREATOR=" + SYS_CREATOR + ", SYS_CREATETIME=" + SYS_CREATETIME + ", SYS_MODIFYBY="
				+ SYS_MODIFYBY + ", SYS_MODIFYTIME=" + SYS_MODIFYTIME + ", SYS_SORT=" + SYS_SORT + ", SYS_PID="
				+ SYS_PID + ", SYS_AUDFLAG=" + SYS_AUDFLAG + ", SYS_STATUS=" + SYS_STATUS + "]";
	}

}
