/*
 * Persistent record of one scheduled plan: its key, owning and selected organization, cron
 * expression, the job class or script to run, JSON parameters, enable flag, sort order and audit
 * fields. Most string setters trim surrounding whitespace and pass null through, so keys, class
 * names, cron text and scripts are stored without leading or trailing spaces. SELORGID, MXRWID and
 * VISIBILITY are kept exactly as given. PlanServiceImpl reads these fields to build and schedule
 * Quartz jobs, and to decide between hiding and deleting a plan.
 */
package com.quavora.z1.core.plan.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 计划任务表
 */
public class CorePlan extends BaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    private String RWID;
    /**
     * 排序号
     */
    private Short SYS_SORT;

    /**
     * 修改时间
     */
    private Date SYS_MODIFYTIME;

    /**
     * 状态
     */
    private Short SYS_STATUS;

    /**
     * 计划任务编码
     */
    private String OBJCODE;

    /**
     * 计划任务名称
     */
    private String OBJNAME;

    /**
     * 机构id
     */
    private String ORGID;

    /**
     * 执行参数
     */
    private String PARAMS;

    /**
     * 脚本
     */
    private String SCRIPT;

    /**
     * 创建时间
     */
    private Date SYS_CREATETIME;

    /**
     * 创建人
     */
    private String SYS_CREATOR;

    /**
     * 最后修改人
     */
    private String SYS_MODIFYBY;

    /**
     * 计划任务分组
     */
    private String GROUPNAME;

    /**
     * 是否启用(1启用0 禁用)
     */
    private Short ENABLE;

    /**
     * java类名称
     */
    private String BEANCLASS;

    /**
     * 表达式
     */
    private String CRON;

    /**
     * Organization chosen by the caller; remove compares it with ORGID to decide between hiding
     * the plan and deleting it.
     */
    private String SELORGID;
    /**
     * Receives a fresh UUID in remove just before insertMX records the hidden copy.
     */
    private String MXRWID;
    /**
     * Set to 0 on that hiding path in remove.
     */
    private Short VISIBILITY;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        // A key made only of spaces trims to empty, which addEntity treats as blank and replaces
        // with a UUID.
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public Short getSYS_SORT() {
        return SYS_SORT;
    }

    public void setSYS_SORT(Short SYS_SORT) {
        this.SYS_SORT = SYS_SORT;
    }

    public Date getSYS_MODIFYTIME() {
        return SYS_MODIFYTIME;
    }

    public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
        this.SYS_MODIFYTIME = SYS_MODIFYTIME;
    }

    public Short getSYS_STATUS() {
        return SYS_STATUS;
    }

    public void setSYS_STATUS(Short SYS_STATUS) {
        this.SYS_STATUS = SYS_STATUS;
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

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID == null ? null : ORGID.trim();
    }

    public String getPARAMS() {
        return PARAMS;
    }

    public void setPARAMS(String PARAMS) {
        // Trimmed JSON object text. When blank, the job class is built with its no-arg constructor
        // and no extra job data is added.
        this.PARAMS = PARAMS == null ? null : PARAMS.trim();
    }

    public String getSCRIPT() {
        return SCRIPT;
    }

    public void setSCRIPT(String SCRIPT) {
        // Because the script is trimmed here, two scripts that differ only in surrounding
        // whitespace hash to the same MD5 in GroovyScriptJob and share one compiled entry.
        this.SCRIPT = SCRIPT == null ? null : SCRIPT.trim();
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

    public String getGROUPNAME() {
        return GROUPNAME;
    }

    public void setGROUPNAME(String GROUPNAME) {
        this.GROUPNAME = GROUPNAME == null ? null : GROUPNAME.trim();
    }

    public Short getENABLE() {
        return ENABLE;
    }

    public void setENABLE(Short ENABLE) {
        // 1 means enabled and 0 disabled. PlanServiceImpl unboxes it or calls toString on it, so
        // it must be non-null for both stored and incoming plans.
        this.ENABLE = ENABLE;
    }

    public String getBEANCLASS() {
        return BEANCLASS;
    }

    public void setBEANCLASS(String BEANCLASS) {
        // Either GroovyScriptJob or a fully qualified class name that Class.forName can load.
        this.BEANCLASS = BEANCLASS == null ? null : BEANCLASS.trim();
    }

    public String getCRON() {
        return CRON;
    }

    public void setCRON(String CRON) {
        // Quartz cron text; verify rejects it unless it parses and still has a future fire time.
        this.CRON = CRON == null ? null : CRON.trim();
    }

    public String getSELORGID() {
        return SELORGID;
    }

    public void setSELORGID(String sELORGID) {
        SELORGID = sELORGID;
    }

    public String getMXRWID() {
        return MXRWID;
    }

    public void setMXRWID(String mXRWID) {
        MXRWID = mXRWID;
    }

    public Short getVISIBILITY() {
        return VISIBILITY;
    }

    public void setVISIBILITY(Short vISIBILITY) {
        VISIBILITY = vISIBILITY;
    }


}
