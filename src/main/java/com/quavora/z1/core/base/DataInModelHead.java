/*
 * Empty BaseEntity subtype that adds only a fixed serialization version.
 */
package com.quavora.z1.core.base;

public class DataInModelHead extends BaseEntity {

	private static final long serialVersionUID = 1L;
}
