/*
 * Identical to BaseRealm except that its constructor sets validateType to
 * ZlUserToken.ValidateType.ctDomain.
 */
package com.quavora.z1.core.security.shiro.realm;

import com.quavora.z1.core.security.shiro.token.ZlUserToken;

/**
 * 域账号登录 realm（ValidateType.ctDomain），认证流程同 BaseRealm
 */
public class DomainRealm extends BaseRealm {

	public DomainRealm() {
		super();
		this.validateType = ZlUserToken.ValidateType.ctDomain;
	}

}
