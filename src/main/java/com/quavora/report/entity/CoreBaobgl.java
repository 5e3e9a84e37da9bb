/*
 * Holds one report template record: its key, code and name, creator and modifier with their times,
 * sort order, audit and status flags, tree position fields and the report definition text. Each
 * String setter trims its argument and keeps null as null, while the Date, BigDecimal and Integer
 * setters store the value unchanged. CoreBaobglServiceImpl loads a record by its key and reads
 * BAOBNR, which it passes to EncrptUtils.decryptByBase64 and parses as JSON to find a datasource's
 * SQL.
 */
package com.quavora.report.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Declares serialVersionUID explicitly so the serialization identity does not depend on a hash
 * computed from the class.
 */
public class CoreBaobgl extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 模板ID，主键 */
    private String RWID;

    /** 编号-信息标识编号*/
    private String BIANH;

    /** 名称-信息名称*/
    private String MINGC;

    /** 记录创建人编号 */
    private String SYS_CREATOR;

    /** 创建时间*/
    private Date SYS_CREATETIME;

    /** 修改人编号*/
    private String SYS_MODIFYBY;

    /** 修改时间*/
    private Date SYS_MODIFYTIME;

    /** 排序号*/
    private BigDecimal SYS_SORT;

    /**
     * 父级节点
     */
    private String SYS_PID;

    /**
     * 数据审核标识 null,未审核 1提交通过 0提交退回
     */
    private Integer SYS_AUDFLAG;

    /**
     * 数据状态 0无效 1有效 2编辑中
     */
    private Integer SYS_STATUS;

    /**
     * 父级树结构ID
     */
    private String SYS_PARENTS;

    /**
     * 直接父ID
     */
    private String SYS_PARENTID;

    /**
     * 是否为页节点 0非页节点 1页节点
     */
    private Integer SYS_ISLEAF;
    /** 报表定义*/
    private String BAOBNR;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        // Trimming means a key read back through getRWID never carries surrounding whitespace,
        // e.g. " A1 " is stored as "A1"; null stays null instead of raising NullPointerException.
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getBIANH() {
        return BIANH;
    }

    public void setBIANH(String BIANH) {
        this.BIANH = BIANH == null ? null : BIANH.trim();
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
        // Stores the Date reference as given, so later changes to that Date object are seen
        // through this entity.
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

    public Integer getSYS_AUDFLAG() {
        return SYS_AUDFLAG;
    }

    public void setSYS_AUDFLAG(Integer SYS_AUDFLAG) {
        this.SYS_AUDFLAG = SYS_AUDFLAG;
    }

    public Integer getSYS_STATUS() {
        return SYS_STATUS;
    }

    public void setSYS_STATUS(Integer SYS_STATUS) {
        this.SYS_STATUS = SYS_STATUS;
    }

    public String getSYS_PARENTS() {
        return SYS_PARENTS;
    }

    public void setSYS_PARENTS(String SYS_PARENTS) {
        this.SYS_PARENTS = SYS_PARENTS == null ? null : SYS_PARENTS.trim();
    }

    public String getSYS_PARENTID() {
        return SYS_PARENTID;
    }

    public void setSYS_PARENTID(String SYS_PARENTID) {
        this.SYS_PARENTID = SYS_PARENTID == null ? null : SYS_PARENTID.trim();
    }

    public Integer getSYS_ISLEAF() {
        return SYS_ISLEAF;
    }

    public void setSYS_ISLEAF(Integer SYS_ISLEAF) {
        this.SYS_ISLEAF = SYS_ISLEAF;
    }

    public String getBAOBNR() {
        return BAOBNR;
    }

    public void setBAOBNR(String BAOBNR) {
        // The definition is trimmed before storage too; getSql in CoreBaobglServiceImpl rejects it
        // when empty and otherwise decrypts and parses it.
        this.BAOBNR = BAOBNR == null ? null : BAOBNR.trim();
    }
}
