/*
 * Single-method contract that returns a generated identifier as a string.
 */
package com.quavora.z1.core.base;

public interface DbKeyIdGenerator {
	String generateId();
}
