/*
 * Extends BaseTreeNode with one extra string field, ORGID, read and written through a plain getter
 * and setter.
 */
package com.quavora.z1.core.security.entity;

import com.quavora.z1.core.util.tree.BaseTreeNode;

public class OrgDeptTreeNode extends BaseTreeNode {

	private static final long serialVersionUID = 1L;
	
	private String ORGID;

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

}
