/*
 * Tree-node entity holding string id, name, code, parent id, parent path, leaf flag and sort
 * value, plus one untyped extra property. TreeUtil.buildTree looks up getRWID, getOBJNAME,
 * getSYS_PARENTID and getSYS_ISLEAF by name, so renaming those getters breaks tree building.
 */
package com.quavora.z1.core.util.tree;

import com.quavora.z1.core.base.BaseEntity;

public   class   BaseTreeNode   extends BaseEntity {
	private static final long serialVersionUID = 1L;

	String RWID ;
			 
	String OBJNAME ;

	String OBJCODE ;
		     
	String SYS_PARENTID ;
		     
	String SYS_PARENTS ;

	/**
	 * TreeUtil parses this with Short.valueOf, so "0" or null means not a leaf, any other number
	 * means a leaf, and non-numeric text throws.
	 */
	String SYS_ISLEAF;
		      
	String SYS_SORT ;

	/**
	 * Not read by TreeUtil when building trees.
	 */
	Object EXPANDPROPERTY;

	public Object getEXPANDPROPERTY()
	{
		return EXPANDPROPERTY;
	}

	public void setEXPANDPROPERTY(Object eXPANDPROPERTY)
	{
		EXPANDPROPERTY = eXPANDPROPERTY;
	}

	public String getSYS_ISLEAF()
	{
		return SYS_ISLEAF;
	}

	public void setSYS_ISLEAF(String sysIsLeaf)
	{
		SYS_ISLEAF = sysIsLeaf;
	}

	public String getSYS_SORT()
	{
		return SYS_SORT;
	}

	public void setSYS_SORT(String sysSort)
	{
		SYS_SORT = sysSort;
	}

	public String getRWID()
	{
		return RWID;
	}

	public void setRWID(String rWID)
	{
		RWID = rWID;
	}

	public String getOBJNAME()
	{
		return OBJNAME;
	}

	public void setOBJNAME(String oBJNAME)
	{
		OBJNAME = oBJNAME;
	}

	public String getOBJCODE()
	{
		return OBJCODE;
	}

	public void setOBJCODE(String oBJCODE)
	{
		OBJCODE = oBJCODE;
	}

	public String getSYS_PARENTID()
	{
		return SYS_PARENTID;
	}

	public void setSYS_PARENTID(String sysParentId)
	{
		SYS_PARENTID = sysParentId;
	}

	public String getSYS_PARENTS()
	{
		return SYS_PARENTS;
	}

	public void setSYS_PARENTS(String sysParents)
	{
		SYS_PARENTS = sysParents;
	}
	

}
