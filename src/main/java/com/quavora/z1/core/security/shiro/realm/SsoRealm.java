/*
 * Sets the ctSSO validate type and otherwise relies wholly on BaseRealm.
 */
package com.quavora.z1.core.security.shiro.realm;

import com.quavora.z1.core.security.shiro.token.ZlUserToken;

public class SsoRealm extends BaseRealm {

	public SsoRealm() {
		super();
		this.validateType = ZlUserToken.ValidateType.ctSSO;
	}

}
