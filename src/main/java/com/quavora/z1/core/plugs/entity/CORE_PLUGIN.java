/*
 * Holds one plugin record as a mutable bean of String, Date, BigDecimal and Short fields, with a
 * getter and setter for each. Every String setter trims surrounding whitespace and passes null
 * through as null. Date, BigDecimal and Short values are stored exactly as given. Only the
 * implicit no-argument constructor exists, so a record is filled by calling setters. It is the
 * element type that CORE_PLUGINMapper and PlugService are declared over.
 */
package com.quavora.z1.core.plugs.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 插件类 CORE_PLUGIN.java
 *
 */
public class CORE_PLUGIN {
    private String RWID;			//唯一标识

    private String CHAJMC;			//插件名称

    private String JIANJ;			//简介

    private String TUPDZ;			//图片地址

    private String CHAJLJ;			//插件路径

    private String ANZLJ;			//安装路径

    private String YAOQSJK;			//依赖数据库

    private String YAOQCZXT;		//依赖操作系统

    private String YAOQPT;			//依赖平台

    private String SYS_CREATOR;		//创建者

    private Date SYS_CREATETIME;			//创建时间

    private String SYS_MODIFYBY;		//修改人

    private Date SYS_MODIFYTIME;			//修改时间

    private BigDecimal SYS_SORT;			//排序编号

    private String SYS_PID;			//父节点

    private Short SYS_AUDFLAG;		//数据权限

    private Short SYS_STATUS;			//状态

    private Short SHIFAZ;			//是否安装

    private String XINXZLJ;			//信息路径

    private String SHEZLJ;			//设置路径

    private Short SHIFAZCQ;			//是否安装成功

    private String BANB;			//版本

    private String YAOQZDYJB;		//依赖平台最低要求版本

    public String getRWID() {
        return RWID;
    }

    /**
     * Trimming stores "  ab " as "ab", and an all-blank string becomes empty rather than null, so
     * a test for absence must check both null and empty.
     */
    public void setRWID(String RWID) {
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getCHAJMC() {
        return CHAJMC;
    }

    public void setCHAJMC(String CHAJMC) {
        this.CHAJMC = CHAJMC == null ? null : CHAJMC.trim();
    }

    public String getJIANJ() {
        return JIANJ;
    }

    public void setJIANJ(String JIANJ) {
        this.JIANJ = JIANJ == null ? null : JIANJ.trim();
    }

    public String getTUPDZ() {
        return TUPDZ;
    }

    public void setTUPDZ(String TUPDZ) {
        this.TUPDZ = TUPDZ == null ? null : TUPDZ.trim();
    }

    public String getCHAJLJ() {
        return CHAJLJ;
    }

    public void setCHAJLJ(String CHAJLJ) {
        this.CHAJLJ = CHAJLJ == null ? null : CHAJLJ.trim();
    }

    public String getANZLJ() {
        return ANZLJ;
    }

    public void setANZLJ(String ANZLJ) {
        this.ANZLJ = ANZLJ == null ? null : ANZLJ.trim();
    }

    public String getYAOQSJK() {
        return YAOQSJK;
    }

    public void setYAOQSJK(String YAOQSJK) {
        this.YAOQSJK = YAOQSJK == null ? null : YAOQSJK.trim();
    }

    public String getYAOQCZXT() {
        return YAOQCZXT;
    }

    public void setYAOQCZXT(String YAOQCZXT) {
        this.YAOQCZXT = YAOQCZXT == null ? null : YAOQCZXT.trim();
    }

    public String getYAOQPT() {
        return YAOQPT;
    }

    public void setYAOQPT(String YAOQPT) {
        this.YAOQPT = YAOQPT == null ? null : YAOQPT.trim();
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

    /**
     * The Date object itself is kept, not copied, so later changes to the caller's Date show
     * through getSYS_CREATETIME, and changes to the returned Date show back in the entity.
     */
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

    /**
     * The same reference sharing applies here as for the creation time.
     */
    public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
        this.SYS_MODIFYTIME = SYS_MODIFYTIME;
    }

    public BigDecimal getSYS_SORT() {
        return SYS_SORT;
    }

    /**
     * BigDecimal is immutable, so keeping the caller's reference cannot let later changes leak in;
     * null is stored as null.
     */
    public void setSYS_SORT(BigDecimal SYS_SORT) {
        this.SYS_SORT = SYS_SORT;
    }

    public String getSYS_PID() {
        return SYS_PID;
    }

    public void setSYS_PID(String SYS_PID) {
        this.SYS_PID = SYS_PID == null ? null : SYS_PID.trim();
    }

    /**
     * Returns a boxed Short that may be null; assigning it to a primitive short unboxes it and
     * throws NullPointerException when no value was set.
     */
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

    public Short getSHIFAZ() {
        return SHIFAZ;
    }

    /**
     * Stored as given, including null; the same boxed-null caution applies to SYS_STATUS and
     * SHIFAZCQ.
     */
    public void setSHIFAZ(Short SHIFAZ) {
        this.SHIFAZ = SHIFAZ;
    }

    public String getXINXZLJ() {
        return XINXZLJ;
    }

    public void setXINXZLJ(String XINXZLJ) {
        this.XINXZLJ = XINXZLJ == null ? null : XINXZLJ.trim();
    }

    public String getSHEZLJ() {
        return SHEZLJ;
    }

    public void setSHEZLJ(String SHEZLJ) {
        this.SHEZLJ = SHEZLJ == null ? null : SHEZLJ.trim();
    }

    public Short getSHIFAZCQ() {
        return SHIFAZCQ;
    }

    public void setSHIFAZCQ(Short SHIFAZCQ) {
        this.SHIFAZCQ = SHIFAZCQ;
    }

    public String getBANB() {
        return BANB;
    }

    /**
     * Version text is only trimmed and never parsed, so no ordering against YAOQZDYJB happens in
     * this class.
     */
    public void setBANB(String BANB) {
        this.BANB = BANB == null ? null : BANB.trim();
    }

    public String getYAOQZDYJB() {
        return YAOQZDYJB;
    }

    public void setYAOQZDYJB(String YAOQZDYJB) {
        this.YAOQZDYJB = YAOQZDYJB == null ? null : YAOQZDYJB.trim();
    }
}
