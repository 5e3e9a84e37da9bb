/*
 * Contract for producing a code from a format string for one organization.
 */
package com.quavora.z1.core.code;

public  interface  CodeService {
public 	String getCode(String codeStr,String orgId) throws  Exception;

}
