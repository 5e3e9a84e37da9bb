/*
 * Builds the Shiro security stack as Spring beans: a session manager whose store is Redis or a
 * local cache, depending on spring.cache.type; a set of realms; an authenticator that tries them;
 * the web security manager that combines these; and the URL filter chain. Because the class is a
 * @Configuration, calls between its @Bean methods return the container's single instance, so the
 * session DAO, cookie and realms passed around here are shared rather than rebuilt.
 * getShiroFilterFactoryBean is the end point: it pulls in the security manager, the static filter
 * map set by the constructor, and an ordered map of URL rules.
 */
package com.quavora.boot.configuration;

import com.google.common.collect.Maps;
import com.quavora.z1.core.cache.redis.JedisPoolManager;
import com.quavora.z1.core.cache.redis.RedisSessionDAO;
import com.quavora.z1.core.security.shiro.QuartzSessionValidationScheduler;
import com.quavora.z1.core.security.shiro.filter.ShiroSessionManager;
import com.quavora.z1.core.security.shiro.realm.DefautModular;
import com.quavora.z1.core.security.shiro.realm.DomainRealm;
import com.quavora.z1.core.security.shiro.realm.OpenIdRealm;
import com.quavora.z1.core.security.shiro.realm.OpenIdRealm2;
import com.quavora.z1.core.security.shiro.realm.SsoRealm;
import com.quavora.z1.core.security.shiro.realm.WebRealm;
import com.quavora.z1.core.security.shiro.realm.WeixRealm;
import com.quavora.z1.core.security.shiro.session.UuidSessionIdGenerator;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.authc.pam.FirstSuccessfulStrategy;
import org.apache.shiro.cache.ehcache.EhCacheManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.session.mgt.eis.EnterpriseCacheSessionDAO;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.session.mgt.eis.SessionIdGenerator;
import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(SecurityProperties.class)
public class ShiroSessionConfig {	
	
    /**
     * No default is given, so startup fails if spring.cache.type is not defined.
     */
    @Value("${spring.cache.type}")
    private String cacheType;
    
    /**
     * When the property is absent, this field holds the four-letter string "null", not a Java
     * null, and that string is handed to the Redis manager.
     */
    @Value("${spring.redis.password:null}")
	private String password;
	
	@Value("${spring.redis.host:127.0.0.1}")
	private String host;
	
	@Value("${spring.redis.port:6379}")
	private Integer port;
	
	@Value("${spring.redis.timeout:5000}")
	private Integer timeout;
	
	/**
	 * Its auth list supplies the first URL rules in the filter chain, ahead of every rule written
	 * in code.
	 */
	@Autowired
	private SecurityProperties securityProperties;
	
	/**
	 * Shiro生命周期处理器
	 * @return
	 */
	@Bean(name = "lifecycleBeanPostProcessor")
	public static LifecycleBeanPostProcessor getLifecycleBeanPostProcessor() {
		// Declared static so Spring can create this post-processor, which calls init and destroy
		// on Shiro lifecycle objects, without first instantiating this configuration class and its
		// injected fields.
		return new LifecycleBeanPostProcessor();
	}

	@Bean(name = "shirosessionmanager")
	SessionManager getShiroSessionManager() {
		ShiroSessionManager sm = new ShiroSessionManager();
		// The timeout is in milliseconds: 60 * 60 * 1000 = 3,600,000, which is one hour.
		sm.setGlobalSessionTimeout(60 * 60 *1000L);
		sm.setDeleteInvalidSessions(true);
		sm.setSessionValidationSchedulerEnabled(true);
		sm.setSessionIdCookieEnabled(true);
		sm.setSessionIdCookie(getSimpleCookie());
		// getSessionDAO() goes through the configuration proxy, so the manager gets the single
		// SessionDAO bean.
		sm.setSessionDAO(getSessionDAO());
		QuartzSessionValidationScheduler qs = new QuartzSessionValidationScheduler();
		// Validation runs every 5 * 1000 = 5,000 ms, which is every five seconds.
		qs.setSessionValidationInterval(5 * 1000L);
		// The scheduler and the manager are wired to each other, so the scheduler's periodic runs
		// validate this manager's sessions.
		qs.setSessionManager(sm);
		sm.setSessionValidationScheduler(qs);
		// Keeps the session id from being appended to URLs; it travels in the cookie set above.
		sm.setSessionIdUrlRewritingEnabled(false);
		return sm;
	}
	
	@Bean
	public JedisPoolManager redisManager(){
		JedisPoolManager redisManager =  new JedisPoolManager();
		redisManager.setPort(port);
		redisManager.setHost(host);
		// The Redis timeout property (default 5000) is passed as the manager's expire value.
		redisManager.setExpire(timeout);
		redisManager.setPassword(password);
		return redisManager;
	}
	
	@Bean
	public SessionDAO getSessionDAO() {
		// The comparison ignores case, so "redis" or "REDIS" selects the Redis-backed DAO; any
		// other value, such as "ehcache", falls back to the cache-based DAO.
		if (null!=cacheType && cacheType.equalsIgnoreCase("redis")) {
			return redisSessionDAO();
		} else {
			return getEnterpriseCacheSessionDAO();
		}
	}
	
	public RedisSessionDAO redisSessionDAO(){
		RedisSessionDAO redisSessionDAO  = new RedisSessionDAO();
		redisSessionDAO.setRedisManager(redisManager());
		return redisSessionDAO;
	}
	
	@Bean
	SimpleCookie getSimpleCookie() {
		// The name "sid" passed to the constructor is replaced three lines later, so the cookie is
		// sent as JSESSIONID.
		SimpleCookie sck = new SimpleCookie("sid");
		sck.setHttpOnly(true);
		// A max age of -1 makes this a browser-session cookie that is not persisted and is dropped
		// when the browser closes; HttpOnly keeps it away from page scripts.
		sck.setMaxAge(-1);
		sck.setName("JSESSIONID");
		return sck;
	}
	
	/**
	 * 自定义shiro realm
	 * 
	 * @return
	 */
	@Bean
	WebRealm getWebRealm() {
		WebRealm webRealm = new WebRealm();		
		// 3,600,000, the same value as the global session timeout above.
		webRealm.setTimeOut(60 * 60 *1000L);		
		webRealm.setAuthenticationTokenClass(ZlUserToken.class);
		return webRealm;
	}
	
	/**
	 * 自定义shiro realm
	 * 
	 * @return
	 */
	@Bean
	OpenIdRealm getOpenIdRealm() {
		OpenIdRealm realm = new OpenIdRealm();		
		realm.setTimeOut(60 * 60 *1000L);		
		realm.setAuthenticationTokenClass(ZlUserToken.class);
		return realm;
	}
	
	/**
	 *  基于微信公众号方式来自动登录那边跳转过来的自定义shiro realm
	 * 
	 * @return
	 */
	@Bean
	OpenIdRealm2 getOpenId2Realm() {
		OpenIdRealm2 realm = new OpenIdRealm2();		
		realm.setTimeOut(60 * 60 *1000L);		
		realm.setAuthenticationTokenClass(ZlUserToken.class);
		return realm;
	}
	
	/**
	 * 微信身份绑定自定义shiro realm
	 * 
	 * @return
	 */
	@Bean
	WeixRealm getWeixRealm() {
		WeixRealm realm = new WeixRealm();		
		realm.setTimeOut(60 * 60 *1000L);		
		realm.setAuthenticationTokenClass(ZlUserToken.class);
		return realm;
	}

	/**
	 * 自定义shiro realm
	 * 
	 * @return
	 */
	@Bean
	DomainRealm getDomainRealm() {
		DomainRealm realm = new DomainRealm();		
		// DomainRealm and SsoRealm get -1000 instead of the one-hour value that the other four
		// realms get.
		realm.setTimeOut(-1000L);		
		realm.setAuthenticationTokenClass(ZlUserToken.class);
		return realm;
	}
	
	/**
	 * 基于OAuth2的前台单点登录
	 * 
	 */	
	@Bean
	SsoRealm getSSORealm(){
		SsoRealm realm = new SsoRealm();		
		realm.setTimeOut(-1000L);
		realm.setAuthenticationTokenClass(ZlUserToken.class);
		return realm;
	}
	
	/**
	 * 自定义Realm 管理，主要针对多realm 认证
	 * 
	 * @return
	 */
	@Bean
	DefautModular getDefautModular() {
		DefautModular defautModular = new DefautModular();
		// All six realms are registered here under these keys, including OpenId2, which the
		// security manager's own realm list leaves out.
		Map<String, Object> definedRealms = new HashMap<>();
		definedRealms.put("WebRealm", getWebRealm());
		definedRealms.put("DomainRealm", getDomainRealm());
		definedRealms.put("SSORealm", getSSORealm());
		definedRealms.put("OpenId", getOpenIdRealm());
		definedRealms.put("WeixRealm", getWeixRealm());
		definedRealms.put("OpenId2", getOpenId2Realm());
		defautModular.setDefinedRealms(definedRealms);
		// With FirstSuccessfulStrategy, the authentication info from the first realm that succeeds
		// is used, and later realms' results are not merged in.
		defautModular.setAuthenticationStrategy(new FirstSuccessfulStrategy());
		return defautModular;
	}
	
	/**
	 * shiro安全管理器设置realm认证
	 * 
	 * @return
	 */
	@Bean("securityManager")
	DefaultWebSecurityManager getDefaultWebSecurityManager() {
		DefaultWebSecurityManager dm = new DefaultWebSecurityManager();
		// Installs the custom authenticator that holds the six-realm map, then the shared session
		// manager bean.
		dm.setAuthenticator(getDefautModular());
		dm.setSessionManager(getShiroSessionManager());
		// The realm collection set on the manager holds five realms, in this order.
		Collection<Realm> realms = new ArrayList<Realm>();
		realms.add(getDomainRealm());
		realms.add(getSSORealm());
		realms.add(getWebRealm());
		realms.add(getOpenIdRealm());
		realms.add(getWeixRealm());
		dm.setRealms(realms);
		// Binds the manager to the thread that builds this bean, so SecurityUtils on that thread
		// can find it; this call gives other threads no binding.
		ThreadContext.bind(dm);
		return dm;
	}

	/**
	 * Fallback session store: active sessions live in the cache named shiro-activeSessionCache,
	 * and new session ids come from the generator bean.
	 */
	EnterpriseCacheSessionDAO getEnterpriseCacheSessionDAO() {
		EnterpriseCacheSessionDAO ed = new EnterpriseCacheSessionDAO();
		ed.setActiveSessionsCacheName("shiro-activeSessionCache");
		ed.setSessionIdGenerator(getsessionIdGenerator());
		return ed;
	}
	
	@Bean
	SessionIdGenerator getsessionIdGenerator() {
		return new UuidSessionIdGenerator();
	}
	
	@Bean
	EhCacheManager getEhCacheManager() {
		EhCacheManager em = new EhCacheManager();
		// Loads the cache definitions from ehcache-shiro.xml on the classpath.
		em.setCacheManagerConfigFile("classpath:ehcache-shiro.xml");
		return em;
	}
	
	/**
	 * Static and mutable, so every instance of this class shares it; the constructor replaces it
	 * with the map from ShiroFilters, and getShiroFilterFactoryBean registers those filters by
	 * name.
	 */
	public static Map<String, Filter> filters = Maps.newHashMap();//其他的shiro过滤器
    /**
     * Whatever this static map holds when getShiroFilterFactoryBean runs is merged after the
     * SecurityProperties rules and before the rules written in code.
     */
    public static Map<String, String> otherChainDefinitionMap = Maps.newHashMap(); //其他的shiroFilterChainDefinition配置
	@Bean
	@Qualifier("apiFilters")
	Map<String, Filter> getFilters() {
		// Returns the static map itself, so the bean and the field are the same object.
		return filters;
	}
	
	@Bean
	@Qualifier("oauth2DefinitionMap")
	Map<String, String> getOtherChainDefinitionMap() {
		return otherChainDefinitionMap;
	}
	
	public ShiroSessionConfig() {
		// Runs when Spring creates the configuration instance, so the map is replaced before any
		// @Bean method here reads it.
		filters = ShiroFilters.getShiroFilters();
	}

	@Bean("shiroFilter")
	ShiroFilterFactoryBean getShiroFilterFactoryBean() {
		ShiroFilterFactoryBean shiroFilterFactoryBean = new ShiroFilterFactoryBean();
		shiroFilterFactoryBean.setSecurityManager(getDefaultWebSecurityManager());
		shiroFilterFactoryBean.setFilters(getFilters());
		// 登录页面
		shiroFilterFactoryBean.setLoginUrl("/");
		// 登录成功后跳转地址
		shiroFilterFactoryBean.setSuccessUrl("/index");
		/*配置路径过滤规则*/
		LinkedHashMap<String, String> filterChainDefinitionMap = new LinkedHashMap<>();
		// Shiro checks these patterns in insertion order and applies the first match, so rules
		// must go from specific to general; LinkedHashMap keeps that order. Putting an existing
		// key again overwrites its value but keeps its first position, so a URL from the auth list
		// keeps its early slot even when a later line gives it another filter.
		for (SecurityProperties.SecurityConfig sconfig : securityProperties.getAuthlist()) {
			filterChainDefinitionMap.put(sconfig.getUrl(), sconfig.getAuth());
		}
		filterChainDefinitionMap.putAll(getOtherChainDefinitionMap());
		filterChainDefinitionMap.put("/core/sse/**", "anon");
		// modelauthc and managerAuthc must be names found in the filters map set above, alongside
		// Shiro's built-in anon and authc.
		filterChainDefinitionMap.put("/manager/coremodelshow/", "modelauthc");
		filterChainDefinitionMap.put("/wechat/regeditandLoginByOpenId", "anon");
		filterChainDefinitionMap.put("/wechat/pay/**", "anon");
		filterChainDefinitionMap.put("/core/security/loginByOpenId", "anon");
		filterChainDefinitionMap.put("/core/security/loginByOpenId2", "anon");

		filterChainDefinitionMap.put("/filesres/sysopt/**", "anon");
		filterChainDefinitionMap.put("/core/common/getcode", "anon");
		filterChainDefinitionMap.put("/core/appsetQr", "anon");
		filterChainDefinitionMap.put("/core/appdownQr", "anon");
		//访问微信
		filterChainDefinitionMap.put("/wechat/*", "anon");
		//放开获取用户角色
		filterChainDefinitionMap.put("/manager/coreroleauth/queryRole", "anon");
		
		//版本信息 
		filterChainDefinitionMap.put("/manager/version/queryversion", "anon");
		
		//放开静态资源
		filterChainDefinitionMap.put("/static/**", "anon");
		filterChainDefinitionMap.put("/filesres/**", "anon");
		filterChainDefinitionMap.put("/workflow/**", "anon");
		
		filterChainDefinitionMap.put("/captcha.jpg", "anon");
		filterChainDefinitionMap.put("/manager/init/**", "anon");
		filterChainDefinitionMap.put("/manager/", "anon");
		filterChainDefinitionMap.put("/manager/index", "managerAuthc");
		
		//系统配置
		filterChainDefinitionMap.put("/manager/coresysopt/querybyid", "anon");		
		
		//model path
		filterChainDefinitionMap.put("/manager/coremodeldesign/", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/cleanAll", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/add", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/remove", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/modify", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/download", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/upload", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/copy", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/preview", "authc");
		filterChainDefinitionMap.put("/manager/coremodeldesign/queryJson", "anon");
		//针对带相对路径的放开
		filterChainDefinitionMap.put("/manager/coremodeldesign/*", "anon");
		//数据源管理须登录
		filterChainDefinitionMap.put("/manager/coredatasource/*", "authc");
		filterChainDefinitionMap.put("/manager/*", "anon");
		
		filterChainDefinitionMap.put("/manager/**", "authc");
		
		
		filterChainDefinitionMap.put("/", "anon");
		//登录发送验证码
		filterChainDefinitionMap.put("/core/sms/send/login/smscode", "anon");
		//登录发送验证码(不验证账号是否存在)
		filterChainDefinitionMap.put("/core/sms/send/login/smscodenouser", "anon");
		//通用发送
		filterChainDefinitionMap.put("/core/sms/sendsms", "anon");
		//忘记密码、注册页面
		filterChainDefinitionMap.put("/forget", "anon");
		filterChainDefinitionMap.put("/regedit", "anon");
		/**
		 * 发送注册 验证码
		 */
		filterChainDefinitionMap.put("/core/sms/send/regedit/smscode", "anon");
		/**
		 * 发送忘记密码 验证码
		 */
		filterChainDefinitionMap.put("/core/sms/send/forgetpwd/smscode", "anon");
		/**
		 * 
		 * 发送绑定验证码
		 */
		filterChainDefinitionMap.put("/wechat/send/bind/smscode", "anon");
		
		filterChainDefinitionMap.put("/core/sms/send/common/smscode", "anon");
		
		//匹配手机号码是否存在
		filterChainDefinitionMap.put("/core/sms/phone/hasexisted", "anon");
		//注册提交
		filterChainDefinitionMap.put("/core/security/regedit", "anon");
		//下载注册协议
		filterChainDefinitionMap.put("/core/security/license/*", "anon");
		//条形码请求
		filterChainDefinitionMap.put("/core/barcode/generateBarcode", "anon");
		/**
		 * 前台页面单点登录调用
		 */
		filterChainDefinitionMap.put("/web/ssologin/**", "anon");
		filterChainDefinitionMap.put("/web/ssologin/logout", "anon");
		filterChainDefinitionMap.put("/core/security/login", "anon");
		filterChainDefinitionMap.put("/logout", "anon");
		filterChainDefinitionMap.put("/admin/coreuser/forgetpsw", "anon");
		filterChainDefinitionMap.put("/admin/bddept/queryuse", "anon");
		filterChainDefinitionMap.put("/admin/bddept/query", "anon");
		filterChainDefinitionMap.put("/admin/coreorg/queryorgbyuser", "anon");
		filterChainDefinitionMap.put("/index", "authc");
		// The closing pair makes any single-segment path not matched above, such as /about,
		// anonymous, and requires authc for anything deeper, such as /api/data. /index stays
		// protected because its rule comes first.
		filterChainDefinitionMap.put("/*", "anon");
		filterChainDefinitionMap.put("/**", "authc");
		shiroFilterFactoryBean.setFilterChainDefinitionMap(filterChainDefinitionMap);
		return shiroFilterFactoryBean;
	}

	@Bean
    LifecycleBeanPostProcessor lifecycleBeanPostProcessor(){
        return new LifecycleBeanPostProcessor();
    }

	/**
	 * Replacing the properties affects only rule maps built afterwards by
	 * getShiroFilterFactoryBean.
	 */
	public SecurityProperties getSecurityProperties() {
		return securityProperties;
	}

	public void setSecurityProperties(SecurityProperties securityProperties) {
		this.securityProperties = securityProperties;
	}
	

}
