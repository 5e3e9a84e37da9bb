/*
 * String constants naming the operations extension element and its property; both hold
 * "operations".
 */
package com.quavora.z1.core.workflow.handler;

public class ExtensionBpmnConstants {
	
	public static final String ELEMENT_EXTENSION_OPERATIONS ="operations";  
	public static final String PROPERTY_OPERATIONS_DEFINITION="operations";
}
