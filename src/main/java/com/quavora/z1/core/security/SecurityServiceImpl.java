/*
 * Provides the application's security operations on top of Apache Shiro: the current session and
 * user, login and logout, switching role or organisation, building menu trees from the user's
 * rights, managing online sessions and changing the filter chains of the running Shiro filter. The
 * logged-in UserVo is kept in the Shiro session under SecurityConst.CURRENT_USER, and most methods
 * read it through getCurrentUser, so they need an authenticated subject. Per-request token and
 * resource ids live in static ThreadLocals that callers set and remove around a request. addFilter
 * and addUrls change the chain manager reached through the injected shiroFilter's resolver.
 */
package com.quavora.z1.core.security;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.service.CoreRoleAuthService;
import com.quavora.boot.configuration.ShiroSessionConfig;
import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.controller.CoreSecurityController;
import com.quavora.z1.core.security.entity.CoreSyslog;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.license.LicenseService;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.security.shiro.service.AbstractFilterChainDefinitionsService;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.ehcache.EhCacheManager;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.PathMatchingFilter;
import org.apache.shiro.web.filter.mgt.DefaultFilterChainManager;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SecurityServiceImpl implements ManagerService {
	/**
	 * Token id of the request running on this thread; it is static, so every instance and caller
	 * on the thread sees the same value until cleanTakenThreadLocal removes it.
	 */
	private static ThreadLocal<String> tokenThreadLocal = new ThreadLocal<String>();
	/**
	 * Resource id of the request on this thread; like the token it must be removed with
	 * removeResidThreadLocal, because servlet threads are reused and would otherwise carry the
	 * value into the next request.
	 */
	private static ThreadLocal<String> residThreadLocal = new ThreadLocal<String>();
	@Autowired
	private CoreRoleAuthService coreRoleAuthService;
	@Autowired
	private CoreUserService coreUserService;

	/**
	 * Cast to DefaultWebSessionManager further down to reach its SessionDAO, so the bean named
	 * here must be of that type.
	 */
	@Autowired
	@Qualifier("shirosessionmanager")
	private SessionManager sessionManager;

	@Value("upload-exts: xls,xlxs,doc,docx,pdf,pcx,svg,jpg,jpeg,bmp,gif,png,swf,tiff")
	String uploadFileExtWithList;

	@Autowired
    ShiroSessionConfig shiroSessionConfig;

	/**
	 * Its filter chain definition map is read by addUrls and registered again together with the
	 * new definitions.
	 */
	@Autowired
	ShiroFilterFactoryBean shiroFilterFactoryBean;

	@Autowired
	DefaultWebSecurityManager securityManager;

	/**
	 * The running Shiro filter; its resolver holds the chain manager that addFilter and addUrls
	 * change.
	 */
	@Autowired
	@Qualifier("shiroFilter")
	AbstractShiroFilter abstractShiroFilter;

	@Autowired
	private CoreOrgService coreOrgService;

	/**
	 * The session belongs to the subject bound to the current thread, so this only works inside a
	 * request handled by Shiro.
	 */
	public Session getCurrentSession() {
		Subject subject = SecurityUtils.getSubject();
		return subject.getSession();
	}

	public static void setTokenId(String tokenId) {
		tokenThreadLocal.set(tokenId);
	}

	
	public static void cleanTakenThreadLocal() {
		tokenThreadLocal.remove();
	}
    /**
     * 记录登录用户累计次数
     */
    public static AtomicInteger userTimes=new AtomicInteger();
    
    /**
     *  获取当前用户
     * @return
     */
    public UserVo getCurrentUser() {
        //判断是否通过身份认证
    	if (SecurityUtils.getSubject().isAuthenticated()) {
    		// Gives null when the subject is not authenticated or when the attribute is not a
    		// single UserVo, for example the token-keyed Map that logOut handles.
    		Object  obj = getSessionAttribute(SecurityConst.CURRENT_USER);
    		if (obj != null && obj instanceof UserVo)
    		return (UserVo) obj;
		}else {
			return null;
		}
    	return null;
    }

	public static String getTokenId() {
		return tokenThreadLocal.get();


	}
	public void setSessionAttribute(Object key, Object value) {
		Session session = getCurrentSession();
		session.setAttribute(key, value);
	}

	public Object getSessionAttribute(Object key) {
		Session session = getCurrentSession();
		return session.getAttribute(key);
	}

	@Override
	public void init() {
	}

	@Override
	public void unInit() {
	}
	
	public InputStream getLicenseInfo()
	{
		return LicenseService.getLicenseInfo();
	}
	
	public boolean checkLicense()
	{
		return LicenseService.checkLicenseB();
	}

	/**
	 * 用户登录
	 * 
	 * @param userToken
	 */
	public Subject login(ZlUserToken userToken) {
		Subject subject = SecurityUtils.getSubject();
		subject.login(userToken);
		return subject;
	}

	/**
	 * 退出 
	 * @throws Exception 
	 */
	public void logOut() throws Exception {
		// doLog runs first, while the session still holds the user; it only writes a log entry
		// when the attribute is a single UserVo, and its returned RetVo is not checked, so a
		// logging failure never stops the logout.
		doLog();
		Subject subject=SecurityUtils.getSubject();
		Object  obj = getSessionAttribute(SecurityConst.CURRENT_USER);
		if (obj != null && obj instanceof UserVo) {// 单用户
			subject.logout();
		}else if(obj != null && obj instanceof Map) { // 多用户，移除当前
			// In this case the attribute maps each token id to a user; only the entry for this
			// thread's token is dropped, together with the session attribute stored under that
			// token id.
			HashMap<String , UserVo> users = (HashMap<String, UserVo>) obj;
			String tokenId = getTokenId();
			users.remove(tokenId);
			removeAttribute(tokenId);
			// With two tokens in the map, logging out one leaves one entry and the session stays
			// alive; logging out the second empties the map and the subject is logged out.
			if (users.size() == 0) {// 当前token全部退出，则退出，否则不退出
				subject.logout();
			}
		}
	
	}
    /**
     * 删除指定key的 SessionAttribute
     * @param key
     * @return
     */
	  public Object removeAttribute(Object key) {
	        Session session = getCurrentSession();
	        return session.removeAttribute(key);
	    }
	  
	 @Deprecated
	 @SuppressWarnings("unchecked")
	public Map<String, Object> getTokenDatas() {
		 // Looks up this thread's token id in the "tokencache" cache; with no token id set on the
		 // thread the result is null.
		 String tokenId=getTokenId();
		 if (tokenId != null) {
			return (Map<String, Object>) this.getTokenCache().get(tokenId);
		 }else {
			return null;
		}
	}
	 
	 @Deprecated
	private Cache getTokenCache() {
			// The cache manager is fetched from the application context on each call, not
			// injected.
			EhCacheManager cacheManager = Context.getInstance().getBean(EhCacheManager.class);
			return cacheManager.getCache("tokencache");
	}
   /**
    * 获取权限
    * @return
    */
	public List<Map<String, Object>> getMenuAuth(ZlUserToken.ClientType clientType) {
		UserVo user = this.getCurrentUser();
		Map<String, Object> tmpmap=new HashMap<  String, Object>(16); 
		List<Map<String, Object>> newList =new ArrayList<Map<String, Object>>(16);
		// Builds the menu tree in a single pass: a granted right of a menu type becomes a child of
		// an earlier node whose RESRWID equals its SYS_PARENTID, and otherwise it becomes a root.
		// For rights [A, B with parent A, C with parent X not yet seen], the result is roots A and
		// C, and A has children [B].
		for (CoreRightRes auth : user.getRightRes()) {

			//如果授权类型是菜单权限 并且 有权限的
			boolean  isMenuAuth=("4C5CE7CCD7124C448A82E65B965B36CC".equals(auth.getRES_TYPE())
					|| "D0F4A751E3654AB3A714B8A0309D0BCB".equals(auth.getRES_TYPE())
					) && "1".equals(auth.getAUTH_VALUE());
			if (!isMenuAuth) {
				continue;
			}
			// A parent is only found if it came earlier in the list, so the order of the rights
			// decides the nesting.
			if(tmpmap.containsKey(auth.getSYS_PARENTID())) {
				Map<String, Object> parentMap=(Map<String, Object>) tmpmap.get(auth.getSYS_PARENTID());
				Map<String, Object > map=new HashMap<  String, Object>(6);
				map.put("title", auth.getOBJNAME());
				map.put("icon", auth.getICON_SMALL_URL());
				map.put("spread", false);
				map.put("href", auth.getRES_ACTION());
				map.put("resid",auth.getRESRWID());
				map.put("children",new ArrayList<Map<String, Object>>());
				((List<Map<String, Object>>) parentMap.get("children")).add(map);
				// Registering every node lets deeper levels attach to it later in the loop.
				tmpmap.put(auth.getRESRWID(),map); //放入缓存用于查找
			}else {
				Map<String, Object> map=new HashMap<  String, Object>(6);
				tmpmap.put(auth.getRESRWID(),map); //放入缓存用于查找
				map.put("title", auth.getOBJNAME());
				map.put("icon", auth.getICON_SMALL_URL());
				map.put("spread", false);
				map.put("children",new ArrayList<Map<String, Object>>());
				map.put("href", auth.getRES_ACTION());
				map.put("resid",auth.getRESRWID());
				newList.add(map);
			}
		}
		return newList;
	}
	/**
	 * 从当前用户的权限资源中获取指定的权限资源
	 * @param menuCode  资源编码
	 * @return
	 */
	public CoreRightRes getMenuAuthByMenuCode(String menuCode){
		UserVo user = this.getCurrentUser();
		for (CoreRightRes  auth:user.getRightRes()) {
			// Returns the first right whose code matches without regard to case; null if none
			// does.
			if (auth != null && auth.getOBJCODE().equalsIgnoreCase(menuCode)) {
				return auth;
			}
		}
		return null;
	}
	public CoreRightRes getMenuAuthByMenuId(String menuId) {
		UserVo user = this.getCurrentUser();
		for (CoreRightRes  auth:user.getRightRes()) {
			// Rights without a RES_ID are skipped; the id compare ignores case.
			if (auth != null && auth.getRES_ID() != null && auth.getRES_ID().equalsIgnoreCase(menuId)) {
				return auth;
			}
		}
		return null;
	}
	
	/**
	 * Writes a logout entry describing organisation, user and role through the context's log
	 * service, with type 1.
	 */
	private RetVo doLog() {
    	//记录日志 
    	UserVo userVo=this.getCurrentUser();
    	CoreSyslog coreSyslog= new CoreSyslog();
        String miaosString = "",beizString = "",suosmkString = "";
        Short leix;
        if(userVo != null){
            miaosString = "机构【"+userVo.getCurrentOrgName()+"】的用户【"+ userVo.getName()+"】以角色"+"【"+userVo.getCurrentRoleName()+"】登出";
            suosmkString = "系统登录";
            beizString = "用户【"+ userVo.getName()+"】登出";
            leix = 1;
            coreSyslog.setLEIX(leix);
            try {
                Context.getInstance().logService.log(miaosString,beizString,suosmkString,leix);
            }catch (Exception ee){
                // A failure of the log service becomes an ERROR result instead of an exception.
                return RetVo.getNewInstance(RetVo.retstate.ERROR,ee.getMessage(),null);
            }
        }
		return RetVo.getNewInstance(RetVo.retstate.OK,"",null);
	}

	 
	
	/**
	 * 切换当前角色
	 * @param switchroleid 角色
	 * @param deptid  当deptid为空时 只匹配角色
	 * @throws Exception 
	 */
	public void switchRole(String switchroleid,String deptid) throws Exception {		
		UserVo vo=this.getCurrentUser();
		boolean roleFound = false;
		List<CoreUserDept> list=vo.getRoleCursor();
		for (CoreUserDept  coreUserDept:list) {
			// The role must match; a blank deptid accepts the first entry with that role,
			// otherwise the dept must match too. For role R and blank dept with entries [(R, D1),
			// (R, D2)], D1 is chosen.
			boolean setDept=switchroleid.equals(coreUserDept.getROLEID()) &&(
							(StringUtils.isNotBlank(deptid) && deptid.equals(coreUserDept.getDEPTID()))
							|| StringUtils.isBlank(deptid));
			if (!setDept) {
				continue;
			}
				roleFound = true;
				vo.setCurrentDeptId(coreUserDept.getDEPTID());
				vo.setCurrentRoleId(switchroleid);
				vo.setCurrentRoleName(coreUserDept.getROLENAME());
				vo.setCurrentRoleCode(coreUserDept.getROLECODE());
				vo.setCurrentDeptName(coreUserDept.getDEPTNAME());
				vo.setCurrentRoleLev(coreUserDept.getROLELEV());
				vo.setCurrentRoleDataRightLev(coreUserDept.getDATARIGHTLEV());
			break;
		}
		// When nothing matched, no field of the user was changed before this throw.
		if (!roleFound) {
			throw new AuthenticationException("用户不具有该角色");
		}
		// The chosen role and dept are saved as the user's last login before the rights are
		// cleared and loaded again for the new role.
		addLastLogin(vo);
		vo.cleanRightres();
		//获得权限
		CoreRightRes coreRightRes = new CoreRightRes();
		coreRightRes.setORGID(vo.getCurrentOrgId());
		coreRightRes.setUSERID(vo.getId());
		coreRightRes.setDEPTID(vo.getCurrentDeptId());

		coreRightRes.setROLEID(vo.getCurrentRoleId());
		// Rights are looked up by organisation, user, dept and role; any state other than OK
		// throws with the service's message.
		RetVo retVo = coreRoleAuthService.findUserAuth(coreRightRes);
		if (retVo.getState() == RetVo.retstate.OK) {
			vo.setRightRes((List<CoreRightRes>) retVo.getObj());
		}else {
			throw new AuthenticationException(retVo.getMsg());
		}	
	}
	
	public RetVo switchOrg(String orgId,HttpServletRequest request, HttpServletResponse response) throws Exception {
  		
  		// Switching organisation is a full logout followed by a fresh login into the target
  		// organisation.
  		UserVo vo=this.getCurrentUser();
  		if (vo == null) {
  			throw new AuthenticationException("用户未登录");
  		}
  		// vo was read before the logout, so its phone number and open id are still at hand for the
  		// new login.
  		this.logOut();
		CoreSecurityController securityController = Context.getInstance().getBean(CoreSecurityController.class);
		CoreUser coreUser=new  CoreUser();
		coreUser.setORGID(orgId);
		// The phone number is used both as account name and as phone, and the login runs with the
		// ctOpenId2 validation type.
		coreUser.setZHANGHM(vo.getUserCursor().getSHOUJH());
		coreUser.setSHOUJH(vo.getUserCursor().getSHOUJH());
		coreUser.setOPENID(vo.getOpenId());
		return securityController.innerlogin(coreUser, request, response, ZlUserToken.ValidateType.ctOpenId2);
	}
	/**
	 * 登录后修改默认部门有默认的rolenum 切换角色用
	 * @param vo
	 * @throws Exception
	 */
    private void addLastLogin(UserVo vo) throws Exception {
    	CoreUser coreUser=new  CoreUser();
    	coreUser.setRWID(vo.getId());
		// The current role code has to be a decimal integer; anything else makes Integer.valueOf
		// throw NumberFormatException before the user is updated.
		coreUser.setROLENUM(BigDecimal.valueOf(Integer.valueOf(vo.getCurrentRoleCode())));
		coreUser.setLASTDEPTID(vo.getCurrentDeptId());
		coreUserService.modifyExtUser(coreUser);
	}

	/**
	 * 获取权限
	 * @return
	 */
	public List<Map<String, Object>> getPhoneMenuAuth() {
		UserVo user = this.getCurrentUser();
		Map<String, Object> tmpmap=new HashMap<  String, Object>(16);
		List<Map<String, Object>> newList =new ArrayList<>();
		List<CoreRightRes> authList = user.getPhoneRightRes();
		for (CoreRightRes auth : authList) {

			//如果授权类型是菜单权限 并且 有权限的
			boolean isMenuAuth=("EB7113E02DA643D3B800A03ED2D87C09".equals(auth.getRES_TYPE())
					|| "4C5CE7CCD7124C448A82E65B965B36CC".equals(auth.getRES_TYPE())
					|| "D0F4A751E3654AB3A714B8A0309D0BCB".equals(auth.getRES_TYPE())
					) && "1".equals(auth.getAUTH_VALUE());
			// Same tree building as getMenuAuth, but over the phone rights, accepting one more
			// resource type and leaving out one fixed resource id.
			if (!isMenuAuth || auth.getRESRWID().equals("9FF5D291011D4ADAA88C60616117B90A")) {
				continue;
			}
			if(tmpmap.containsKey(auth.getSYS_PARENTID())) {
				Map<String, Object> parentMap=(Map<String, Object>) tmpmap.get(auth.getSYS_PARENTID());
				Map<String, Object > map=new HashMap<  String, Object>(6);
				map.put("title", auth.getOBJNAME());
				map.put("icon", auth.getICON_SMALL_URL());
				map.put("spread", false);
				map.put("href", auth.getRES_ACTION());
				map.put("resid",auth.getRESRWID());
				map.put("children",new ArrayList<Map<String, Object>>());
				((List<Map<String, Object>>) parentMap.get("children")).add(map);
				tmpmap.put(auth.getRESRWID(),map); //放入缓存用于查找
			}else {
				Map<String, Object> map=new HashMap<  String, Object>(6);
				tmpmap.put(auth.getRESRWID(),map); //放入缓存用于查找
				map.put("title", auth.getOBJNAME());
				map.put("icon", auth.getICON_SMALL_URL());
				map.put("spread", false);
				map.put("children",new ArrayList<Map<String, Object>>());
				map.put("href", auth.getRES_ACTION());
				map.put("resid",auth.getRESRWID());
				newList.add(map);
			}
		}
		return newList;
	}
	
	/**
	 * Writing the same object back goes through the session's setAttribute, so the session manager
	 * records a change and edits made in place to the UserVo are stored with the session.
	 */
	public void updateSessionUserVo() {
		Session session= Context.getInstance().securityService.getCurrentSession();
		Object  obj = session.getAttribute(SecurityConst.CURRENT_USER);
		session.setAttribute(SecurityConst.CURRENT_USER, obj);
	}

	public List<CoreUser> findOnlineUser(String orgid) {

		// Scans every active session in the session DAO; a blank orgid returns users of all
		// organisations, and sessions with no user are skipped.
		Collection<Session> sessions= ((DefaultWebSessionManager)sessionManager).getSessionDAO().getActiveSessions();
		List<CoreUser> returnList = new ArrayList<>();
		Map<String,CoreUser>tempMap = new HashMap<>(16);
		for (Session session : sessions){
			UserVo user = (UserVo)session.getAttribute(SecurityConst.CURRENT_USER);
			if(user==null)
				continue;
			if(StringUtils.isNotBlank(orgid)){
				if(!orgid.equals(user.getCurrentOrgId()))
					continue;
			}
			CoreUser coreUser = new CoreUser();
			coreUser.setRWID(user.getId());
			coreUser.setIP(user.getUserCursor().getIP());
			coreUser.setOBJNAME(user.getName());
			coreUser.setZUIHDLSJ(user.getUserCursor().getZUIHDLSJ());
			coreUser.setZHANGHM(user.getUserCursor().getZHANGHM());
			// The session id serves as both session id and token id in the result.
			coreUser.setSESSIONID(session.getId().toString());
			coreUser.setTOKENID(session.getId().toString());
			tempMap.put(coreUser.getRWID(),coreUser);
			returnList.add(coreUser);
		}
		return returnList;
	}

	public void killUserBySessionId(ArrayList<CoreUser> coreUsers) throws Exception {

		SessionDAO sessionDAO = ((DefaultWebSessionManager)sessionManager).getSessionDAO();
		for (CoreUser coreUser:coreUsers){
			String sessionId = coreUser.getSESSIONID();
			// Each id is read back from the session DAO, and only sessions holding a single UserVo
			// are deleted.
			Session session = sessionDAO.readSession(sessionId);
			Object obj = session.getAttribute(SecurityConst.CURRENT_USER);
			if(obj != null && obj instanceof UserVo){
				sessionDAO.delete(session);
			}
		}
	}

	public void killSessionByUserid(String userId) {
		Collection<Session> sessions= ((DefaultWebSessionManager)sessionManager).getSessionDAO().getActiveSessions();
		for (Session session : sessions){
			UserVo user = (UserVo)session.getAttribute(SecurityConst.CURRENT_USER);
			// Every session of the given user except the caller's own gets a timeout of zero, so
			// it expires at its next validation.
			Session currentSession= Context.getInstance().securityService.getCurrentSession();
			Boolean sameSession = currentSession.getId().equals(session.getId());
			if(!sameSession&&user!=null&&user.getId().equals(userId)){
				session.setTimeout(0);
			}
		}
	}

	public List<CoreRightRes> getsysAuth() {
		UserVo user = this.getCurrentUser();
		List<CoreRightRes> returnList = new ArrayList<>();
		List<CoreRightRes> list = user.getRightRes();
		for (CoreRightRes coreRightRes:list){
			// Keeps only granted rights of one fixed resource type, in their original order.
			if("DED487754B9241B5AA08124385D069C7".equals(coreRightRes.getRES_TYPE())
			&& "1".equals(coreRightRes.getAUTH_VALUE())){
				returnList.add(coreRightRes);
			}
		}
		return returnList;
	}
	
	public static String getResid() {
		return residThreadLocal.get();
	}
	public static void setResid(String resid) {
		residThreadLocal.set(resid);
	}

	public static void removeResidThreadLocal() {
		residThreadLocal.remove();
	}

	public void addFilter(String name,Filter filter){
		// Registers the filter with the chain manager the live Shiro filter uses; the casts need
		// the default resolver and manager types.
		PathMatchingFilterChainResolver filterChainResolver = (PathMatchingFilterChainResolver) abstractShiroFilter.getFilterChainResolver();
		DefaultFilterChainManager manager = (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();
		manager.addFilter(name,filter);
	}

	@SuppressWarnings("unchecked")
	public void addUrls(Map<String, String> filterChainDefinitionMap) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
		PathMatchingFilterChainResolver filterChainResolver = (PathMatchingFilterChainResolver) abstractShiroFilter.getFilterChainResolver();
		DefaultFilterChainManager manager = (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();

		// The existing chain definitions from the factory bean are registered again after the new
		// ones.
		Map<String, String> old = shiroFilterFactoryBean.getFilterChainDefinitionMap();

		// 清空老的权限控制：新的过滤链建在 newManager 中，建好后再换上，重建期间的请求仍按老的过滤链匹配
		DefaultFilterChainManager newManager = AbstractFilterChainDefinitionsService.newChainManager(manager);
		/**
		 * 反射修改shiro的快初始化用过的表达式 ，对象参数配置：重建期间过滤器读到的仍是老的表达式，新的先记入 newPaths
		 */
		Field  appliedPaths = null;
		// Each path-matching filter's appliedPaths map is replaced by a copy of itself whose put
		// goes to a separate map kept in newPaths. Creating chains makes each filter record its
		// path config through that put, so the new config piles up there while running requests
		// still read the old entries.
		Map<String, Filter> filters  =  manager.getFilters();
		Map<Filter, Map<String, Object>> newPaths = new HashMap<>();
		for(Filter filter:filters.values()){
			if(filter instanceof PathMatchingFilter){
				try {
					// The field is declared on PathMatchingFilter itself, so it is the same Field
					// for every filter.
					appliedPaths = PathMatchingFilter.class.getDeclaredField("appliedPaths");
				} catch (Exception e) {
					continue;
				}
				if(null==appliedPaths){
					continue;
				}
				appliedPaths.setAccessible(true);
				if (appliedPaths.getType().isAssignableFrom(Map.class)) {
					Map<String, Object> paths = new LinkedHashMap<String, Object>();
					newPaths.put(filter, paths);
					// The copy constructor fills the map without calling put, so the old entries
					// stay readable; only later puts are redirected.
					appliedPaths.set(filter, new LinkedHashMap<String, Object>((Map<String, Object>) appliedPaths.get(filter)) {
						@Override
						public Object put(String path, Object config) {
							return paths.put(path, config);
						}
					});
				}
				appliedPaths.setAccessible(false);
			}
		}
		// 把修改后的参数 再次注册到 newManager中
		if(filterChainDefinitionMap.size()>0) {
			// New definitions go in first; the resolver tries chain names in insertion order and
			// takes the first match, so a new pattern wins over an old one that also matches.
			for (Map.Entry<String, String> entry : filterChainDefinitionMap.entrySet()) {
				String url = entry.getKey();
				String chainDefinition = entry.getValue();
				newManager.createChain(url, chainDefinition);
			}
		}
		// A URL present in both maps reuses the chain already created for it, so the filters of
		// its old definition are appended after those of the new one.
		if(old.size()>0) {

			for (Map.Entry<String, String> entry : old.entrySet()) {
				String url = entry.getKey();
				String chainDefinition = entry.getValue();
				newManager.createChain(url, chainDefinition);
			}
		}
		manager.getFilterChains();
		// The catch-all chain is added last, so it only handles requests that no earlier pattern
		// matched.
		newManager.createDefaultChain("/**");
		// 换上：过滤器先同时认得新老表达式，换上新的过滤链后只留新的表达式
		appliedPaths.setAccessible(true);
		// For the swap each filter briefly knows both the old and the new path config, so a
		// request matched by either set of chains finds its config.
		for (Map.Entry<Filter, Map<String, Object>> entry : newPaths.entrySet()) {
			Map<String, Object> both = new LinkedHashMap<String, Object>((Map<String, Object>) appliedPaths.get(entry.getKey()));
			both.putAll(entry.getValue());
			appliedPaths.set(entry.getKey(), both);
		}
		// The new chains replace the old ones in the live manager in one assignment.
		manager.setFilterChains(newManager.getFilterChains());
		// After the swap only the new path config is kept, and later puts go straight into it.
		for (Map.Entry<Filter, Map<String, Object>> entry : newPaths.entrySet()) {
			appliedPaths.set(entry.getKey(), entry.getValue());
		}
		appliedPaths.setAccessible(false);
	}

}
