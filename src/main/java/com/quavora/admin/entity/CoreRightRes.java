/*
 * Holds one row of the CORE_RIGHT_RES table, which ties a resource to whoever it is granted to
 * through role, group, organization, department or user identifiers. Each row also carries
 * resource details such as its name, code, type, action, icons and tree position. Instances carry
 * data between callers and CoreRightResMapper. Apart from the table-name pair, each accessor only
 * reads or writes its own field.
 */
package com.quavora.admin.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.io.Serializable;

public class CoreRightRes extends BaseEntity implements Serializable {
	/**
	 * Fixed at 1L so serialized instances stay readable across recompiles while the field layout
	 * stays compatible; changing it makes earlier serialized forms fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * RES_ID:资源ID
	 * RESRWID:资源分派ID
	 * AUTH_VALUE:关联授权值
	 * AUTH_TYPE:0内置，显示并禁用，1可见，0不可见，2禁用
	 * GROUPID:权限组ID
	 * NORORGROLEID:non-orgrole-g＝用户组、non-orgrole-r=角色、non-orgrole-u=用户、orgrole=组织角色、orgdeptrole=组织部门角色、orgdeptuserrole=组织部门人员角色
	 * ORGROLEID:组织角色ID
	 * ORGDEPTROLEID:组织部门角色ID
	 * ORGDEPTUSERROLEID:组织部门人员角色ID
	 * OBJNAME:资源名称
	 * OBJCODE:资源编码
	 * RES_TYPE:项目资源
	 * RES_ACTION:操作功能
	 * SYS_ISLEAF:根节点为0度
	 * SYS_PARENTID:父ID
	 * SYS_LEV:层级
	 * SYS_PARENTS:父ID串
	 */
	private String RWID;//RWID 是主键

	/**资源表的主键**/
	private String RES_ID;
	/**权限组ID  是用户组：如果是权限组ID是由用户组标识保存来或者和用户组CODE保持一致***/
	private String ROLEID;
	private String AUTH_VALUE;
	/**
	 * The wrapper types here and on the Short fields below let each column stay null when unset,
	 * where a primitive would default to zero and hide the missing value.
	 */
	private Double SYS_SORT;
	private String  ORGID;
	private String DEPTID;
	private String USERID;
	/**
	 * Together with SYS_PARENTID, SYS_PARENTS and SYS_LEV this places the row in a tree; the class
	 * does not check that parent id, parent chain and level agree, so callers must keep them
	 * consistent.
	 */
	private Short SYS_ISLEAF;
	private String  SYS_PARENTID;
	private String SYS_PARENTS;
	/**资源表的编码**/
	private String OBJCODE;
	/**部门角色ID，用来记录是基于角色部门资源授权的**/
	private String ROLE_DEP_ID;
	private String  VISIBILITY;
	/**
	 * Kept as a Short code; nothing in this class limits it to the values listed in the class
	 * Javadoc.
	 */
	private Short AUTH_TYPE;
	private Short SYS_LEV;
	/**资源表的对象名称**/
	private String OBJNAME;
	/**角色组编码**/
	private String GROUPID;
	/**人员ID**/
	private String NORORGROLEID;
	/**组织角色关联ID**/
	private String ORGROLEID;
	/** 组织角色关联部门ID**/
	private String ORGDEPTROLEID;
	/**人员、组织或部门、角色ID**/
	private String ORGDEPTUSERROLEID;
	/** 资源分派ID**/
	private String RESRWID;
	/**资源表的资源类型**/
	private String RES_TYPE;
	/**权限操作**/
	private String RES_ACTION;
	private String ICON_SMALL;
	private String ICON_BIG;
	private String ICON_SMALL_URL;
	/** 备注 **/
	private String BEIZ;
	/** 数据权限 **/
	private String DATAFILTER;
	/** CONDITION **/
	private String CONDITION;
	

	
	/** 字典翻译 **/
	private String  RESTYPENAME;

	/** 选用指标ID **/
	private String OPTIONS;

	private String RELE_RES_ID;
	/**
	 * The accessor names keep the upper-case field names, so JavaBeans introspection exposes
	 * properties such as RESRWID and SYS_SORT with their case unchanged, because a name whose
	 * first two letters are upper case is not decapitalized.
	 */
	public String getRESRWID() {
		return RESRWID;
	}
	public void setRESRWID(String rESRWID) {
		RESRWID = rESRWID;
	}
	public String getRWID() {
		return RWID;
	}
	public void setRWID(String rWID) {
		RWID = rWID;
	}
	public String getROLEID() {
		return ROLEID;
	}
	public void setROLEID(String rOLEID) {
		ROLEID = rOLEID;
	}
	public Double getSYS_SORT() {
		return SYS_SORT;
	}
	public void setSYS_SORT(Double sYS_SORT) {
		SYS_SORT = sYS_SORT;
	}
	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}
	public String getDEPTID() {
		return DEPTID;
	}
	public void setDEPTID(String dEPTID) {
		DEPTID = dEPTID;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}
	public Short getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}
	public void setSYS_ISLEAF(Short sYS_ISLEAF) {
		SYS_ISLEAF = sYS_ISLEAF;
	}
	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}
	public void setSYS_PARENTID(String sYS_PARENTID) {
		SYS_PARENTID = sYS_PARENTID;
	}
	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}
	public void setSYS_PARENTS(String sYS_PARENTS) {
		SYS_PARENTS = sYS_PARENTS;
	}
	public String getOBJCODE() {
		return OBJCODE;
	}
	public void setOBJCODE(String oBJCODE) {
		OBJCODE = oBJCODE;
	}
	public String getROLE_DEP_ID() {
		return ROLE_DEP_ID;
	}
	public void setROLE_DEP_ID(String rOLE_DEP_ID) {
		ROLE_DEP_ID = rOLE_DEP_ID;
	}
	public String getVISIBILITY() {
		return VISIBILITY;
	}
	public void setVISIBILITY(String vISIBILITY) {
		VISIBILITY = vISIBILITY;
	}
	public Short getSYS_LEV() {
		return SYS_LEV;
	}
	public void setSYS_LEV(Short sYS_LEV) {
		SYS_LEV = sYS_LEV;
	}
	public String getOBJNAME() {
		return OBJNAME;
	}
	public void setOBJNAME(String oBJNAME) {
		OBJNAME = oBJNAME;
	}
	public String getRES_ID() {
		return RES_ID;
	}
	public void setRES_ID(String rES_ID) {
		RES_ID = rES_ID;
	}
	public String getAUTH_VALUE() {
		return AUTH_VALUE;
	}
	public void setAUTH_VALUE(String aUTH_VALUE) {
		AUTH_VALUE = aUTH_VALUE;
	}
	public Short getAUTH_TYPE() {
		return AUTH_TYPE;
	}
	public void setAUTH_TYPE(Short aUTH_TYPE) {
		AUTH_TYPE = aUTH_TYPE;
	}
	public String getGROUPID() {
		return GROUPID;
	}
	public void setGROUPID(String gROUPID) {
		GROUPID = gROUPID;
	}
	public String getNORORGROLEID() {
		return NORORGROLEID;
	}
	public void setNORORGROLEID(String nORORGROLEID) {
		NORORGROLEID = nORORGROLEID;
	}
	public String getORGROLEID() {
		return ORGROLEID;
	}
	public void setORGROLEID(String oRGROLEID) {
		ORGROLEID = oRGROLEID;
	}
	public String getORGDEPTROLEID() {
		return ORGDEPTROLEID;
	}
	public void setORGDEPTROLEID(String oRGDEPTROLEID) {
		ORGDEPTROLEID = oRGDEPTROLEID;
	}
	public String getORGDEPTUSERROLEID() {
		return ORGDEPTUSERROLEID;
	}
	public void setORGDEPTUSERROLEID(String oRGDEPTUSERROLEID) {
		ORGDEPTUSERROLEID = oRGDEPTUSERROLEID;
	}
	public String getRES_TYPE() {
		return RES_TYPE;
	}
	public void setRES_TYPE(String rES_TYPE) {
		RES_TYPE = rES_TYPE;
	}
	public String getRES_ACTION() {
		return RES_ACTION;
	}
	public void setRES_ACTION(String rES_ACTION) {
		RES_ACTION = rES_ACTION;
	}
	public String getICON_SMALL() {
		return ICON_SMALL;
	}
	public void setICON_SMALL(String iCON_SMALL) {
		ICON_SMALL = iCON_SMALL;
	}
	public String getICON_BIG() {
		return ICON_BIG;
	}
	public void setICON_BIG(String iCON_BIG) {
		ICON_BIG = iCON_BIG;
	}
	
	public String getBEIZ() {
		return BEIZ;
	}
	public void setBEIZ(String bEIZ) {
		BEIZ = bEIZ;
	}
	public String getRESTYPENAME() {
		return RESTYPENAME;
	}
	public void setRESTYPENAME(String rESTYPENAME) {
		RESTYPENAME = rESTYPENAME;
	}
	public String getOPTIONS() {
		return OPTIONS;
	}
	public void setOPTIONS(String OPTIONS) {
		this.OPTIONS = OPTIONS;
	}
	public Object getICON_SMALL_URL() {
		return ICON_SMALL_URL;
	}
	public void setICON_SMALL_URL(String iCON_SMALL_URL) {
		ICON_SMALL_URL = iCON_SMALL_URL;
	}
	public String getRELE_RES_ID() {
		return RELE_RES_ID;
	}
	public void setRELE_RES_ID(String rELE_RES_ID) {
		RELE_RES_ID = rELE_RES_ID;
	}
	/**
	 * Assigns the inherited MAINTABLENAME_ZLFW field before returning it, so CORE_RIGHT_RES comes
	 * back even when setMAINTABLENAME_ZLFW was never called, and any other value written to the
	 * field is replaced on the next read.
	 */
	@Override
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW="CORE_RIGHT_RES";
		return MAINTABLENAME_ZLFW;
	}
	/**
	 * Takes no argument and always resets the field to the same constant the getter uses.
	 */
	@Override
	public void setMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW="CORE_RIGHT_RES";
	}
	public String getDATAFILTER() {
		return DATAFILTER;
	}
	public void setDATAFILTER(String dATAFILTER) {
		DATAFILTER = dATAFILTER;
	}
	/**
	 * Unlike the other accessors, this pair uses mixed case, so bean introspection sees a property
	 * named condition rather than CONDITION.
	 */
	public String getCondition() {
		return CONDITION;
	}
	public void setCondition(String condition) {
		this.CONDITION = condition;
	}
	
	
}
