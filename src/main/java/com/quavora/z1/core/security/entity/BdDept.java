/*
 * A department record carried as plain properties with getters and setters, built on BaseEntity.
 * Numeric flags use wrapper types so that an unset value can stay null. The table name "BD_DEPT"
 * is exposed through an inherited MAINTABLENAME_ZLFW field, which this class sets inside both its
 * getter and its no-argument setter.
 */
package com.quavora.z1.core.security.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

public class BdDept extends BaseEntity {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String RWID;
    private String OBJNAME;
    private String OBJCODE;
    private String SYS_PARENTS;
    private String SYS_PARENTID;
    private String OBJNAMEPY;
    private String SYS_CREATOR;
    private Date   SYS_CREATETIME;
    /**
     * Short and Double wrappers rather than primitives let each of these fields hold null when no
     * value was loaded.
     */
    private Short  SYS_ISLEAF;
    private Double SYS_SORT;
    private Short SYS_LEV;
    private String  ORGID;
    private Short  STARTFLAG;
    private Short  ISGLBM;
    private Short  PROPERTY;
    private Date   SYS_MODIFYTIME; 
    private Short HASUSER;
	private Short SYS_STATUS;
    
    public String getRWID() {
        return RWID;
    }
    public void setRWID(String RWID) {
        this.RWID = RWID;
    }
    public String getOBJNAME() {
        return OBJNAME;
    }
    public void setOBJNAME(String OBJNAME) {
        this.OBJNAME = OBJNAME;
    }
    public String getOBJCODE() {
        return OBJCODE;
    }
    public void setOBJCODE(String OBJCODE) {
        this.OBJCODE = OBJCODE;
    }
    public String getOBJNAMEPY() {
        return OBJNAMEPY;
    }
    public void setOBJNAMEPY(String OBJNAMEPY) {
        this.OBJNAMEPY = OBJNAMEPY;
    }
    public String getORGID() {
        return ORGID;
    }
    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    public Short getSTARTFLAG() {
        return STARTFLAG;
    }
    /**
     * The parameter name differs from the field only in case, so the bare assignment targets the
     * field. Each later setter with a lower-case first letter relies on the same rule.
     */
    public void setSTARTFLAG(Short sTARTFLAG) {
        STARTFLAG = sTARTFLAG;
    }
    public Short getISGLBM() {
        return ISGLBM;
    }
    public void setISGLBM(Short iSGLBM) {
        ISGLBM = iSGLBM;
    }
    public Short getPROPERTY() {
        return PROPERTY;
    }
    public void setPROPERTY(Short pROPERTY) {
        PROPERTY = pROPERTY;
    }
    /**
     * @return the sYS_PARENTS
     */
    public String getSYS_PARENTS() {
        return SYS_PARENTS;
    }
    /**
     * @param sYS_PARENTS the sYS_PARENTS to set
     */
    public void setSYS_PARENTS(String sYS_PARENTS) {
        SYS_PARENTS = sYS_PARENTS;
    }
    /**
     * @return the sYS_PARENTID
     */
    public String getSYS_PARENTID() {
        return SYS_PARENTID;
    }
    /**
     * @param sYS_PARENTID the sYS_PARENTID to set
     */
    public void setSYS_PARENTID(String sYS_PARENTID) {
        SYS_PARENTID = sYS_PARENTID;
    }
    /**
     * @return the sYS_CREATOR
     */
    public String getSYS_CREATOR() {
        return SYS_CREATOR;
    }
    /**
     * @param sYS_CREATOR the sYS_CREATOR to set
     */
    public void setSYS_CREATOR(String sYS_CREATOR) {
        SYS_CREATOR = sYS_CREATOR;
    }
	/**
	 * The getter is declared to return Object while the field is a Date, so callers must cast the
	 * result to use it as a date.
	 */
	public Object getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}
	public void setSYS_CREATETIME(Date sYS_CREATETIME) {
		SYS_CREATETIME = sYS_CREATETIME;
	}
	/**
	 * @return the sYS_ISLEAF
	 */
	public Short getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}
	/**
	 * @param sYS_ISLEAF the sYS_ISLEAF to set
	 */
	public void setSYS_ISLEAF(Short sYS_ISLEAF) {
		SYS_ISLEAF = sYS_ISLEAF;
	}
	/**
	 * @return the sYS_SORT
	 */
	public Double getSYS_SORT() {
		return SYS_SORT;
	}
	/**
	 * @param sYS_SORT the sYS_SORT to set
	 */
	public void setSYS_SORT(Double sYS_SORT) {
		SYS_SORT = sYS_SORT;
	}
	/**
	 * @return the sYS_LEV
	 */
	public Short getSYS_LEV() {
		return SYS_LEV;
	}
	/**
	 * @param sYS_LEV the sYS_LEV to set
	 */
	public void setSYS_LEV(Short sYS_LEV) {
		SYS_LEV = sYS_LEV;
	}
	/**
	 * @return the sYS_MODIFYTIME
	 */
	public Date getSYS_MODIFYTIME() {
		return SYS_MODIFYTIME;
	}
	/**
	 * @param sYS_MODIFYTIME the sYS_MODIFYTIME to set
	 */
	public void setSYS_MODIFYTIME(Date sYS_MODIFYTIME) {
		SYS_MODIFYTIME = sYS_MODIFYTIME;
	}
	public Short getHASUSER() {
		return HASUSER;
	}
	public void setHASUSER(Short hASUSER) {
		HASUSER = hASUSER;
	}
	/**
	 * Reading the name also assigns it, so this getter always returns "BD_DEPT" even if the
	 * inherited field was changed elsewhere.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "BD_DEPT";
		return MAINTABLENAME_ZLFW;
	}
	/**
	 * This setter takes no argument and always resets the name to "BD_DEPT". Because JavaBeans
	 * setters take one argument, bean tools see the property as read-only.
	 */
	public void setMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "BD_DEPT";
	}
	/**
	 * SYS_STATUS is a wrapper Short like the other flags, so a record with no status returns null
	 * rather than 0.
	 */
	public Short getSYS_STATUS() {
		return SYS_STATUS;
	}
	public void setSYS_STATUS(Short sYS_STATUS) {
		SYS_STATUS = sYS_STATUS;
	}
    
}
