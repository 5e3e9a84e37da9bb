/*
 * Supplies the current user's id as a system value, or the literal ADMIN when no user is logged
 * in.
 */
package com.quavora.z1.core.common;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

public class CurrentUserSystemValuesGenerator implements SystemValuesGenerator {

	@Override
	public Object generateValue() {
		UserVo currentUser = Context.getInstance().securityService.getCurrentUser();
		if(currentUser != null) {
			return currentUser.getId();
		} else {
			return "ADMIN";
		}
		
	}

}
