/*
 * Shiro authenticator that routes each login to a single realm chosen by validate type.
 * doAuthenticate takes the first BaseRealm in definedRealms whose validateType equals the token's
 * and authenticates against it alone. Realm errors and a null result are wrapped in
 * AuthenticationException. Tokens must be ZlUserToken and map values BaseRealm.
 */
package com.quavora.z1.core.security.shiro.realm;

import com.quavora.z1.core.security.shiro.token.ZlUserToken;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.shiro.ShiroException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.pam.ModularRealmAuthenticator;
import org.apache.shiro.realm.Realm;

public class DefautModular extends ModularRealmAuthenticator {

	  /**
	   * When two realms share a validate type, the map's iteration order decides which one is
	   * used.
	   */
	  private Map<String,Object> definedRealms;
	  
  @Override
  protected AuthenticationInfo doMultiRealmAuthentication(Collection<Realm> realms,AuthenticationToken token) {
    return super.doMultiRealmAuthentication(realms, token);
  }
  
  @Override
  protected AuthenticationInfo doSingleRealmAuthentication(Realm realm, AuthenticationToken token) { 
    // An unsupported token raises a plain ShiroException outside the try, so it is not rewrapped.
    if (!realm.supports(token)) {//判断realm对token的支持
      throw new ShiroException("token错误!");
    }
    AuthenticationInfo info = null;
    try {
      info = realm.getAuthenticationInfo(token);//查询得到身份信息
      if (info == null) {
        throw new AuthenticationException("token不存在!");
      }
    }
    catch (Exception e) {
      // Every exception, including the null-info one just thrown, is rewrapped with the same
      // message and the original as cause.
      throw new AuthenticationException(e.getMessage(),e);
    }
    return info;
  }

  //获取相应的Realm，获取其认证信息
	@Override
	protected AuthenticationInfo doAuthenticate(AuthenticationToken authenticationToken) throws AuthenticationException {
		Realm realm = null;
		ZlUserToken token = (ZlUserToken)authenticationToken;
		
		 for (Object r : definedRealms.values()){
			  ZlUserToken.ValidateType type = ((BaseRealm)r).getValidateType();
			  if(type!=null && type.equals(token.getValidateType())){
				  realm = (Realm)r;
				  break;
			  }
		 }

		if(realm == null) {
			throw new AuthenticationException("没有相应的登录处理类!");
		}
		return doSingleRealmAuthentication(realm, authenticationToken);
	}
	
	@Override
	protected void assertRealmsConfigured() throws IllegalStateException {
		 // Throws AuthenticationException rather than IllegalStateException when the map is null
		 // or empty.
		 definedRealms = getDefinedRealms();
		 if (MapUtils.isEmpty(definedRealms)){
		 	throw new AuthenticationException("没有相应的登录处理类!");
		 }
	}
  
	public Map<String, Object> getDefinedRealms() {
		return definedRealms;
	}
	
	public void setDefinedRealms(Map<String, Object>  definedRealms) {
		this.definedRealms = definedRealms;
	}


 

}
