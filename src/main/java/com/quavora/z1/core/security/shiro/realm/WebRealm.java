/*
 * Sets the ctWEB validate type and hands authentication straight to BaseRealm.
 */
package com.quavora.z1.core.security.shiro.realm;

import com.quavora.z1.core.security.shiro.token.ZlUserToken;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;

public class WebRealm extends BaseRealm {

	public WebRealm() {
		super();
		this.validateType = ZlUserToken.ValidateType.ctWEB;
	}

	/**
	 * The override adds no logic; it returns exactly what BaseRealm's authentication produces for
	 * the token.
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
		return super.doGetAuthenticationInfo(authcToken);
		
	}
	
}
