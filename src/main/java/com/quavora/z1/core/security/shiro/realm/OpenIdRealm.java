/*
 * Authenticates a user by open id alone: the token's open id is looked up through CoreUserService,
 * then the user's roles and org are loaded and a UserVo is built and stored in the session. The
 * user's last login time and IP are written back, the session timeout is set from configuration,
 * and the login is logged and recorded as online. Each failure along the way, from a blank id to a
 * lookup or SQL error, ends as an AuthenticationException.
 */
package com.quavora.z1.core.security.shiro.realm;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.SecurityConst;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;
import com.quavora.z1.core.util.Const;
import com.quavora.z1.core.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.UncategorizedSQLException;

public class OpenIdRealm extends BaseRealm {

	public OpenIdRealm() {
		super();
		// Marks which ZlUserToken validation type this realm is set up for, as opposed to the
		// other BaseRealm subclasses.
		this.validateType = ZlUserToken.ValidateType.ctOpenId;
	}

	@Autowired
	private CoreUserService coreUserService;

	protected RetVo getUserDetailInfoByOpenId(ZlUserToken token) throws Exception {
		return coreUserService.findUserDetailInfoByOpenId(token.getOpenId());
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
		ZlUserToken token = (ZlUserToken) authcToken;
		if (StringUtils.isBlank(token.getOpenId())) {
			throw new AuthenticationException("OpenId不能为空");
		}
		
		List<CoreUserDept> rolelist = new ArrayList<CoreUserDept>();
		RetVo retvo;
		try {
			// Any exception from the lookup, checked or unchecked, becomes an
			// AuthenticationException carrying the exception's toString text.
			retvo = this.getUserDetailInfoByOpenId(token);
		}catch(Exception e1) {
			throw new AuthenticationException(e1.toString());
		}

		if (retvo.getState() == RetVo.retstate.ERROR) {
			throw new AuthenticationException(retvo.getMsg());
		}
		
		// The cast relies on a non-error result carrying a CoreUser as its object.
		CoreUser coreUser = (CoreUser) retvo.getObj();
		rolelist = this.getUserRoleList(coreUser.getRWID());
		// A user with no role rows cannot log in, whether the role lookup returned null or an
		// empty list.
		if (rolelist == null || rolelist.size() == 0) {
			throw new AuthenticationException("用户角色不存在");
		}
		BdOrg bdOrg = this.getUserOrg(coreUser.getORGID());

		UserVo userVo = null;
		try {
			userVo = setUserVo(coreUser, rolelist, bdOrg, token);
			// The current session id becomes the token's rwid and then the UserVo's token id, so
			// both point at this session.
			token.setRwid(getSession().getId().toString());
			userVo.setTokenId(token.getRwid());
			getUserAuth(userVo);
			token.setUsername(userVo.getName());
			token.setPassword("123456");
			// The info is built from the token's credentials only after the password has been set
			// on the line above.
			AuthenticationInfo info = new SimpleAuthenticationInfo(userVo, token.getCredentials(), token.getUsername());
			setSession(SecurityConst.CURRENT_USER, userVo);
			coreUser.setZUIHDLSJ(new Date());
			coreUser.setIP(token.getHost());
			updateUserIp(coreUser);

			// 会话超时配置单位为分钟，未配置时默认两小时
			String timeOutStr = Context.getInstance().config.getConfig(Const.OPT_SESSION_IDE_TIMEOUT_ID);
			// A configured value of 30 gives 30 * 60 * 1000 = 1,800,000 ms, while zero or a
			// negative value falls to the 7,200,000 ms default.
			if (Integer.parseInt(timeOutStr) > 0) {
				long timeOut = Integer.parseInt(timeOutStr) * 60 * 1000;
				getSession().setTimeout(timeOut);
			} else
				getSession().setTimeout(2 * 60 * 60 * 1000);

			doLog(userVo);
			doOnlineUser(userVo);
			return info;
		} catch(UncategorizedSQLException e)	{
			// SQL errors and any other failure after the user is found both go through
			// paserSQLMessage before being rethrown.
			throw new AuthenticationException(ExceptionUtil.paserSQLMessage(e.getMessage()));
		} catch (Exception e) {
			throw new AuthenticationException(ExceptionUtil.paserSQLMessage(e.getMessage()));
		}
	}
}
