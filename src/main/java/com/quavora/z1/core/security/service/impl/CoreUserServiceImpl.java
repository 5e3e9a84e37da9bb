/*
 * Implements login checks and user maintenance on top of the user and user-department mappers,
 * plus Context beans for password codecs, configuration, SMS and the session user. Login needs
 * exactly one matching user in the organization. It enforces the lock window from the configured
 * try count, then compares the password through the codec named by the user's own encryption type.
 * Every method that stores a password goes through setPassword; submitted passwords are first run
 * through decodeInput. Methods that add, move or remove a user's role rows then call
 * refreshRoleNsAndDeptNs to rewrite the user's denormalized role and department columns from
 * CORE_USERDEPT.
 */
package com.quavora.z1.core.security.service.impl;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.service.CoreCommonService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.psw.CorePswDesService;
import com.quavora.z1.core.security.entity.CoreRole;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.mapper.CoreUserDeptMapper;
import com.quavora.z1.core.security.mapper.CoreUserMapper;
import com.quavora.z1.core.security.service.CoreUserDeptService;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;
import com.quavora.z1.core.sms.service.SmsService;
import com.quavora.z1.core.util.Const;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户服务：登录校验（密码按用户 MIMJMLX 指定的 CorePswDesService 比对，错误次数锁定）、用户维护、
 * 用户角色/部门冗余字段（ROLEIDS/ROLENS/MNGDEPIDS/MNGDEPNS）刷新
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreUserServiceImpl extends BaseServiceImpl<CoreUser> implements CoreUserService {
	/** 系统管理员 */
	private static final String ADMIN_ID = "33CE0962586841F9A477020CA6FCFFED";
	/**
	 * Organization id that refreshRoleNsAndDeptNsByRoleId treats like a blank one, dropping the
	 * organization filter from the role lookup.
	 */
	private static final String ROOT_ORG_ID = "9C876276D8884BFF94DF343E2A4EED7D";
	/** 默认密码加密方式（CorePswDesService bean 名） */
	private static final String DEFAULT_PSW_TYPE = "md5";
	/** 密码错误次数达到上限后的锁定时长（分钟） */
	private static final int LOCK_MINUTES = 30;

	@Autowired
	private CoreUserMapper coreUserMapper;

	@Autowired
	private CoreUserDeptMapper coreUserDeptMapper;

	/** 重置/未填写时的初始密码（配置 security.defaultPassword） */
	@Value("${security.defaultPassword:123456}")
	private String defaultPsw;

	/** 配置了 SM2 公钥时，登录页/修改密码页提交的密码为 SM2 密文 */
	@Value("${security.sm2.publickey:}")
	private String sm2PublicKey;

	@Override
	public List<CoreRole> findRolesByUserId(String userId) throws SQLException {
		return coreUserMapper.findRolesByUserId(userId);
	}

	@Override
	public List<CoreRole> findRolesDeprtByUserId(String userId) throws SQLException {
		return coreUserMapper.findRolesDeprtByUserId(userId);
	}

	@Override
	public CoreUser findUserbyId(String userid) throws SQLException {
		return coreUserMapper.findUserByid(userid);
	}

	@Override
	public CoreUser findUserByname(String username) throws SQLException {
		return coreUserMapper.findUserByname(username);
	}

	@Override
	public CoreUser findUserByPhone(String mobile) throws Exception {
		return coreUserMapper.selectByPhone(mobile);
	}

	@Override
	public List<CoreUser> findUsersByCon(Map<String, Object> condition) throws SQLException {
		return coreUserMapper.findUsersByCon(condition);
	}

	/**
	 * 登录校验（BaseRealm 按 (账号, 密码, 机构, 登录方式) 调用）。ctSSO（短信登录，账号为手机号）不校验密码。
	 * 成功返回 OK，obj 为用户（不含密码）
	 */
	@Override
	public RetVo findUserDetailInfo(String username, String password, String orgid, ZlUserToken.ValidateType vtype) throws Exception {
		// SMS login also passes the name as SHOUJH to the lookup and skips the lock and password
		// checks.
		boolean isSso = ZlUserToken.ValidateType.ctSSO.equals(vtype);
		List<CoreUser> users = findLoginUsers(username, orgid, isSso);
		if (users.isEmpty()) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "用户不存在", null);
		}
		// Duplicates are refused instead of picking one, so the password check and the error
		// counter always act on a single row.
		if (users.size() > 1) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "存在多个相同账号的用户，请联系管理员", null);
		}
		CoreUser user = users.get(0);
		if (!isSso) {
			// A missing or non-numeric try-count config gives 0, which disables locking: there is
			// no lock check and no lock time, and the message leaves out the remaining attempts.
			int tryCount = NumberUtils.toInt(Context.getInstance().config.getConfig(orgid, Const.OPT_TRY_COUNT_ID), 0);
			int errorNum = user.getERRORNUM() == null ? 0 : user.getERRORNUM();
			// Example with tryCount 5 and errorNum 5: lock time 10 minutes ago is refused; lock
			// time 31 minutes ago falls through to the password check.
			boolean locked = tryCount > 0 && errorNum >= tryCount && user.getLOCKTIME() != null
					&& System.currentTimeMillis() - user.getLOCKTIME().getTime() < LOCK_MINUTES * 60 * 1000L;
			if (locked) {
				return RetVo.getNewInstance(RetVo.retstate.ERROR, "密码错误次数过多，账号已锁定，请" + LOCK_MINUTES + "分钟后再试", null);
			}
			// Once the window has passed, the counter restarts, so a wrong password now counts as
			// attempt 1 instead of locking again at once.
			if (tryCount > 0 && errorNum >= tryCount) {
				errorNum = 0;// 锁定已过期
			}
			// Example with tryCount 3: stored errorNum 1 and a wrong password give errorNum 2, no
			// lock time, and "1 attempt left"; one more failure gives 3, lock time set to now, and
			// the locked message.
			if (!checkPassword(user, decodeInput(password))) {
				errorNum++;
				updateLock(user.getRWID(), errorNum, tryCount > 0 && errorNum >= tryCount ? new Date() : null);
				String msg = "用户名或密码错误";
				if (tryCount > 0) {
					msg += errorNum >= tryCount ? "，账号已锁定" + LOCK_MINUTES + "分钟" : "，还可尝试" + (tryCount - errorNum) + "次";
				}
				return RetVo.getNewInstance(RetVo.retstate.ERROR, msg, null);
			}
			// A successful login clears a non-zero counter and the lock time; users already at 0
			// skip the extra update.
			if (user.getERRORNUM() != null && user.getERRORNUM() != 0) {
				updateLock(user.getRWID(), 0, null);
			}
		}
		// The stored password is blanked on the returned object before it leaves the service.
		user.setPSW(null);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, user);
	}

	/** 机构内按账号（短信登录时账号或手机号）查找未删除用户 */
	private List<CoreUser> findLoginUsers(String username, String orgid, boolean byPhone) {
		Map<String, Object> param = new HashMap<>();
		param.put("ZHANGHM", username);
		param.put("ORGID", orgid);
		if (byPhone) {
			param.put("SHOUJH", username);
		}
		// A null mapper result becomes an empty list, so callers can test isEmpty or iterate
		// without a null check.
		List<CoreUser> users = coreUserMapper.userLogin(param);
		return users == null ? new ArrayList<>() : users;
	}

	/**
	 * A null lockTime clears the lock, so this one call both records failures and resets the
	 * counter after a success.
	 */
	private void updateLock(String userId, int errorNum, Date lockTime) {
		Map<String, Object> param = new HashMap<>();
		param.put("RWID", userId);
		param.put("ERRORNUM", errorNum);
		param.put("LOCKTIME", lockTime);
		coreUserMapper.upduserlock(param);
	}

	/**
	 * The codec is looked up as a bean named by the type string, so MIMJMLX must equal a
	 * registered bean name; blank falls back to md5.
	 */
	private CorePswDesService getPswService(String type) {
		return Context.getInstance().getBean(StringUtils.defaultIfBlank(type, DEFAULT_PSW_TYPE));
	}

	/** 提交的密码：配置了 SM2 公钥时先按 SM2 解密，不是密文则按明文处理 */
	private String decodeInput(String password) {
		// Decryption is tried only when an SM2 public key is configured; otherwise the input is
		// returned unchanged.
		if (StringUtils.isBlank(sm2PublicKey) || StringUtils.isBlank(password)) {
			return password;
		}
		// A decode failure or an empty result falls back to the submitted text, so a client that
		// sends plain text still works with SM2 enabled.
		try {
			String plain = getPswService("sm2").decode(password);
			return StringUtils.isEmpty(plain) ? password : plain;
		} catch (Exception e) {
			return password;
		}
	}

	/** 可解密的方式（sm2）解密库中密码比对；不可解密的方式（md5 的 decode 返回 null）比对摘要 */
	private boolean checkPassword(CoreUser user, String plain) throws Exception {
		// A user with no stored password can never pass this check, and a null submitted password
		// always fails.
		if (StringUtils.isBlank(user.getPSW()) || plain == null) {
			return false;
		}
		CorePswDesService des = getPswService(user.getMIMJMLX());
		String stored = null;
		try {
			// A codec that cannot reverse the stored value either returns null or throws; both
			// lead to the digest comparison below.
			stored = des.decode(user.getPSW());
		} catch (Exception e) {
			stored = null;
		}
		if (stored != null) {
			return stored.equals(plain);
		}
		// Case is ignored, so a stored hex digest matches whatever letter case encode produces.
		return user.getPSW().equalsIgnoreCase(des.encode(plain));
	}

	/** 按用户的加密方式（默认 md5）设置新密码 */
	private void setPassword(CoreUser user, String type, String plain) throws Exception {
		// The chosen type is written back with the password, so later checks decode with the same
		// codec. The change time is set and the error count zeroed in the same step.
		String pswType = StringUtils.defaultIfBlank(type, DEFAULT_PSW_TYPE);
		user.setMIMJMLX(pswType);
		user.setPSW(getPswService(pswType).encode(plain));
		user.setZUIHXGMMSJ(new Date());
		user.setERRORNUM((short) 0);
	}

	/**
	 * Returns null instead of throwing when no session user can be read; addEntity treats that
	 * null as self-registration.
	 */
	private UserVo currentUser() {
		try {
			return Context.getInstance().securityService.getCurrentUser();
		} catch (Exception e) {
			return null;
		}
	}

	/** 同机构内账号、手机号不能与其他用户重复 */
	private void checkUnique(CoreUser user, String orgid) throws Exception {
		// A match on the user's own RWID is ignored so an update does not conflict with itself.
		// The account check uses the login query; the phone check uses findByPhone, which returns
		// null when nothing matches.
		if (StringUtils.isNotBlank(user.getZHANGHM())) {
			for (CoreUser u : findLoginUsers(user.getZHANGHM(), orgid, false)) {
				if (!u.getRWID().equals(user.getRWID())) {
					throw new Exception("账号【" + user.getZHANGHM() + "】已经存在");
				}
			}
		}
		if (StringUtils.isNotBlank(user.getSHOUJH())) {
			List<CoreUser> list = findByPhone(user.getSHOUJH(), orgid);
			if (list != null) {
				for (CoreUser u : list) {
					if (!u.getRWID().equals(user.getRWID())) {
						throw new Exception("手机号【" + user.getSHOUJH() + "】已经存在");
					}
				}
			}
		}
	}

	@Override
	public CoreUser addEntity(CoreUser user) throws Exception {
		// The organization falls back to the session user's current org; a self-registration
		// without ORGID is rejected.
		UserVo cur = currentUser();
		if (StringUtils.isBlank(user.getORGID()) && cur != null) {
			user.setORGID(cur.getCurrentOrgId());
		}
		if (StringUtils.isBlank(user.getORGID())) {
			throw new Exception("机构不能为空");
		}
		// When no account name is given, the phone number becomes the account.
		if (StringUtils.isBlank(user.getZHANGHM())) {
			user.setZHANGHM(user.getSHOUJH());
		}
		if (StringUtils.isBlank(user.getZHANGHM())) {
			throw new Exception("账号不能为空");
		}
		if (StringUtils.isBlank(user.getRWID())) {
			user.setRWID(UtilServiceImpl.getUUID());
		}
		checkUnique(user, user.getORGID());
		// A blank password becomes the configured default (123456 unless overridden); a supplied
		// one may be SM2 ciphertext and is decoded first.
		String psw = StringUtils.isBlank(user.getPSW()) ? defaultPsw : decodeInput(user.getPSW());
		setPassword(user, user.getMIMJMLX(), psw);
		if (user.getISUSED() == null) {
			user.setISUSED((short) 1);
		}
		if (user.getISPASSED() == null) {
			// 管理员添加的直接通过，自助注册的待审核
			user.setISPASSED(cur != null ? (short) 1 : (short) 0);
		}
		if (user.getSYS_STATUS() == null) {
			user.setSYS_STATUS((short) 0);
		}
		coreUserMapper.insertSelective(user);
		// The password is cleared on the returned object only after the insert, so the stored row
		// keeps it.
		user.setPSW(null);
		return user;
	}

	@Override
	public List<Map<String, Object>> findUserByCorn(Map<String, Object> condition) {
		return coreUserMapper.selectUsersByCorn(condition);
	}

	/** 移除用户角色：每项为 CORE_USERDEPT 条件（USERID、ROLEID、ORGID、DEPTID） */
	@Override
	public RetVo removeRoleUser(List<Map<String, Object>> listmap) throws Exception {
		// Rows are deleted for each condition map first. Each distinct USERID is refreshed once
		// afterwards, so the denormalized columns reflect all deletions; a condition without
		// USERID triggers no refresh.
		Set<String> userIds = new LinkedHashSet<>();
		for (Map<String, Object> map : listmap) {
			coreUserDeptMapper.deleteByCorn(map);
			if (map.get("USERID") != null) {
				userIds.add(map.get("USERID").toString());
			}
		}
		for (String userId : userIds) {
			refreshRoleNsAndDeptNs(userId);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@Override
	public void adduser(CoreUser record) throws Exception {
		addEntity(record);
	}

	@Override
	public List<CoreUser> findDeptuser(Map<String, Object> condition) {
		return coreUserMapper.selectDeptuser(condition);
	}

	@Override
	public List<Map<String, Object>> selectUsersByDeptRole(Map<String, Object> condition) {
		return coreUserMapper.selectUsersByDeptRole(condition);
	}

	/**
	 * 修改用户信息（不改密码）；flag 为 "1" 时校验账号、手机号在机构内不重复
	 */
	@Override
	public void modifyWithVerifyByFlag(CoreUser user, String flag) throws Exception {
		// Clearing PSW and MIMJMLX keeps any password or codec type sent by the caller out of this
		// update.
		user.setPSW(null);
		user.setMIMJMLX(null);
		if ("1".equals(flag)) {
			CoreUser db = coreUserMapper.findUserByid(user.getRWID());
			if (db == null) {
				throw new Exception("用户不存在");
			}
			// Uniqueness is checked within the stored user's organization, not any ORGID carried
			// by the incoming object.
			checkUnique(user, db.getORGID());
		}
		coreUserMapper.updateByPrimaryKeySelective(user);
	}

	/** 修改密码：flag 为新密码（调用方传入提交的 PSW） */
	@Override
	public void modifyPassword(CoreUser user, String flag) throws Exception {
		// flag wins over the object's PSW when both are present.
		String plain = StringUtils.isNotBlank(flag) ? flag : user.getPSW();
		if (StringUtils.isBlank(plain)) {
			throw new Exception("密码不能为空");
		}
		CoreUser db = coreUserMapper.findUserByid(user.getRWID());
		if (db == null) {
			throw new Exception("用户不存在");
		}
		// Only a fresh object with the id and password fields is written, so other fields sent by
		// the caller are ignored; the stored codec type is reused.
		CoreUser upd = new CoreUser();
		upd.setRWID(db.getRWID());
		setPassword(upd, db.getMIMJMLX(), decodeInput(plain));
		coreUserMapper.updateByPrimaryKeySelective(upd);
	}

	/** 管理员修改用户（不改密码，校验账号、手机号不重复） */
	@Override
	public int modifyEx(CoreUser record) throws Exception {
		modifyWithVerifyByFlag(record, "1");
		return 1;
	}

	@Override
	public List<CoreUser> findUnAudit(Map<String, Object> condition) {
		return coreUserMapper.selectUnAudit(condition);
	}

	/** 审核用户：ids 用户id列表，ISPASSED 审核结果（默认 1 通过） */
	@Override
	public void audituser(Map<String, Object> condition) throws Exception {
		Object ids = condition.get("ids");
		// A null or non-numeric ISPASSED gives 1. For example, "0" rejects and "abc" approves.
		short passed = (short) NumberUtils.toInt(condition.get("ISPASSED") == null ? "1" : condition.get("ISPASSED").toString(), 1);
		UserVo cur = currentUser();
		// Anything other than a List under ids updates nothing and raises no error.
		if (ids instanceof List) {
			for (Object id : (List<?>) ids) {
				CoreUser upd = new CoreUser();
				upd.setRWID(id.toString());
				upd.setISPASSED(passed);
				upd.setAUDITOR(cur == null ? null : cur.getId());
				upd.setAUDITTIME(new Date());
				coreUserMapper.updateByPrimaryKeySelective(upd);
			}
		}
	}

	/** 修改用户部门：USERID 用户，DEPTID 新部门（用户的部门角色记录改到新部门） */
	@Override
	public void modifyDept(Map<String, Object> condition) throws Exception {
		String userId = (String) condition.get("USERID");
		String deptId = (String) condition.get("DEPTID");
		if (StringUtils.isBlank(userId) || StringUtils.isBlank(deptId)) {
			throw new Exception("用户和部门不能为空");
		}
		// Every role row of the user moves to the new department. LASTDEPTID is then set and the
		// denormalized columns are rebuilt so the names match the moved rows.
		for (CoreUserDept ud : coreUserDeptMapper.selectUserDeptByUserid(userId)) {
			CoreUserDept upd = new CoreUserDept();
			upd.setRWID(ud.getRWID());
			upd.setDEPTID(deptId);
			coreUserDeptMapper.updateByPrimaryKeySelective(upd);
		}
		CoreUser upd = new CoreUser();
		upd.setRWID(userId);
		upd.setLASTDEPTID(deptId);
		coreUserMapper.updateByPrimaryKeySelective(upd);
		refreshRoleNsAndDeptNs(userId);
	}

	/** 重置密码：用户带 PSW 时用之，否则重置为初始密码；同时解除锁定 */
	@Override
	public RetVo resetPw(ArrayList<CoreUser> users) {
		// Failures are caught and returned as an ERROR result carrying the exception message;
		// unknown ids are skipped silently.
		try {
			for (CoreUser user : users) {
				CoreUser db = coreUserMapper.findUserByid(user.getRWID());
				if (db == null) {
					continue;
				}
				CoreUser upd = new CoreUser();
				upd.setRWID(db.getRWID());
				// The user's stored codec type is kept. setPassword zeroes ERRORNUM, and that
				// alone releases a lock, because the lock check needs errorNum to reach the try
				// count.
				setPassword(upd, db.getMIMJMLX(), StringUtils.isBlank(user.getPSW()) ? defaultPsw : decodeInput(user.getPSW()));
				coreUserMapper.updateByPrimaryKeySelective(upd);
			}
		} catch (Exception e) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(), null);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@Override
	public void modifyExtUser(CoreUser user) throws Exception {
		coreUserMapper.updateByPrimaryKeySelective(user);
	}

	/** 当前登录用户，用户信息从库中重新读取（不含密码） */
	@Override
	public UserVo getCurUser() {
		UserVo vo = currentUser();
		if (vo == null) {
			return null;
		}
		try {
			CoreUser user = coreUserMapper.findUserByid(vo.getId());
			if (user != null) {
				user.setPSW(null);
				vo.setUserCursor(user);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return vo;
	}

	/** 删除用户及其部门角色记录（系统管理员不能删除） */
	@Override
	public void removeByIds(List<String> users, String orgid) throws Exception {
		// Role rows go before the user row. Meeting the admin id throws, and rollbackFor =
		// Exception on the class marks the transaction for rollback, covering ids already
		// processed.
		for (String id : users) {
			if (ADMIN_ID.equals(id)) {
				throw new Exception("系统管理员不能删除！");
			}
			Map<String, Object> cond = new HashMap<>();
			cond.put("USERID", id);
			coreUserDeptMapper.deleteByCorn(cond);
			coreUserMapper.deleteByPrimaryKey(id);
		}
	}

	/**
	 * 忘记密码：SHOUJH 手机号、smscode 短信验证码（类型 forgetpwd）、PSW 新密码、ORGID 机构
	 */
	@Override
	public void forgetPsw(Map<String, Object> condition) throws Exception {
		String phone = (String) condition.get("SHOUJH");
		String smscode = (String) condition.get("smscode");
		String psw = (String) condition.get("PSW");
		String orgid = (String) condition.get("ORGID");
		if (StringUtils.isBlank(phone) || StringUtils.isBlank(psw)) {
			throw new Exception("手机号和新密码不能为空");
		}
		// The SMS implementation is chosen by the forget-password config key, and the code is
		// verified against type forgetpwd.
		SmsService smsService = Context.getInstance().getBean(CoreCommonService.class)
				.getSmsServiceImplByConfigKey(Const.OPT_FORGET_SMS_CODE_ID);
		if (smsService == null) {
			throw new Exception("无法获取短信服务平台实现类");
		}
		RetVo ret = smsService.checkSmsCode(phone, smscode, "forgetpwd");
		if (RetVo.retstate.ERROR == ret.getState()) {
			throw new Exception(ret.getMsg());
		}
		List<CoreUser> list = findByPhone(phone, orgid);
		if (list == null) {
			throw new Exception("该手机号未注册");
		}
		// Every user in the organization with that phone gets the new password, each encoded with
		// its own stored codec type.
		for (CoreUser user : list) {
			CoreUser upd = new CoreUser();
			upd.setRWID(user.getRWID());
			setPassword(upd, user.getMIMJMLX(), decodeInput(psw));
			coreUserMapper.updateByPrimaryKeySelective(upd);
		}
	}

	/**
	 * Only the first match is returned, with its password blanked.
	 */
	private RetVo userResult(List<CoreUser> users, String notFound) {
		if (users == null || users.isEmpty()) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, notFound, null);
		}
		CoreUser user = users.get(0);
		user.setPSW(null);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, user);
	}

	/** 微信公众号登录：按绑定的 OPENID 查找用户（clienToken 为微信 openid，tag 为公众号标识） */
	@Override
	public RetVo findUserDetailInfoByWeixOpenId(String clienToken, String tag) throws Exception {
		Map<String, Object> cond = new HashMap<>();
		cond.put("OPENID", clienToken);
		return userResult(coreUserMapper.findUsersByCon(cond), "该微信用户未绑定系统账号");
	}

	/** 按 OPENID 及机构（tag）查找用户 */
	@Override
	public RetVo findUserDetailInfoByOpenId(String clienToken, String tag) throws Exception {
		Map<String, Object> cond = new HashMap<>();
		cond.put("OPENID", clienToken);
		cond.put("orgid", tag);
		return userResult(coreUserMapper.findUsersByCon(cond), "该机构下不存在此用户");
	}

	@Override
	public RetVo findUserDetailInfoByOpenId(String openId) throws Exception {
		Map<String, Object> cond = new HashMap<>();
		cond.put("OPENID", openId);
		return userResult(coreUserMapper.findUsersByCon(cond), "用户不存在");
	}

	@Override
	public RetVo findUserDetailInfoByUserId(String userId) throws Exception {
		CoreUser user = coreUserMapper.findUserByid(userId);
		List<CoreUser> list = new ArrayList<>();
		if (user != null) {
			list.add(user);
		}
		return userResult(list, "用户不存在");
	}

	@Override
	public Integer getUserTotalCount() throws Exception {
		return coreUserMapper.selectTotalCount();
	}

	/** 给用户（userids 逗号分隔）添加机构角色 */
	@Override
	public RetVo addRoleUser(String roleid, String orgid, String showtype, String userids) throws Exception {
		CoreUserDeptService coreUserDeptService = Context.getInstance().getBean(CoreUserDeptService.class);
		// Null or blank userids yield no iterations. Each id is trimmed and refreshed right after
		// its role row is added.
		for (String userId : StringUtils.split(StringUtils.defaultString(userids), ",")) {
			CoreUserDept ud = new CoreUserDept();
			ud.setUSERID(userId.trim());
			ud.setROLEID(roleid);
			ud.setORGID(orgid);
			coreUserDeptService.addEntity(ud);
			refreshRoleNsAndDeptNs(ud.getUSERID());
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	/** 将 fromUserid 的部门角色复制给 toUser（可逗号分隔多个） */
	@Override
	public void copyToUser(String fromUserid, String toUser) throws Exception {
		CoreUserDeptService coreUserDeptService = Context.getInstance().getBean(CoreUserDeptService.class);
		// Source rows are read once, before any copy is added, so copying a user onto itself does
		// not also copy the new rows.
		List<CoreUserDept> list = coreUserDeptMapper.selectUserDeptByUserid(fromUserid);
		for (String userId : StringUtils.split(StringUtils.defaultString(toUser), ",")) {
			for (CoreUserDept src : list) {
				CoreUserDept ud = new CoreUserDept();
				ud.setUSERID(userId.trim());
				ud.setROLEID(src.getROLEID());
				ud.setDEPTID(src.getDEPTID());
				ud.setORGID(src.getORGID());
				ud.setISZFZ(src.getISZFZ());
				coreUserDeptService.addEntity(ud);
			}
			refreshRoleNsAndDeptNs(userId.trim());
		}
	}

	/** 机构内按手机号查找用户，没有时返回 null */
	@Override
	public List<CoreUser> findByPhone(String phone, String tenant) throws Exception {
		Map<String, Object> cond = new HashMap<>();
		cond.put("SHOUJH", phone);
		cond.put("orgid", tenant);
		List<CoreUser> list = coreUserMapper.findUsersByCon(cond);
		// Null rather than an empty list signals no match; callers in this class check for null.
		return list == null || list.isEmpty() ? null : list;
	}

	/**
	 * 角色变更/删除后刷新拥有该角色的用户的 ROLEIDS/ROLENS/MNGDEPIDS/MNGDEPNS（根机构角色影响所有机构）
	 */
	public void refreshRoleNsAndDeptNsByRoleId(String roleId, String orgId) {
		// A blank or root org id becomes null, so the role query is not limited by organization.
		String org = StringUtils.isBlank(orgId) || ROOT_ORG_ID.equals(orgId) ? null : orgId;
		// A user who holds the role in several departments is collected once by the set and
		// refreshed once.
		Set<String> userIds = new LinkedHashSet<>();
		for (Map<String, Object> row : coreUserDeptMapper.selectUserDeptByCond(null, roleId, null, org, null)) {
			if (row.get("USERID") != null) {
				userIds.add(row.get("USERID").toString());
			}
		}
		for (String userId : userIds) {
			refreshRoleNsAndDeptNs(userId);
		}
	}

	/** 按 CORE_USERDEPT 重新生成用户的角色、部门冗余字段 */
	private void refreshRoleNsAndDeptNs(String userId) {
		// Linked maps keep first-seen order and drop repeated ids. For example, rows (R1,D1) and
		// (R1,D2) give ROLEIDS "R1" and MNGDEPIDS "D1,D2". Missing names become empty strings, so
		// ids and names stay aligned by position.
		Map<String, String> roles = new LinkedHashMap<>();
		Map<String, String> depts = new LinkedHashMap<>();
		for (CoreUserDept ud : coreUserDeptMapper.selectUserDeptByUserid(userId)) {
			if (ud.getROLEID() != null) {
				roles.put(ud.getROLEID(), StringUtils.defaultString(ud.getROLENAME()));
			}
			if (ud.getDEPTID() != null) {
				depts.put(ud.getDEPTID(), StringUtils.defaultString(ud.getDEPTNAME()));
			}
		}
		CoreUser user = new CoreUser();
		user.setRWID(userId);
		user.setROLEIDS(String.join(",", roles.keySet()));
		user.setROLENS(String.join(",", roles.values()));
		user.setMNGDEPIDS(String.join(",", depts.keySet()));
		user.setMNGDEPNS(String.join(",", depts.values()));
		// A user with no rows gets all four columns set to empty strings.
		coreUserMapper.updateUserRoleDept(user);
	}
}
