/*
 * A checked exception that carries only a message string.
 */
package com.quavora.z1.core.common;

public class NotSupportedDbException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotSupportedDbException(String string) {
		super(string);
	}


}
