/*
 * Shiro realm that authenticates a ZlUserToken and builds the UserVo stored as principal and in
 * the session. doGetAuthenticationInfo first checks the token fields its validate type requires.
 * It then loads the user, the user's dept/role rows and the user's org. setUserVo assembles the
 * UserVo and uses setRoleAndDept to pick the current role and setOrgList to build the org list.
 * After that the session id is stamped in, rights are loaded, login time and IP are saved, the
 * session timeout is set, a login log is written and the doOnlineUser hook runs. SSO tokens bypass
 * credential matching.
 */
package com.quavora.z1.core.security.shiro.realm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.service.CoreRoleAuthService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.SecurityConst;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.CoreUserDeptService;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;
import com.quavora.z1.core.util.Const;
import com.quavora.z1.core.util.ExceptionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.UncategorizedSQLException;

public class BaseRealm  extends AuthorizingRealm{
	/**
	 * Read and written only through getTimeOut/setTimeOut; the timeout applied at login comes from
	 * configuration instead.
	 */
	protected Long timeOut;

	/**
	 * DefautModular.doAuthenticate picks the first realm whose value equals the token's validate
	 * type, so a realm left with null here is never chosen by it.
	 */
	protected ZlUserToken.ValidateType validateType;

	public ZlUserToken.ValidateType getValidateType() {
		return validateType;
	}

	public void setValidateType(ZlUserToken.ValidateType validateType) {
		this.validateType = validateType;
	}

	@Autowired
	protected CoreUserService coreUserService;
	
	@Autowired
	protected CoreOrgService coreOrgService;
	
	@Autowired
	protected CoreUserDeptService coreUserDeptService;
	
	@Lazy
	@Autowired
	protected CoreRoleAuthService  coreRoleAuthService;

	/**
	 * Does nothing when there is no subject or session; the login path uses it to store the UserVo
	 * under SecurityConst.CURRENT_USER.
	 */
	protected void setSession(Object key, Object value) {
		Subject subject = SecurityUtils.getSubject();
		if (null != subject) {
			Session session = subject.getSession();
			if (null != session) {
				session.setAttribute(key, value);
			}
		}
	}
	/**
	 * Unlike setSession this has no null guard; Shiro's getSession() creates a session when none
	 * exists, which login relies on for the session id and timeout.
	 */
	protected Session getSession() {
		Subject subject = SecurityUtils.getSubject();
		return subject.getSession();
	}
	
	/**
	 * The login is rejected when this returns null or an empty list; otherwise setRoleAndDept
	 * picks the current role from these rows.
	 */
	protected List<CoreUserDept> getUserRoleList(String userid){
		return coreUserDeptService.findUserDeptByUserid(userid);
	}
	
	/**
	 * A blank open id yields an empty list, so the UserVo org cursor ends up empty rather than
	 * null.
	 */
	protected List<BdOrg> getOrgListByOpenId(String openId) throws Exception{
		if (StringUtils.isNotBlank(openId)) {
			return coreOrgService.getOrgListByOpenId(openId);
		}
		return Lists.newArrayList();
	}
	
	protected BdOrg getUserOrg(String id) {
		return coreOrgService.getOrgInfoById(id);
	}
	
	/**
	 * Queries rights for the org, dept, user and role ids already set on userVo, so it must run
	 * after setUserVo. On a non-OK state the rights list is left unset and the login continues.
	 */
	protected void getUserAuth(UserVo userVo) {
		CoreRightRes coreAuthMenu = new CoreRightRes();
		coreAuthMenu.setORGID(userVo.getCurrentOrgId());
		coreAuthMenu.setDEPTID(userVo.getCurrentDeptId());
		coreAuthMenu.setUSERID(userVo.getId());
		coreAuthMenu.setROLEID(userVo.getCurrentRoleId());
		RetVo vo = coreRoleAuthService.findUserAuth(coreAuthMenu);
		if (vo.getState() == RetVo.retstate.OK) {
			userVo.setRightRes((List) vo.getObj());
		}
	}

	/**
	 * Passes the token's username, password, org id and validate type unchanged; the caller turns
	 * an ERROR state into an AuthenticationException carrying the returned message.
	 */
	protected RetVo getUserDetailInfo(ZlUserToken token) throws Exception {
		return coreUserService.findUserDetailInfo(
				token.getUsername(),
				token.getPassword(),
				token.getOrgid(),
				token.getValidateType()
		);
	}

	/**
	 * Builds the message from org name, user name and role name in that order. Any exception from
	 * the log service is caught and returned as an ERROR RetVo, and the login path ignores the
	 * result, so a logging failure does not stop the login.
	 */
	protected RetVo	doLog(UserVo userVo){
		String  logMessage = String.format("机构【%s】的用户【%s】以角色【%s】登录",
				userVo.getCurrentOrgName(),
				userVo.getName(),
				userVo.getCurrentRoleName()
		);
		String  logType = "系统登录";
		String remark = String.format("用户【%s】登录", userVo.getName());
		try {
			Context.getInstance().logService.log(logMessage,remark,logType, (short) 1);
			return RetVo.getNewInstance(RetVo.retstate.OK,"",null);
		}catch (Exception e){
			return RetVo.getNewInstance(RetVo.retstate.ERROR,e.getMessage(),null);
		}
	}

	/**
	 * bdOrg is dereferenced, so it must be non-null, and rolelist must be non-empty for
	 * setRoleAndDept. The current org id comes from the user's ORGID, not from the token. The open
	 * id must be set before setOrgList runs, because that method reads it back from userVo.
	 */
	protected UserVo setUserVo(CoreUser coreUser,List<CoreUserDept> rolelist,BdOrg bdOrg,ZlUserToken token) throws Exception{
		UserVo userVo = new UserVo();
		userVo.setCurrentUserCode(coreUser.getZHANGHM());
		userVo.setUserCursor(coreUser);
		userVo.setRoleCursor(rolelist);
		userVo.setId(coreUser.getRWID());
		userVo.setName(coreUser.getOBJNAME());
		userVo.setCurrentOrgId(coreUser.getORGID());
		userVo.setLoginUrl(token.getLoginUrl());

		userVo.setOpenId(coreUser.getOPENID());
		userVo.setIsPassed(coreUser.getISPASSED());
		userVo.setIsUsed(coreUser.getISUSED());

		userVo.setCurrentOrgName(bdOrg.getOBJNAME());
		userVo.setCurrentOrgJianName(bdOrg.getJIANC());
		userVo.setCurrentOrgCode(bdOrg.getOBJCODE());
		userVo.setCurrentOrgIsLeaf(bdOrg.getSYS_ISLEAF());
		setRoleAndDept(userVo,coreUser,rolelist);
		setOrgList(userVo,coreUser);
		userVo.setClientType(token.getClientType());
		return userVo;

	}

	/**
	 * Each org becomes an insertion-ordered map with keys OBJCODE, RWID, OBJNAME and JIANC.
	 */
	private void setOrgList(UserVo userVo,CoreUser coreUser) throws Exception {
		List<BdOrg> orgs = getOrgListByOpenId(userVo.getOpenId());
		List<Map<String, Object>> mp = Lists.newArrayList();
		for (BdOrg org : orgs) {
			Map<String, Object> item = Maps.newLinkedHashMap();
			item.put("OBJCODE", org.getOBJCODE());
			item.put("RWID", org.getRWID());
			item.put("OBJNAME", org.getOBJNAME());
			item.put("JIANC", org.getJIANC());
			mp.add(item);
		}
		userVo.setOrgCursor(mp);
	}

	/**
	 * With more than one role and a non-null ROLENUM, the first row wins if its numeric ROLECODE
	 * equals ROLENUM and its DEPTID equals LASTDEPTID (or LASTDEPTID is blank). Otherwise the
	 * first row of rolelist is used. Example: ROLENUM 2, LASTDEPTID "D2", rows (code "2", D1) and
	 * (code "2", D2) select the D2 row. A single-role list skips the loop entirely.
	 */
	private void setRoleAndDept(UserVo userVo,CoreUser coreUser,List<CoreUserDept> rolelist){

		BigDecimal rolecode = coreUser.getROLENUM();
		if (rolelist.size() > 1 && rolecode != null) {
			for (CoreUserDept coreUserDept : rolelist) {
				// compareTo ignores BigDecimal scale, so ROLENUM 2.0 matches ROLECODE "2" where
				// equals would not. A ROLECODE that is not an integer string throws
				// NumberFormatException.
				if (rolecode.compareTo(BigDecimal.valueOf(Integer.valueOf(coreUserDept.getROLECODE()))) == 0) {
					String lastDeptId = coreUser.getLASTDEPTID();
					if (StringUtils.isBlank(lastDeptId) || lastDeptId.equals(coreUserDept.getDEPTID())) {
						userVo.setCurrentDeptId(coreUserDept.getDEPTID());
						userVo.setCurrentDeptName(coreUserDept.getDEPTNAME());
						userVo.setCurrentRoleId(coreUserDept.getROLEID());
						userVo.setCurrentRoleCode(coreUserDept.getROLECODE());
						userVo.setCurrentRoleName(coreUserDept.getROLENAME());
						userVo.setCurrentRoleLev(coreUserDept.getROLELEV());
						userVo.setCurrentDeptCode(coreUserDept.getDEPTCODE());
						userVo.setCurrentRoleDataRightLev(coreUserDept.getDATARIGHTLEV());
						// Returning here keeps the first-row fallback below from overwriting the
						// match.
						return;
					}
				}
			}
		}
		// 未匹配到上次使用的角色时，默认取第一个角色
		userVo.setCurrentDeptId(rolelist.get(0).getDEPTID());
		userVo.setCurrentDeptName(rolelist.get(0).getDEPTNAME());
		userVo.setCurrentRoleId(rolelist.get(0).getROLEID());
		userVo.setCurrentRoleCode(rolelist.get(0).getROLECODE());
		userVo.setCurrentRoleName(rolelist.get(0).getROLENAME());
		userVo.setCurrentRoleLev(rolelist.get(0).getROLELEV());
		userVo.setCurrentDeptCode(rolelist.get(0).getDEPTCODE());
		userVo.setCurrentRoleDataRightLev(rolelist.get(0).getDATARIGHTLEV());
	}

	/**
	 * access process - authentication
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
		// The cast assumes every token reaching this realm is a ZlUserToken; any other type fails
		// with ClassCastException.
		ZlUserToken token = (ZlUserToken)authcToken;
		// Web logins need both username and password. SSO logins need only the username, checked
		// next, and their credentials are never compared in assertCredentialsMatch. Tokens of any
		// other type are not checked here.
		boolean isUserNull = ZlUserToken.ValidateType.ctWEB.equals(token.getValidateType())
							&& (	StringUtils.isBlank(token.getUsername())
									 ||
									 StringUtils.isBlank(token.getPassword())
			);

		if(ZlUserToken.ValidateType.ctSSO.equals(token.getValidateType())
				&&StringUtils.isBlank(token.getUsername())){
			throw new AuthenticationException("手机号不能为空");
		}

		if(isUserNull){
			throw new AuthenticationException("用户或密码不能为空");
		}

		List<CoreUserDept> rolelist=new ArrayList<CoreUserDept>();

		//查询用户信息
		RetVo retvo;
		// Any exception from the lookup, checked or unchecked, becomes an AuthenticationException
		// that keeps it as the cause.
		try {
			retvo= getUserDetailInfo(token);
		} catch (Exception e1) {
			throw new AuthenticationException(e1.toString(),e1);
		}
		if( retvo.getState() == RetVo.retstate.ERROR ){
			throw new AuthenticationException(retvo.getMsg());
		}

		// A non-ERROR result is assumed to carry a CoreUser.
		CoreUser coreUser=(CoreUser)retvo.getObj();
		
		rolelist= getUserRoleList(coreUser.getRWID());
		// A null or empty role list skips the block and ends in the "role does not exist"
		// exception at the bottom.
		if(rolelist!=null&&rolelist.size()!=0)
		{
			BdOrg bdOrg = getUserOrg(coreUser.getORGID());
			UserVo userVo = null;
			try {
				userVo = setUserVo(coreUser, rolelist, bdOrg,token);
				 
				// 设置用户所有权限层次列表
				token.setRwid(getSession().getId().toString());
				// The Shiro session id becomes both the token rwid and the UserVo tokenId, so the
				// principal carries the id of the session it is stored in.
				userVo.setTokenId(token.getRwid());

				// Must follow setUserVo, which fills the ids the rights query uses.
				getUserAuth(userVo);
				// UserVo is the principal and the token's own credentials are the stored
				// credentials; the third argument, Shiro's realm name, receives the username.
				SimpleAuthenticationInfo info =
						new SimpleAuthenticationInfo(userVo,token.getCredentials(),token.getUsername());

				// 存入系统session
				setSession(SecurityConst.CURRENT_USER, userVo);
				// 记录最后登录时间和IP
				coreUser.setZUIHDLSJ(new Date()); 
				coreUser.setIP(token.getHost());

				// A failure here throws AuthenticationException, which the generic catch below
				// wraps again through paserSQLMessage.
				updateUserIp(coreUser);
				// session超时配置，单位为分钟
				String timeOutStr = Context.getInstance().config.getConfig(Const.OPT_SESSION_IDE_TIMEOUT_ID);
				// The value is in minutes: "30" gives 30 * 60 * 1000 = 1,800,000 ms. Zero or a
				// negative value falls back to 7,200,000 ms (two hours). A missing or non-numeric
				// value throws NumberFormatException, which the catch turns into a failed login.
				if (Integer.parseInt(timeOutStr) > 0) {
					long timeOut = Integer.parseInt(timeOutStr) * 60 * 1000;
					getSession().setTimeout(timeOut);
				}else{
					getSession().setTimeout(2 * 60 * 60 * 1000);
				}
				doLog(userVo);
				doOnlineUser(userVo);
				return info;
			} catch (UncategorizedSQLException e) {
				// Both catches build the AuthenticationException message from
				// ExceptionUtil.paserSQLMessage applied to the caught exception's message; the SQL
				// case is handled the same way as any other exception.
				throw new AuthenticationException(ExceptionUtil.paserSQLMessage(e.getMessage()));
			}  catch (Exception e) {
				throw new AuthenticationException(ExceptionUtil.paserSQLMessage(e.getMessage()));
			}
		}
		throw new AuthenticationException("用户角色不存在");
	}

	/**
	 * Empty extension point called last in a successful login, after the session, login record and
	 * log are written. An exception thrown by an override fails the login.
	 */
	protected void doOnlineUser(UserVo userVo) throws Exception {
	}

	/**
	 * Passes modify a fresh CoreUser holding only RWID, IP and last-login time. Any failure is
	 * rethrown as AuthenticationException with the original message appended.
	 */
	protected  void updateUserIp(CoreUser coreUser){
		CoreUser coreUsertemp = new CoreUser();
		coreUsertemp.setRWID(coreUser.getRWID());
		coreUsertemp.setIP(coreUser.getIP());
		coreUsertemp.setZUIHDLSJ(coreUser.getZUIHDLSJ());
		try {
			coreUserService.modify(coreUsertemp);
		} catch (Exception e) {
			throw new AuthenticationException("更新用户登陆ip出错:"+e.getMessage());
		}
	}
	
	public Long getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Long timeOut) {
		this.timeOut = timeOut;
	}
	

	/**
	 * access process - authorization
	 */
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// No AuthorizationInfo is built here; the user's rights are gathered into UserVo by
		// getUserAuth during authentication.
		return null;
	}
	
	/**
	 * SSO tokens return before any credential comparison. Other types go through the configured
	 * CredentialsMatcher with the token and the info built in doGetAuthenticationInfo.
	 */
	@Override
	protected void assertCredentialsMatch(AuthenticationToken token, AuthenticationInfo info)
			throws AuthenticationException {

		ZlUserToken userToken = (ZlUserToken)token;
		if(ZlUserToken.ValidateType.ctSSO.equals(userToken.getValidateType())){
			return;
		}

		super.assertCredentialsMatch(token, info);
	}



}
