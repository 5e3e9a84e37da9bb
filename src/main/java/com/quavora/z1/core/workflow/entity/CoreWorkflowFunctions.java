/*
 * Plain entity extending BaseEntity that holds four string keys and a Short QIY value, each
 * exposed through its own getter and setter. Only the RWID and MODEL_KEY setters change their
 * input; the others store what they are given.
 */
package com.quavora.z1.core.workflow.entity;

import com.quavora.z1.core.base.BaseEntity;

public class CoreWorkflowFunctions extends BaseEntity{
	private static final long serialVersionUID = 1L;

	private String RWID;

    private String MODEL_KEY;

    private String FUNCTION_ID;

    private Short QIY;

    private String ORGID;


    public String getRWID() {
        return RWID;
    }


    public void setRWID(String rwid) {
        // Trims surrounding whitespace, so " k1 " is stored as "k1"; null is kept as null instead
        // of calling trim on it.
        this.RWID = rwid == null ? null : rwid.trim();
    }


    public String getMODEL_KEY() {
        return MODEL_KEY;
    }


    public void setMODEL_KEY(String modelKey) {
        this.MODEL_KEY = modelKey == null ? null : modelKey.trim();
    }

    public Object getFUNCTION_ID() {
        return FUNCTION_ID;
    }


    public void setFUNCTION_ID(String functionId) {
        this.FUNCTION_ID = functionId;
    }


    public Short getQIY() {
        return QIY;
    }

 
    public void setQIY(Short qiy) {
        this.QIY = qiy;
    }


    public String getORGID() {
        return ORGID;
    }


    public void setORGID(String oRGID) {
        ORGID = oRGID;
    }

   
}
