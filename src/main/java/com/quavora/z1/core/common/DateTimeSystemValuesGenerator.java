/*
 * Supplies a new Date holding the current time on each call.
 */
package com.quavora.z1.core.common;

import java.util.Date;

public class DateTimeSystemValuesGenerator implements SystemValuesGenerator {

	@Override
	public Object generateValue() {
		return new Date();
	}

}
