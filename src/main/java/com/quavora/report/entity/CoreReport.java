/*
 * Holds one node of the report tree, with code, names, path, icon, stored file bytes and suffix,
 * owning organization and the id of the record it was copied from. Most String setters trim and
 * keep null, but REP_SUFFIX, ORGID, SOURCEID and ORGNAME are stored as given.
 * CoreReportServiceImpl fills SYS_PARENTS with the chain of RWIDs joined by "_" from the root down
 * to this node, and its copy operation sets RWID, ORGID and SOURCEID on each new copy.
 */
package com.quavora.report.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

public class CoreReport extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 报表编号-主键 */
    private String RWID;

    /** 编号*/
    private String REP_BIANH;

    /** 名称*/
    private String REP_MINGC;

    /** 类型：0-文件夹，1-报表，2-模型*/
    private String REP_LEIX;

    /** 路径 */
    private String REP_LUJ;

    /** 排序 */
    private Double SYS_SORT;

    /** 父ID */
    private String SYS_PARENTID;

    /** 父结构ID */
    private String SYS_PARENTS;

    /** 树层级 */
    private Short SYS_LEV;

    /** 是否叶子结点 */
    private Short SYS_ISLEAF;

    /** 记录创建人 */
    private String SYS_CREATOR;

    /** 创建时间 */
    private Date SYS_CREATETIME;

    /** 修改人 */
    private String SYS_MODIFYBY;

    /** 修改时间 */
    private Date SYS_MODIFYTIME;

    /** 品牌 */
    private String REP_PINP;

    /** 图标*/
    private String REP_TUB;

    /** 英文名称*/
    private String REP_YINGWMC;

    /** 文件路径*/
    private String REP_WENJLJ;

    /**文件信息*/
    private byte[] REP_FILEDATA;

    /**
     * File suffix, stored without trimming, unlike most String fields here.
     */
    private String REP_SUFFIX;

    /**
     * Owning organization id; copyTo overwrites it with each target organization on the copies it
     * inserts.
     */
    private String ORGID;

    /**
     * For a copy made by copyTo, the RWID of the report it was copied from; copyTo counts rows by
     * this value and ORGID to refuse copying where copies already exist.
     */
    private String SOURCEID;

    private String ORGNAME;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getREP_BIANH() {
        return REP_BIANH;
    }

    public void setREP_BIANH(String REP_BIANH) {
        this.REP_BIANH = REP_BIANH == null ? null : REP_BIANH.trim();
    }

    public String getREP_MINGC() {
        return REP_MINGC;
    }

    public void setREP_MINGC(String REP_MINGC) {
        this.REP_MINGC = REP_MINGC == null ? null : REP_MINGC.trim();
    }

    public String getREP_LEIX() {
        return REP_LEIX;
    }

    public void setREP_LEIX(String REP_LEIX) {
        this.REP_LEIX = REP_LEIX == null ? null : REP_LEIX.trim();
    }

    public String getREP_LUJ() {
        return REP_LUJ;
    }

    public void setREP_LUJ(String REP_LUJ) {
        this.REP_LUJ = REP_LUJ == null ? null : REP_LUJ.trim();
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
        this.SYS_PARENTID = SYS_PARENTID == null ? null : SYS_PARENTID.trim();
    }

    public String getSYS_PARENTS() {
        return SYS_PARENTS;
    }

    /**
     * The service's add, modify and copy operations build this as the parent's path + "_" + RWID,
     * or the RWID alone for a top-level node, e.g. parent path "P1" and RWID "C7" give "P1_C7".
     */
    public void setSYS_PARENTS(String SYS_PARENTS) {
        this.SYS_PARENTS = SYS_PARENTS == null ? null : SYS_PARENTS.trim();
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

    public String getSYS_CREATOR() {
        return SYS_CREATOR;
    }

    public void setSYS_CREATOR(String SYS_CREATOR) {
        this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
    }

    public Object getSYS_CREATETIME() {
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

    public String getREP_PINP() {
        return REP_PINP;
    }

    public void setREP_PINP(String REP_PINP) {
        this.REP_PINP = REP_PINP == null ? null : REP_PINP.trim();
    }

    public String getREP_TUB() {
        return REP_TUB;
    }

    public void setREP_TUB(String REP_TUB) {
        this.REP_TUB = REP_TUB == null ? null : REP_TUB.trim();
    }

    public String getREP_YINGWMC() {
        return REP_YINGWMC;
    }

    public void setREP_YINGWMC(String REP_YINGWMC) {
        this.REP_YINGWMC = REP_YINGWMC == null ? null : REP_YINGWMC.trim();
    }

    public String getREP_WENJLJ() {
        return REP_WENJLJ;
    }

    public void setREP_WENJLJ(String REP_WENJLJ) {
        this.REP_WENJLJ = REP_WENJLJ == null ? null : REP_WENJLJ.trim();
    }
    /**
     * Always assigns "CORE_REPORT" to the inherited MAINTABLENAME_ZLFW before returning it, so any
     * value set earlier is replaced on every read.
     */
    public String getMAINTABLENAME_ZLFW() {
        this.MAINTABLENAME_ZLFW = "CORE_REPORT";
        return MAINTABLENAME_ZLFW;
    }
    /**
     * Takes no argument and sets the same fixed table name as the getter.
     */
    public void setMAINTABLENAME_ZLFW(){
        this.MAINTABLENAME_ZLFW = "CORE_REPORT";
    }

    /**
     * Returns the stored array itself, so a caller's changes to it alter this entity's data.
     */
    public byte[] getREP_FILEDATA() {
        return REP_FILEDATA;
    }


    /**
     * Keeps the caller's array reference; later writes to that array show through getREP_FILEDATA.
     */
    public void setREP_FILEDATA(byte[] REP_FILEDATA) {
        this.REP_FILEDATA = REP_FILEDATA;
    }

    public String getREP_SUFFIX() {
        return REP_SUFFIX;
    }

    public void setREP_SUFFIX(String REP_SUFFIX) {
        this.REP_SUFFIX = REP_SUFFIX;
    }


    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }

    public String getSOURCEID() {
        return SOURCEID;
    }

    public void setSOURCEID(String SOURCEID) {
        this.SOURCEID = SOURCEID;
    }

    public String getORGNAME() {
        return ORGNAME;
    }

    public void setORGNAME(String ORGNAME) {
        this.ORGNAME = ORGNAME;
    }
}
