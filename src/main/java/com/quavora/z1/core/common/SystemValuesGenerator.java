/*
 * Contract for producing a value on demand, used to fill system fields.
 */
package com.quavora.z1.core.common;

public interface SystemValuesGenerator {

	public Object generateValue() ;
	
}
