/*
 * Holds one organization record as a BaseEntity subclass: one field per stored column, each an
 * object type so any may be null, with get/set pairs that store values as given. The founding date
 * is the one linked pair: setCHENGLRQ stores the Date and, when it is non-null, also its
 * yyyy-MM-dd text in CHENGLRQSTR, while setCHENGLRQSTR parses text into the Date only. SORTORDER
 * is reached through two accessor pairs, and both table-name accessors pin the inherited
 * MAINTABLENAME_ZLFW to BD_ORG.
 */
package com.quavora.z1.core.security.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>类名：</b><br>
 *     BdOrg<br>
 * <b>类描述：</b><br>
 *     组织机构实体类<br>
 */
public class BdOrg extends BaseEntity {

	/**
	 * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String RWID;
    private String OBJNAME;
    private String OBJCODE;
    private String OLDOBJCODE;
    private String ZHUGBMMC;
    private String ZUZJGDM;
    private String JIANC;
    private String XINGZQHID;
    private String GUANLJCID;
    private String DANWYSJCID;
    private String DANWXZLXID;
    private String SUOSCZGXID;
    private String CAIZYSDM;
    private String DANWJBXZID;
    private String SUOSHYID;
    private String CAIWZDID;
    private String ZHIXKJZDID;
    private String ZICGLBFID;
    private String PIZSLDW;
    private String PIZWH;
    /**
     * Set through setCHENGLRQ this also refreshes CHENGLRQSTR, but set through setCHENGLRQSTR it
     * changes alone, so the two can disagree.
     */
    private Date CHENGLRQ ;
    /**
     * Text form of CHENGLRQ in yyyy-MM-dd, written only by setCHENGLRQ with a non-null Date; it
     * stays null until then.
     */
    private String CHENGLRQSTR;
    private Integer BIANZRS;
    private Short SHIFCZGWYFGL;
    private String FADDBR;
    private String ZICFZR;
    private String ZICLXR;
    private String DANWLXDH;
    private String DANWDZ;
    private String YOUZBM;
    private String BEIZ;
    private Short SHIFQYGLBM;
    private Short ISZHEJINIT;
    /**
     * 父级机构滚动ID
     */
    private String SYS_PARENTS;
    /**
     * 父级滚动ID
     */
    private String SYS_PARENTID;
    private Short SYS_LEV;
    private Short SYS_ISLEAF;
    /**
     * Shared by getSYS_SORT/setSYS_SORT and getSORTORDER/setSORTORDER, so a value written under
     * either name is read back under both.
     */
    private Double SORTORDER;
    private Short SHIFKQJK;
    private String AUDITSHOWNAME;
    private Short ISSENDMAIL;//是否完成Email通知
    private Short ISCAIZ;//是否已完成财政设置
    private String OPENTIME;//开通填报功能日期
    private Long OVERTIMENUM;//剩余天数
    private String ANDROID_ADDR;
    private String IOS_ADDR;
    private String PC_ADDR;
    private String DANWXZLXID_ZL;
    private String SYS_CREATOR;
    private String SYS_MODIFYBY;
    private Date SYS_CREATETIME;
    private Date SYS_MODIFYTIME;
    
    private Integer SHIFKQJQ;//是否支持加签
    
    private String DANWXZQHID;//单位行政区划ID
    
    private Short SHIFCG;   //是否强冠,1表示不强冠，0表示强冠
    
    private Short SHIFZJCSH;//是否最接近审核,1表示不接近，0表示接近
    
    public Short getSHIFCG() {
		return SHIFCG;
	}

	public void setSHIFCG(Short sHIFCG) {
		SHIFCG = sHIFCG;
	}

	public Short getSHIFZJCSH() {
		return SHIFZJCSH;
	}

	public void setSHIFZJCSH(Short sHIFZJCSH) {
		SHIFZJCSH = sHIFZJCSH;
	}

	/**
	 * Static accessor for the serialization constant, so it always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String rWID) {
		RWID = rWID;
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String oBJNAME) {
		OBJNAME = oBJNAME;
	}

	public String getOBJCODE() {
		return OBJCODE;
	}

	public void setOBJCODE(String oBJCODE) {
		OBJCODE = oBJCODE;
	}

	public String getZHUGBMMC() {
		return ZHUGBMMC;
	}

	public void setZHUGBMMC(String zHUGBMMC) {
		ZHUGBMMC = zHUGBMMC;
	}

	public String getZUZJGDM() {
		return ZUZJGDM;
	}

	public void setZUZJGDM(String zUZJGDM) {
		ZUZJGDM = zUZJGDM;
	}

	public String getJIANC() {
		return JIANC;
	}

	public void setJIANC(String jIANC) {
		JIANC = jIANC;
	}

	public String getXINGZQHID() {
		return XINGZQHID;
	}

	public void setXINGZQHID(String xINGZQHID) {
		XINGZQHID = xINGZQHID;
	}

	public String getGUANLJCID() {
		return GUANLJCID;
	}

	public void setGUANLJCID(String gUANLJCID) {
		GUANLJCID = gUANLJCID;
	}

	public String getDANWYSJCID() {
		return DANWYSJCID;
	}

	public void setDANWYSJCID(String dANWYSJCID) {
		DANWYSJCID = dANWYSJCID;
	}

	public String getDANWXZLXID() {
		return DANWXZLXID;
	}

	public void setDANWXZLXID(String dANWXZLXID) {
		DANWXZLXID = dANWXZLXID;
	}

	public String getSUOSCZGXID() {
		return SUOSCZGXID;
	}

	public void setSUOSCZGXID(String sUOSCZGXID) {
		SUOSCZGXID = sUOSCZGXID;
	}

	public String getCAIZYSDM() {
		return CAIZYSDM;
	}

	public void setCAIZYSDM(String cAIZYSDM) {
		CAIZYSDM = cAIZYSDM;
	}

	public String getDANWJBXZID() {
		return DANWJBXZID;
	}

	public void setDANWJBXZID(String dANWJBXZID) {
		DANWJBXZID = dANWJBXZID;
	}

	public String getSUOSHYID() {
		return SUOSHYID;
	}

	public void setSUOSHYID(String sUOSHYID) {
		SUOSHYID = sUOSHYID;
	}

	public String getCAIWZDID() {
		return CAIWZDID;
	}

	public void setCAIWZDID(String cAIWZDID) {
		CAIWZDID = cAIWZDID;
	}

	public String getZHIXKJZDID() {
		return ZHIXKJZDID;
	}

	public void setZHIXKJZDID(String zHIXKJZDID) {
		ZHIXKJZDID = zHIXKJZDID;
	}

	public String getZICGLBFID() {
		return ZICGLBFID;
	}

	public void setZICGLBFID(String zICGLBFID) {
		ZICGLBFID = zICGLBFID;
	}

	public String getPIZSLDW() {
		return PIZSLDW;
	}

	public void setPIZSLDW(String pIZSLDW) {
		PIZSLDW = pIZSLDW;
	}

	public String getPIZWH() {
		return PIZWH;
	}

	public void setPIZWH(String pIZWH) {
		PIZWH = pIZWH;
	}

	public Date getCHENGLRQ() {
		return CHENGLRQ;
	}

	/**
	 * Stores the Date and keeps CHENGLRQSTR in step with it. A new SimpleDateFormat is built on
	 * each call, so no instance of that non-thread-safe class is shared between calls. The
	 * formatter uses the default time zone, so the text is that instant's calendar day in that
	 * zone, with the time of day dropped.
	 */
	public void setCHENGLRQ(Date cHENGLRQ) {
		//对时间类型的属性同时转换为字符串保存
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
        // The caller's Date reference is stored as is, so later changes made through that object
        // change this field but not CHENGLRQSTR.
        this.CHENGLRQ = cHENGLRQ;
        // With a null Date the field becomes null but CHENGLRQSTR keeps whatever text it held
        // before.
        if(this.CHENGLRQ!=null){
        	this.CHENGLRQSTR = formatter.format(this.CHENGLRQ);
        }
	}
	
	public Integer getBIANZRS() {
		return BIANZRS;
	}

	public void setBIANZRS(Integer bIANZRS) {
		BIANZRS = bIANZRS;
	}

	public Short getSHIFCZGWYFGL() {
		return SHIFCZGWYFGL;
	}

	public void setSHIFCZGWYFGL(Short sHIFCZGWYFGL) {
		SHIFCZGWYFGL = sHIFCZGWYFGL;
	}

	public String getFADDBR() {
		return FADDBR;
	}

	public void setFADDBR(String fADDBR) {
		FADDBR = fADDBR;
	}

	public String getZICFZR() {
		return ZICFZR;
	}

	public void setZICFZR(String zICFZR) {
		ZICFZR = zICFZR;
	}

	public String getZICLXR() {
		return ZICLXR;
	}

	public void setZICLXR(String zICLXR) {
		ZICLXR = zICLXR;
	}

	public String getDANWLXDH() {
		return DANWLXDH;
	}

	public void setDANWLXDH(String dANWLXDH) {
		DANWLXDH = dANWLXDH;
	}

	public String getDANWDZ() {
		return DANWDZ;
	}

	public void setDANWDZ(String dANWDZ) {
		DANWDZ = dANWDZ;
	}

	public String getYOUZBM() {
		return YOUZBM;
	}

	public void setYOUZBM(String yOUZBM) {
		YOUZBM = yOUZBM;
	}

	public String getBEIZ() {
		return BEIZ;
	}

	public void setBEIZ(String bEIZ) {
		BEIZ = bEIZ;
	}

	public Short getSHIFQYGLBM() {
		return SHIFQYGLBM;
	}

	public void setSHIFQYGLBM(Short sHIFQYGLBM) {
		SHIFQYGLBM = sHIFQYGLBM;
	}

	public Short getISZHEJINIT() {
		return ISZHEJINIT;
	}

	public void setISZHEJINIT(Short iSZHEJINIT) {
		ISZHEJINIT = iSZHEJINIT;
	}

	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}

	public void setSYS_PARENTS(String sYS_PARENTS) {
		SYS_PARENTS = sYS_PARENTS;
	}

	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}

	public void setSYS_PARENTID(String sYS_PARENTID) {
		SYS_PARENTID = sYS_PARENTID;
	}

	public Short getSYS_LEV() {
		return SYS_LEV;
	}

	public void setSYS_LEV(Short sYS_LEV) {
		SYS_LEV = sYS_LEV;
	}

	public Short getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}

	public void setSYS_ISLEAF(Short sYS_ISLEAF) {
		SYS_ISLEAF = sYS_ISLEAF;
	}

	/**
	 * Reads the same SORTORDER field as getSORTORDER; the SYS_SORT name has no field of its own.
	 */
	public Double getSYS_SORT() {
		return SORTORDER;
	}

	public void setSYS_SORT(Double sYS_SORT) {
		SORTORDER = sYS_SORT;
	}

	public Short getSHIFKQJK() {
		return SHIFKQJK;
	}

	public void setSHIFKQJK(Short sHIFKQJK) {
		SHIFKQJK = sHIFKQJK;
	}

	public String getAUDITSHOWNAME() {
		return AUDITSHOWNAME;
	}

	public void setAUDITSHOWNAME(String aUDITSHOWNAME) {
		AUDITSHOWNAME = aUDITSHOWNAME;
	}

	public Short getISSENDMAIL() {
		return ISSENDMAIL;
	}

	public void setISSENDMAIL(Short iSSENDMAIL) {
		ISSENDMAIL = iSSENDMAIL;
	}

	public Short getISCAIZ() {
		return ISCAIZ;
	}

	public void setISCAIZ(Short iSCAIZ) {
		ISCAIZ = iSCAIZ;
	}

	public String getOPENTIME() {
		return OPENTIME;
	}

	public void setOPENTIME(String oPENTIME) {
		OPENTIME = oPENTIME;
	}

	public Long getOVERTIMENUM() {
		return OVERTIMENUM;
	}

	public void setOVERTIMENUM(Long oVERTIMENUM) {
		OVERTIMENUM = oVERTIMENUM;
	}

	public String getANDROID_ADDR() {
		return ANDROID_ADDR;
	}

	public void setANDROID_ADDR(String aNDROID_ADDR) {
		ANDROID_ADDR = aNDROID_ADDR;
	}

	public String getIOS_ADDR() {
		return IOS_ADDR;
	}

	public void setIOS_ADDR(String iOS_ADDR) {
		IOS_ADDR = iOS_ADDR;
	}

	public String getPC_ADDR() {
		return PC_ADDR;
	}

	public void setPC_ADDR(String pC_ADDR) {
		PC_ADDR = pC_ADDR;
	}

	public String getDANWXZLXID_ZL() {
		return DANWXZLXID_ZL;
	}

	public void setDANWXZLXID_ZL(String dANWXZLXID_ZL) {
		DANWXZLXID_ZL = dANWXZLXID_ZL;
	}
	
	public Double getSORTORDER() {
		return SORTORDER;
	}

	public void setSORTORDER(Double sORTORDER) {
		SORTORDER = sORTORDER;
	}
	
    public String getSYS_CREATOR() {
		return SYS_CREATOR;
	}

	public void setSYS_CREATOR(String sYS_CREATOR) {
		SYS_CREATOR = sYS_CREATOR;
	}

	public String getSYS_MODIFYBY() {
		return SYS_MODIFYBY;
	}

	public void setSYS_MODIFYBY(String sYS_MODIFYBY) {
		SYS_MODIFYBY = sYS_MODIFYBY;
	}

	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date sYS_CREATETIME) {
		SYS_CREATETIME = sYS_CREATETIME;
	}

	public Date getSYS_MODIFYTIME() {
		return SYS_MODIFYTIME;
	}

	public void setSYS_MODIFYTIME(Date sYS_MODIFYTIME) {
		SYS_MODIFYTIME = sYS_MODIFYTIME;
	}
	
	/**
	 * Writes BD_ORG into the inherited MAINTABLENAME_ZLFW before returning it, so the result is
	 * BD_ORG whatever was stored there before.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW="BD_ORG";
		return MAINTABLENAME_ZLFW;
	}

	/**
	 * Takes no argument and only resets the inherited field to BD_ORG; with no parameter, bean
	 * tools do not treat it as a property setter.
	 */
	public void setMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW="BD_ORG";
	}
	
	public Integer getSHIFKQJQ() {
		return SHIFKQJQ;
	}

	public void setSHIFKQJQ(Integer sHIFKQJQ) {
		SHIFKQJQ = sHIFKQJQ;
	}
	
    public String getDANWXZQHID() {
		return DANWXZQHID;
	}

	public void setDANWXZQHID(String dANWXZQHID) {
		DANWXZQHID = dANWXZQHID;
	}

	//将时间(字符串)转换
    public String getCHENGLRQSTR() {
		return CHENGLRQSTR;
	}

	/**
	 * Parses yyyy-MM-dd text into CHENGLRQ in the default time zone, giving midnight of that day.
	 * SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over into a
	 * later date instead of failing. Text that does not start with a match for the pattern throws
	 * ParseException, and trailing characters after a match are ignored.
	 */
	public void setCHENGLRQSTR(String cHENGLRQStr) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
        // CHENGLRQSTR is left untouched here, so after this call getCHENGLRQSTR may still return
        // the text of an earlier date, or null.
        this.CHENGLRQ = formatter.parse(cHENGLRQStr);
	}

	public String getOLDOBJCODE() {
		return OLDOBJCODE;
	}

	public void setOLDOBJCODE(String oLDOBJCODE) {
		OLDOBJCODE = oLDOBJCODE;
	}

	/**
	 * Declared among the methods, but an ordinary instance field like the rest, null until set.
	 */
	private Short SYS_STATUS;

	public Short getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Short sYS_STATUS) {
		SYS_STATUS = sYS_STATUS;
	}
     
}
