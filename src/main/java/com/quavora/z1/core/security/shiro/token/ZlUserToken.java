/*
 * Shiro login token that carries username, password, host address and the remember-me flag, plus
 * organization, client type, validation type, login URL, an openid and the weix identifiers. Shiro
 * reads it through getPrincipal, which returns the username, getCredentials, which returns the
 * password, getHost, which returns the ip field, and isRememberMe. The remaining fields are plain
 * properties for other code to inspect.
 */
package com.quavora.z1.core.security.shiro.token;

import org.apache.shiro.authc.HostAuthenticationToken;
import org.apache.shiro.authc.RememberMeAuthenticationToken;

public class ZlUserToken implements HostAuthenticationToken,RememberMeAuthenticationToken{
	
	private static final long serialVersionUID = 1L;
	
	public static enum ValidateType {ctClient,ctWEB,ctDomain,ctSSO,ctManager,ctWeixGongzh,ctOpenId,ctOauth2,ctOpenId2};
	public static enum ClientType{ctUnknow,ctwindowsPC,ctAnroid,ctIphone,ctMac,ctWinPhone,ctWeb,ctManage,ctWeix};

	private String extraData;

	private String  rwid;
	private String username;
	private String password;
	/**
	 * Defaults to false; the full constructor and clear() also set it.
	 */
	private boolean rememberMe = false;
	/**
	 * Exposed as the host through getHost, and written by both setHost and the full constructor.
	 */
	private String ip;
	private ClientType clientType;
	private ValidateType validateType;
	private String orgid;
	private String loginUrl;

	private String openId; //openid登录

	//微信登录
	private String weixOpenid;
	private String weixId;


	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}


	public ZlUserToken() {}

	/**
	 * Leaves rwid, extraData, openId and the weix fields null.
	 */
	public ZlUserToken(final String orgid,final String username, final String password,
			final boolean rememberMe, final String ip,final ValidateType validateType,final ClientType clientType,String loginUrl) {
		this.orgid = orgid;
		this.username = username;
		this.password = password;
		this.rememberMe = rememberMe;
		this.ip = ip;
		this.validateType = validateType;
		this.clientType = clientType;
		this.loginUrl = loginUrl;
	}

	public ClientType getClientType() {
		return clientType;
	}

	public void setClientType(ClientType clientType) {
		this.clientType = clientType;
	}

	public ValidateType getValidateType() {
		return validateType;
	}

	public void setValidateType(ValidateType validateType) {
		this.validateType = validateType;
	}


	public String getRwid() {
		return rwid;
	}

	public void setRwid(String rwid) {
		this.rwid = rwid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Object getPrincipal() {
		return getUsername();
	}

	@Override
	public Object getCredentials() {
		return getPassword();
	}

	@Override
	public String getHost() {
		return ip;
	}

	public void setHost(String ip) {
		this.ip = ip;
	}

	/*
	 * RememberMe
	 * 
	 * @see org.apache.shiro.authc.RememberMeAuthenticationToken#isRememberMe()
	 */
	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	/**
	 * Resets only part of the token: username, ip, rememberMe and validateType. The password
	 * becomes an empty string only if it was set, and orgid, clientType, loginUrl, rwid, extraData
	 * and the openid and weix fields keep their values.
	 */
	public void clear() {
		this.username = null;
		this.ip = null;
		this.rememberMe = false;
		this.validateType = null;
		if (this.password != null) {
			this.password = "";
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append(" - ");
		sb.append(this.username);
		sb.append(", usertype=").append(validateType);
		sb.append(", rememberMe=").append(this.rememberMe);
		if (this.ip != null) {
			sb.append(" (").append(this.ip).append(")");
		}
		return sb.toString();
	}

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getWeixId() {
		return weixId;
	}

	public void setWeixId(String weixId) {
		this.weixId = weixId;
	}

	public String getWeixOpenid() {
		return weixOpenid;
	}

	public void setWeixOpenid(String weixOpenid) {
		this.weixOpenid = weixOpenid;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
