/*
 * Integration tests that drive the running application over HTTP and through its Spring beans to
 * check login, logout, sessions, role and org switching, rights lookups, URL filter rules and the
 * page template directives. Most tests build a request with form, send or json, parse the JSON
 * reply with body, and check its state, msg and obj fields. Helpers such as newUser and
 * orgAskingForImageCode insert rows under fresh random ids, so tests do not clash on shared
 * tables. Session contents are checked by reading the server's session store directly through the
 * Shiro session manager, keyed by the id taken from the JSESSIONID cookie. Several tests that
 * change shared config or filter rules put it back in a finally block.
 */
package com.quavora.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.aspect.AspectAuth;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.exception.NoLoginException;
import com.quavora.z1.core.security.exception.PermissionDeniedException;
import com.quavora.z1.core.security.permission.DataSourceResCode;
import com.quavora.z1.core.security.shiro.service.AbstractFilterChainDefinitionsService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.apache.shiro.session.mgt.eis.EnterpriseCacheSessionDAO;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Log in and out, sessions, rights and the front pages, over HTTP.
 */
class SecurityWebTest extends WebTestBase {

	/**
	 * Fixed row ids the tests expect to find in the database: the root org, an admin role and
	 * dept, and the resource behind the online-user menu.
	 */
	static final String ROOT_ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	static final String ADMIN_ROLE = "E555C6219EAD42A69C7DD216528B3F28";
	static final String ADMIN_DEPT = "0A1D5E7B3C2F4E6A9B8C7D6E5F4A3B21";
	static final String ONLINE_RES = "C8F434A2B4634499B92BF0DBE8E21A50";
	/**
	 * These key constants are K values of CORE_SYSOPT rows, looked up together with an org id.
	 */
	static final String CAPTCHA_KEY = "6F6BEDDD65A04FAB8255A1AEE5B345F7";
	static final String REGEDIT_KEY = "95B8961A59F8461FAB780FE4FDDD5EB8";
	/** 登录退出数据采集 */
	static final String COLLECT_KEY = "1FE75FB5DC5B40B6B6C2F378EA0A92DF";



	/**
	 * sessionDAO casts this bean to DefaultWebSessionManager, so it has to stay that type for the
	 * session-reading tests.
	 */
	@Autowired
	@Qualifier("shirosessionmanager")
	org.apache.shiro.session.mgt.SessionManager sessionManager;

	@Autowired
	org.apache.shiro.mgt.SecurityManager securityManager;

	/**
	 * Called directly in dataSourceRightsWithoutResourceId with a mocked join point instead of
	 * through a proxied call.
	 */
	@Autowired
	AspectAuth aspectAuth;

	/**
	 * Its configCache is cleared after CORE_SYSOPT is edited, so the server reads the new value.
	 */
	@Autowired
	CacheManager cacheManager;

	/**
	 * Port of the embedded server; loginWithoutUserAgent opens a raw socket to it.
	 */
	@LocalServerPort
	int port;


	<T> T one(Class<T> type, String sql, Object... args) {
		// Reads a single column value in a transaction of its own; the tests use it to check what
		// the server wrote.
		return new TransactionTemplate(txManager).execute(s -> jdbc.queryForObject(sql, type, args));
	}

	static String uid() {
		// A random UUID with the dashes removed, upper-cased to 32 hex characters in the same
		// shape as the fixed ids, so each call gives a fresh row id.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** A user of the root org with the role "所有人", an openid and a phone; returns its account. */
	String newUser(String openid) {
		String id = uid();
		// The account is u followed by the first 12 id characters in lower case: id
		// A1B2C3D4E5F6... gives ua1b2c3d4e5f6.
		String account = "u" + id.substring(0, 12).toLowerCase();
		// Tests later log in to these accounts with password 123456 against this stored md5 value.
		// The phone is 139 plus the first 8 id characters with every non-digit turned into 7:
		// A1B2C3D4 gives 71727374, so the phone is 13971727374.
		sql("INSERT INTO CORE_USER (RWID,OBJCODE,OBJNAME,ZHANGHM,PSW,MIMJMLX,ORGID,ISPASSED,ISUSED,SYS_STATUS,ERRORNUM,OPENID,SHOUJH)"
				+ " VALUES (?,?,?,?,'E10ADC3949BA59ABBE56E057F20F883E','md5',?,1,1,0,0,?,?)",
				id, account, "测试" + account, account, ROOT_ORG, openid, "139" + id.substring(0, 8).replaceAll("[^0-9]", "7"));
		// Gives the user a single dept and role row in the root org; tests that need another role
		// update this row afterwards.
		sql("INSERT INTO CORE_USERDEPT (RWID,USERID,DEPTID,ROLEID,ORGID) VALUES (?,?,?,'5E383DEF8BDF452CA17CB4FD31F659A9',?)",
				uid(), id, ADMIN_DEPT, ROOT_ORG);
		return account;
	}


	/**
	 * Names and values alternate in kv, so form(c, p, "a", "1", "b", "2") posts a=1&b=2;
	 * LinkedMultiValueMap keeps that order and adds repeated names as extra values.
	 */
	ResponseEntity<String> form(String cookie, String path, String... kv) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			form.add(kv[i], kv[i + 1]);
		}
		return send(cookie, HttpMethod.POST, path, form, MediaType.APPLICATION_FORM_URLENCODED);
	}

	/**
	 * The tests then read the state, msg and obj fields of this object.
	 */
	static JSONObject body(ResponseEntity<String> res) {
		return JSON.parseObject(res.getBody());
	}

	/**
	 * Keeps only the name=value part of the first JSESSIONID Set-Cookie header: JSESSIONID=ab12;
	 * Path=/; HttpOnly becomes JSESSIONID=ab12. It returns null when no such header came back,
	 * which is how a test sees that the server reused an existing session.
	 */
	static String sessionCookie(ResponseEntity<String> res) {
		List<String> cookies = res.getHeaders().get(HttpHeaders.SET_COOKIE);
		return cookies == null ? null : cookies.stream().filter(c -> c.startsWith("JSESSIONID="))
				.map(c -> c.substring(0, c.indexOf(';'))).findFirst().orElse(null);
	}

	/**
	 * Lets tests read session attributes straight from the store instead of over HTTP.
	 */
	SessionDAO sessionDAO() {
		return ((DefaultWebSessionManager) sessionManager).getSessionDAO();
	}

	/** Fetches GET /captcha.jpg in the cookie's session and returns the code that the image put into it. */
	String imageCode(String cookie, String vcodekey) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		// The cookie makes the server create the code inside this same session, which a later
		// login or registration then checks.
		headers.add(HttpHeaders.COOKIE, cookie);
		ResponseEntity<byte[]> image = rest.exchange("/captcha.jpg?vcodekey=" + vcodekey, HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
		// The reply must be a PNG that ImageIO can decode, not just any bytes.
		assertEquals(MediaType.IMAGE_PNG, image.getHeaders().getContentType());
		assertNotNull(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image.getBody())));
		// The session id is the cookie value after JSESSIONID=, and the code is read from the
		// attribute validCode_ plus the key instead of from the image.
		return (String) sessionDAO().readSession(cookie.substring("JSESSIONID=".length())).getAttribute("validCode_" + vcodekey);
	}

	/** An org of its own whose config asks for the image code at login and registration. */
	String orgAskingForImageCode() {
		// A fresh org id with two CORE_SYSOPT rows, the captcha key set to simple and the
		// registration key set to vcode. No BD_ORG row is inserted, so only config is keyed on
		// this id.
		String org = uid();
		sql("INSERT INTO CORE_SYSOPT (RWID,K,V,ORGID,OBJNAME) VALUES (?,?,'simple',?,'登录验证码')", uid(), CAPTCHA_KEY, org);
		sql("INSERT INTO CORE_SYSOPT (RWID,K,V,ORGID,OBJNAME) VALUES (?,?,'vcode',?,'注册校验')", uid(), REGEDIT_KEY, org);
		return org;
	}

	@Test
	void loginPageCarriesCodeKeyAndPublicKey() {
		// A GET without a session must carry a vcodekey hidden field of 32 hex digits and the
		// fixed public key string.
		ResponseEntity<String> page = send(null, HttpMethod.GET, "/", null, null);
		assertEquals(HttpStatus.OK, page.getStatusCode());
		assertTrue(page.getBody().matches("(?s).*name=\"vcodekey\" value=\"[0-9A-Fa-f]{32}\".*"), page.getBody());
		assertTrue(page.getBody().contains("041f30b63160e620dc65d43c0d3dd5b61b0d618d"));

		// /000 selects the root org by its code, puts its id in the page and sets an orgid cookie.
		ResponseEntity<String> org = send(null, HttpMethod.GET, "/000", null, null);
		assertEquals(HttpStatus.OK, org.getStatusCode());
		assertTrue(org.getBody().contains("value=\"" + ROOT_ORG + "\""));
		assertTrue(org.getHeaders().get(HttpHeaders.SET_COOKIE).stream().anyMatch(c -> c.startsWith("orgid=" + ROOT_ORG)));

		// 9 plus a random id matches no org code, so the page shows its wrong-org message.
		ResponseEntity<String> wrong = send(null, HttpMethod.GET, "/9" + uid(), null, null);
		assertTrue(wrong.getBody().contains("错误的机构代码"), wrong.getBody());
	}

	@Test
	void passwordLoginAndItsRefusals() {
		assertNotNull(cookie);
		// Login by ORGID with the built-in user account must succeed, and obj carries that user's
		// display name.
		JSONObject user = body(form(null, "/core/security/login", "ORGID", ROOT_ORG, "ZHANGHM", "user", "PSW", "123456"));
		assertEquals("OK", user.getString("state"), user.toJSONString());
		assertEquals("普通用户", user.getJSONObject("obj").getString("name"));

		// Each refusal goes by orgCode and has its own msg: a wrong password, an empty password,
		// and an unknown org code.
		String account = newUser(null);
		JSONObject wrong = body(form(null, "/core/security/login", "orgCode", "000", "ZHANGHM", account, "PSW", "bad"));
		assertEquals("ERROR", wrong.getString("state"));
		assertTrue(wrong.getString("msg").startsWith("用户名或密码错误"), wrong.getString("msg"));
		assertEquals("用户或密码不能为空", body(form(null, "/core/security/login", "orgCode", "000", "ZHANGHM", account, "PSW", "")).getString("msg"));
		assertEquals("错误机构编号", body(form(null, "/core/security/login", "orgCode", "9" + uid(), "ZHANGHM", "admin", "PSW", "123456")).getString("msg"));
	}

	@Test
	void imageCodeCheckedWhenTheOrgAsksForIt() throws Exception {
		String org = orgAskingForImageCode();
		// Without a session and without a code, the captcha org refuses even the right password.
		// The session cookie of this reply is reused below, so the code is generated in the
		// session that logs in.
		ResponseEntity<String> refused = form(null, "/core/security/login", "ORGID", org, "ZHANGHM", "admin", "PSW", "123456", "vcodekey", "k1");
		assertEquals("错误的验证码", body(refused).getString("msg"));
		// a manager login asks for it even where the config says "none"
		assertEquals("错误的验证码", body(form(null, "/core/security/login", "orgCode", "000", "ZHANGHM", "admin", "PSW", "123456",
				"loginUrl", "/manager/")).getString("msg"));

		String anon = sessionCookie(refused);
		String code = imageCode(anon, "k1");
		// The generated code is four digits.
		assertTrue(code.matches("[0-9]{4}"), code);
		// Sends a code that surely differs from the real one: 1111 when the code is 0000, and 0000
		// otherwise.
		assertEquals("错误的验证码", body(form(anon, "/core/security/login", "orgCode", "000", "ZHANGHM", "admin", "PSW", "123456",
				"loginUrl", "/manager/", "vcodekey", "k1", "validCode", code.equals("0000") ? "1111" : "0000")).getString("msg"));
		// A newly fetched code, sent in the same session with the same key, lets the manager login
		// through.
		JSONObject passed = body(form(anon, "/core/security/login", "orgCode", "000", "ZHANGHM", "admin", "PSW", "123456",
				"loginUrl", "/manager/", "vcodekey", "k1", "validCode", imageCode(anon, "k1")));
		assertEquals("OK", passed.getString("state"), passed.toJSONString());
	}

	@Test
	void logoutEndsTheSession() {
		// Each logout uses its own session, so the shared cookie stays logged in for the other
		// tests.
		String own = login("000", "admin", "123456");
		assertEquals("OK", body(send(own, HttpMethod.GET, "/dircetlogout", null, null)).getString("state"));
		// After a logout, a protected call gets a redirect (FOUND) instead of JSON.
		assertEquals(HttpStatus.FOUND, form(own, "/core/security/querymenuauth").getStatusCode());

		String other = login("000", "admin", "123456");
		// /logout answers with a redirect to / rather than JSON.
		ResponseEntity<String> out = send(other, HttpMethod.GET, "/logout", null, null);
		assertEquals(HttpStatus.FOUND, out.getStatusCode());
		assertTrue(out.getHeaders().getLocation().getPath().equals("/"), out.getHeaders().getLocation().toString());
		assertEquals(HttpStatus.FOUND, form(other, "/core/security/querymenuauth").getStatusCode());
	}

	@Test
	void switchRoleAndOrg() {
		// The shared session holds ADMIN_ROLE in ADMIN_DEPT; a random role id is refused with the
		// no-such-role message.
		assertEquals("OK", body(form(cookie, "/switchRole", "roleid", ADMIN_ROLE, "deptid", ADMIN_DEPT)).getString("state"));
		assertEquals("用户不具有该角色", body(form(cookie, "/switchRole", "roleid", uid(), "deptid", "")).getString("msg"));

		String openid = "o" + uid();
		// A fresh root-org user may switch to the root org, but switching to a random org id
		// answers ERROR.
		String account = newUser(openid);
		String own = login("000", account, "123456");
		JSONObject switched = body(form(own, "/switchOrg", "orgid", ROOT_ORG));
		assertEquals("OK", switched.getString("state"), switched.toJSONString());
		assertEquals("ERROR", body(form(own, "/switchOrg", "orgid", uid())).getString("state"));
	}

	@Test
	void menuAndRightsQueries() {
		// Walks the menu queries with the shared session: the menu list contains the online-user
		// entry, menu code 0205 resolves to the online-user page url, and ONLINE_RES resolves to
		// its name.
		JSONObject menu = body(form(cookie, "/core/security/querymenuauth"));
		assertTrue(menu.getJSONArray("obj").toJSONString().contains("在线用户"), menu.toJSONString());
		JSONObject url = body(form(cookie, "/core/security/querymenuurl", "menuCode", "0205"));
		assertEquals("/core/security/coreonlineuser/", url.getJSONObject("obj").getString("url"), url.toJSONString());
		JSONObject byId = body(form(cookie, "/core/security/querymenuurlById", "menuId", ONLINE_RES));
		assertEquals("在线用户", byId.getJSONObject("obj").getString("name"), byId.toJSONString());
		assertEquals("OK", body(form(cookie, "/core/security/queryphoneauth")).getString("state"));
		assertEquals("OK", body(form(cookie, "/core/security/queryphonemenuauth")).getString("state"));
		// queryindex returns the index path as obj, and that page refers to querymenuauth.
		assertEquals("/index", body(form(cookie, "/core/queryindex", "orgid", ROOT_ORG)).getString("obj"));

		ResponseEntity<String> index = send(cookie, HttpMethod.GET, "/index", null, null);
		assertEquals(HttpStatus.OK, index.getStatusCode());
		assertTrue(index.getBody().contains("querymenuauth"));

		// The plain user account lacks menu 0205, and the message names that code.
		String user = login("000", "user", "123456");
		assertEquals("本用户无权限操作[0205]的菜单功能", body(form(user, "/core/security/querymenuurl", "menuCode", "0205")).getString("msg"));
	}

	@Test
	void onlineUsersAndKill() {
		// A second admin login has its own session, and its id must show up in the online list
		// fetched by the shared session.
		String other = login("000", "admin", "123456");
		String otherId = other.substring("JSESSIONID=".length());
		JSONObject online = body(form(cookie, "/core/security/queryOnlineUser", "ORGID", ROOT_ORG));
		assertTrue(online.getJSONArray("obj").toJSONString().contains(otherId), online.toJSONString());
		ResponseEntity<String> page = send(cookie, HttpMethod.GET, "/core/security/coreonlineuser/", null, null);
		assertTrue(page.getBody().contains("queryOnlineUser"), page.getBody());

		// kill takes a DELETE whose JSON body is an array of objects with a SESSIONID field. After
		// it, the killed session is redirected on a protected call.
		JSONObject killed = body(send(cookie, HttpMethod.DELETE, "/core/security/kill",
				JSON.toJSONString(Collections.singletonList(Collections.singletonMap("SESSIONID", otherId))), MediaType.APPLICATION_JSON));
		assertEquals("OK", killed.getString("state"), killed.toJSONString());
		assertEquals(HttpStatus.FOUND, form(other, "/core/security/querymenuauth").getStatusCode());
	}

	@Test
	void resourceCodeRights() {
		// The same url answers ERROR with an insufficient-rights message for the plain user and OK
		// for the shared session.
		String user = login("000", "user", "123456");
		JSONObject refused = body(form(user, "/core/security/queryOnlineUser"));
		assertEquals("ERROR", refused.getString("state"));
		assertTrue(refused.getString("msg").contains("权限不足"), refused.toJSONString());
		assertEquals("OK", body(form(cookie, "/core/security/queryOnlineUser")).getString("state"));

		// With no session, the call is redirected to / instead of answered in JSON; a manager url
		// behaves the same way.
		ResponseEntity<String> anonymous = form(null, "/core/security/queryOnlineUser");
		assertEquals(HttpStatus.FOUND, anonymous.getStatusCode());
		assertEquals("/", anonymous.getHeaders().getLocation().getPath());
		assertEquals(HttpStatus.FOUND, form(null, "/manager/coredatasource/query").getStatusCode());
	}

	@DataSourceResCode
	void dataSourceMethod() {
	}

	/** A @DataSourceResCode call that names no resource is refused: to a guest as not logged in, to the admin as no right. */
	@Test
	void dataSourceRightsWithoutResourceId() throws Throwable {
		// The join point is mocked so the aspect sees dataSourceMethod on this test instance with
		// an empty argument array.
		ProceedingJoinPoint call = Mockito.mock(ProceedingJoinPoint.class);
		MethodSignature signature = Mockito.mock(MethodSignature.class);
		Mockito.when(call.getSignature()).thenReturn(signature);
		Mockito.when(signature.getMethod()).thenReturn(getClass().getDeclaredMethod("dataSourceMethod"));
		Mockito.when(call.getArgs()).thenReturn(new Object[0]);
		Mockito.when(call.getTarget()).thenReturn(this);
		// The aspect runs outside any HTTP request here, so a mock request is bound to the thread.
		// The finally block unbinds it so later tests on this thread see none.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
		try {
			// A subject built with no session acts as a guest and must get NoLoginException.
			new Subject.Builder(securityManager).buildSubject().execute(() ->
					assertThrows(NoLoginException.class, () -> aspectAuth.requestAround(call)));
			// Rebuilt from the shared cookie's session id, the subject acts as that logged-in user
			// and must get PermissionDeniedException instead.
			new Subject.Builder(securityManager).sessionId(cookie.substring("JSESSIONID=".length())).buildSubject().execute(() ->
					assertThrows(PermissionDeniedException.class, () -> aspectAuth.requestAround(call)));
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
		// In neither case may the aspect call through to the method.
		Mockito.verify(call, Mockito.never()).proceed();
	}

	/** A login without a User-Agent header (a script) while the org collects login data. */
	@Test
	void loginWithoutUserAgent() throws Exception {
		// Turns on login data collection for the root org and clears configCache so the server
		// reads the new value. The finally block sets the value back to 0 and clears the cache
		// again.
		sql("UPDATE CORE_SYSOPT SET V = '1' WHERE K = ? AND ORGID = ?", COLLECT_KEY, ROOT_ORG);
		cacheManager.getCache("configCache").clear();
		// A raw socket sends a request with no User-Agent header at all, which the HTTP client
		// classes would add. Connection: close makes the server end the stream, so readAllBytes
		// returns.
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
			String form = "orgCode=000&ZHANGHM=admin&PSW=123456";
			// Content-Length is form.length(), which equals the byte count because the form is
			// plain ASCII.
			socket.getOutputStream().write(("POST /core/security/login HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length() + "\r\n\r\n" + form).getBytes());
			String answer = new String(socket.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			assertTrue(answer.contains("\"state\":\"OK\""), answer);
		} finally {
			sql("UPDATE CORE_SYSOPT SET V = '0' WHERE K = ? AND ORGID = ?", COLLECT_KEY, ROOT_ORG);
			cacheManager.getCache("configCache").clear();
		}
	}

	@Test
	void sessionsLiveInTheEhcacheSessionStore() {
		// With the default cache type, the store is the Ehcache-backed EnterpriseCacheSessionDAO,
		// and the shared session holds a currentUser.
		assertTrue(sessionDAO() instanceof EnterpriseCacheSessionDAO);
		Session session = sessionDAO().readSession(cookie.substring("JSESSIONID=".length()));
		assertNotNull(session.getAttribute("currentUser"));
	}

	/** The program started with spring.cache.type=redis keeps its sessions in Redis (RedisSessionDAO, JedisPoolManager). */
	@Test
	void sessionsLiveInRedisWithCacheTypeRedis() throws Exception {
		// This local port shadows the field. It is a free port found by binding port 0 and closing
		// the socket before the child starts.
		int port;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		java.io.File log = new java.io.File("target/redis-session-app.log");
		// Starts a second copy of the application in a child JVM with the same java binary and
		// classpath, a port of its own and spring.cache.type=redis. Its output goes to a log file
		// named in the failure message.
		Process app = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
				"com.quavora.MainApplication", "--server.port=" + port, "--spring.cache.type=redis")
				.redirectErrorStream(true).redirectOutput(log).start();
		try {
			// This client does not follow redirects and treats no status as an error, so a 302
			// comes back as a normal response.
			org.springframework.web.client.RestTemplate client = new org.springframework.boot.web.client.RestTemplateBuilder()
					.requestFactory(() -> new org.springframework.http.client.SimpleClientHttpRequestFactory() {
						@Override
						protected void prepareConnection(java.net.HttpURLConnection connection, String httpMethod) throws java.io.IOException {
							super.prepareConnection(connection, httpMethod);
							connection.setInstanceFollowRedirects(false);
						}
					}).errorHandler(new org.springframework.web.client.DefaultResponseErrorHandler() {
						@Override
						public boolean hasError(org.springframework.http.client.ClientHttpResponse response) {
							return false;
						}
					}).build();
			String url = "http://127.0.0.1:" + port + "/index";
			ResponseEntity<String> res = null;
			// Polls every 2 seconds for up to 300 seconds while the child is alive; a
			// ResourceAccessException means the server is not listening yet.
			for (long end = System.currentTimeMillis() + 300_000; res == null && System.currentTimeMillis() < end && app.isAlive(); ) {
				try {
					res = client.getForEntity(url, String.class);
				} catch (org.springframework.web.client.ResourceAccessException notYet) {
					Thread.sleep(2000);
				}
			}
			assertNotNull(res, "the program did not start with spring.cache.type=redis, see " + log);
			// /index without a session is redirected, and the reply sets a new session cookie.
			assertEquals(HttpStatus.FOUND, res.getStatusCode());
			String sid = sessionCookie(res).substring("JSESSIONID=".length());
			try (redis.clients.jedis.Jedis jedis = new redis.clients.jedis.Jedis("127.0.0.1", 6379)) {
				assertTrue(jedis.exists("shiro_redis_session:" + sid), sid);
			}
			HttpHeaders headers = new HttpHeaders();
			headers.add(HttpHeaders.COOKIE, "JSESSIONID=" + sid);
			// Sending that cookie back must not set a new session cookie, which shows the session
			// was found again.
			ResponseEntity<String> again = client.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), String.class);
			assertNull(sessionCookie(again), "the session is read back from Redis");
		} finally {
			// Stops the child; if it has not exited within 60 seconds it is killed.
			app.destroy();
			if (!app.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) {
				app.destroyForcibly();
			}
		}
	}

	@Test
	void selfRegistration() throws Exception {
		// r plus 12 lowercase id characters gives an account name no other test uses.
		String account = "r" + uid().substring(0, 12).toLowerCase();
		Map<String, Object> reg = new java.util.HashMap<>();
		reg.put("ZHANGHM", account);
		reg.put("OBJNAME", "注册" + account);
		reg.put("PSW", "654321");
		reg.put("ORGID", ROOT_ORG);
		reg.put("ISPASSED", 1);// 审核状态不由注册人填写
		JSONObject done = body(send(null, HttpMethod.PUT, "/core/security/regedit", JSON.toJSONString(reg), MediaType.APPLICATION_JSON));
		assertEquals("OK", done.getString("state"), done.toJSONString());
		// The row must hold 0 even though the request sent 1.
		assertEquals(0, one(Integer.class, "SELECT ISPASSED FROM CORE_USER WHERE ZHANGHM=?", account));

		// where the org asks for the image code, registration without it is refused
		String org = orgAskingForImageCode();
		// A failed login against the captcha org only serves to obtain a session cookie to
		// register in.
		String anon = sessionCookie(form(null, "/core/security/login", "ORGID", org, "ZHANGHM", "x", "PSW", "x"));
		// A new account name, so this registration does not clash with the one just made.
		reg.put("ZHANGHM", account + "b");
		reg.put("ORGID", org);
		reg.put("vcodekey", "k2");
		assertEquals("错误的图形验证码", body(send(anon, HttpMethod.PUT, "/core/security/regedit", JSON.toJSONString(reg),
				MediaType.APPLICATION_JSON)).getString("msg"));
		// The code is fetched under the same key k2 and in the same session as the registration
		// that follows.
		reg.put("validCode", imageCode(anon, "k2"));
		assertEquals("OK", body(send(anon, HttpMethod.PUT, "/core/security/regedit", JSON.toJSONString(reg), MediaType.APPLICATION_JSON))
				.getString("state"));
	}

	@Test
	void frontPagesAndPasswordChange() {
		// The forget and regedit pages open without a session and carry a vcodekey field.
		for (String page : new String[] {"/forget", "/regedit"}) {
			ResponseEntity<String> res = send(null, HttpMethod.GET, page + "?orgid=" + ROOT_ORG, null, null);
			assertEquals(HttpStatus.OK, res.getStatusCode(), page);
			assertTrue(res.getBody().contains("name=\"vcodekey\" value=\""), page);
		}
		// Each of these pages must render for the shared session with an <h2> heading in its body.
		for (String page : new String[] {"/about", "/info", "/password", "/firstChangePwd", "/core/updateinfo", "/message", "/messagemx?msg=hi"}) {
			ResponseEntity<String> res = send(cookie, HttpMethod.GET, page, null, null);
			assertEquals(HttpStatus.OK, res.getStatusCode(), page);
			assertTrue(res.getBody().contains("<h2>"), page + ": " + res.getBody());
		}

		// A fresh account changes its own name and password, so the shared admin password is never
		// touched.
		String account = newUser(null);
		String own = login("000", account, "123456");
		JSONObject me = body(form(own, "/admin/coreuser/querycuruserinfo"));
		// RWID for the password change comes from the account's own info query.
		String id = me.getJSONObject("obj").getString("id");
		assertEquals("OK", json(own, HttpMethod.POST, "/admin/coreuser/modifyCurrUserinfo", Collections.singletonMap("OBJNAME", "改名")).getString("state"));
		Map<String, String> psw = new java.util.HashMap<>();
		psw.put("RWID", id);
		psw.put("PSW", "abc123");
		assertEquals("OK", json(own, HttpMethod.POST, "/admin/coreuser/modifypassword", psw).getString("state"));
		// login returns null when it fails, so the old password must now fail and the new one must
		// work.
		assertNull(login("000", account, "123456"));
		assertNotNull(login("000", account, "abc123"));
		assertEquals("改名", one(String.class, "SELECT OBJNAME FROM CORE_USER WHERE RWID=?", id));
	}

	/**
	 * Sends the object serialized by fastjson as a JSON body and parses the JSON reply.
	 */
	JSONObject json(String cookie, HttpMethod method, String path, Object body) {
		return body(send(cookie, method, path, JSON.toJSONString(body), MediaType.APPLICATION_JSON));
	}

	@Test
	void loginByOpenId() {
		String openid = "o" + uid();
		newUser(openid);
		// Both openid login routes succeed for the openid stored by newUser, while an unknown
		// openid answers ERROR.
		JSONObject one = body(form(null, "/core/security/loginByOpenId", "openid", openid));
		assertEquals("OK", one.getString("state"), one.toJSONString());
		assertEquals("OK", body(form(null, "/core/security/loginByOpenId2", "openid", openid, "orgid", ROOT_ORG)).getString("state"));
		// This route is called in the shared session, with wx1: put in front of the openid.
		JSONObject weix = body(form(cookie, "/core/security/loginbyweixopenid", "openid", "wx1:" + openid));
		assertEquals("OK", weix.getString("state"), weix.toJSONString());
		assertEquals("ERROR", body(form(null, "/core/security/loginByOpenId", "openid", "o" + uid())).getString("state"));
	}

	// ---- Role switch, rights cache, url rules and the page directives ----

	@Autowired
	com.quavora.z1.core.security.SecurityServiceImpl securityService;

	/**
	 * Its findUserAuth is called directly by the rights helper.
	 */
	@Autowired
	com.quavora.admin.service.CoreRoleAuthService roleAuthService;

	@Autowired
	com.quavora.z1.core.security.service.CoreOrgService orgService;

	/**
	 * Its filter chain map is read and replaced by the url rule tests.
	 */
	@Autowired
	org.apache.shiro.spring.web.ShiroFilterFactoryBean shiroFilterFactoryBean;

	/**
	 * Used to autowire the anonymous rule services built in rules.
	 */
	@Autowired
	org.springframework.context.ApplicationContext context;

	/**
	 * Its configuration is the one render uses, so the kdy directives are available there.
	 */
	@Autowired
	org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer freeMarker;

	@Test
	void switchRoleWithoutDeptTakesTheDeptOfTheRole() {
		// An empty deptid must not be an error: the session's current user then holds ADMIN_DEPT
		// as its dept.
		assertEquals("OK", body(form(cookie, "/switchRole", "roleid", ADMIN_ROLE, "deptid", "")).getString("state"));
		UserVo user = (UserVo) sessionDAO().readSession(cookie.substring("JSESSIONID=".length())).getAttribute("currentUser");
		assertEquals(ADMIN_DEPT, user.getCurrentDeptId());
	}

	@Test
	void clonedUserHasRightsOfItsOwn() {
		// Replacing the rights list of a clone must leave the original's lookup working, so the
		// clone must not write through to the original's list.
		CoreRightRes right = new CoreRightRes();
		right.setRESRWID(ONLINE_RES);
		right.setAUTH_VALUE("1");
		UserVo user = new UserVo();
		user.setRightRes(Collections.singletonList(right));
		((UserVo) user.clone()).setRightRes(Collections.emptyList());
		assertNotNull(user.getExistRightRes(ONLINE_RES));
	}

	/** The first login of a user whose role has no role-wide record yet brings the rights given to the user. */
	@Test
	void firstLoginWithANewRoleBringsTheUsersRights() {
		// A new role in the root org with no role-wide right rows; the user's row is moved to this
		// role.
		String role = uid();
		sql("INSERT INTO CORE_ROLE (RWID,OBJNAME,OBJCODE,VISIBILITY,ROLELEV,ORGID,DATARIGHTLEV) VALUES (?,?,'97',1,1,?,1)", role, "角色" + role, ROOT_ORG);
		String account = newUser(null);
		sql("UPDATE CORE_USERDEPT SET ROLEID=? WHERE USERID=(SELECT RWID FROM CORE_USER WHERE ZHANGHM=?)", role, account);
		// Gives the online-user resource with AUTH_TYPE 4 to the user's own dept row, copying that
		// row's RWID into ROLE_DEP_ID.
		sql("INSERT INTO CORE_RIGHT_RES (RWID,RES_ID,AUTH_VALUE,ROLE_DEP_ID,AUTH_TYPE) SELECT ?,?,'1',RWID,4 FROM CORE_USERDEPT"
				+ " WHERE USERID=(SELECT RWID FROM CORE_USER WHERE ZHANGHM=?)", uid(), ONLINE_RES, account);
		// Right after the first login, this right must already let the user resolve the menu by
		// id.
		JSONObject menu = body(form(login("000", account, "123456"), "/core/security/querymenuurlById", "menuId", ONLINE_RES));
		assertEquals("OK", menu.getString("state"), menu.toJSONString());
		assertEquals("在线用户", menu.getJSONObject("obj").getString("name"));
	}

	/**
	 * Queries the rights of a role and dept in the root org and fails the test unless the RetVo
	 * state is OK.
	 */
	List<CoreRightRes> rights(String role, String dept) {
		CoreRightRes query = new CoreRightRes();
		query.setORGID(ROOT_ORG);
		query.setROLEID(role);
		query.setDEPTID(dept);
		RetVo result = roleAuthService.findUserAuth(query);
		assertEquals(RetVo.retstate.OK, result.getState(), result.getMsg());
		// obj is cast to a list of CoreRightRes without a check, as the service returns it.
		return (List<CoreRightRes>) result.getObj();
	}

	@Test
	void rightsOfARoleDependOnTheDept() {
		// The right hangs on one role-dept row with AUTH_TYPE 3. A query with a random dept finds
		// 0 rights, and one with that row's dept finds 1.
		String role = uid(), dept = uid(), roleDept = uid();
		sql("INSERT INTO CORE_USERDEPT (RWID,DEPTID,ROLEID,ORGID) VALUES (?,?,?,?)", roleDept, dept, role, ROOT_ORG);
		sql("INSERT INTO CORE_RIGHT_RES (RWID,RES_ID,AUTH_VALUE,ROLE_DEP_ID,AUTH_TYPE) VALUES (?,?,'1',?,3)", uid(), ONLINE_RES, roleDept);
		assertEquals(0, rights(role, uid()).size());
		assertEquals(1, rights(role, dept).size());
	}

	@Test
	void rightsQueryReportsAFailedLookup() {
		String role = uid();
		// Two CORE_USERDEPT rows for the same role and org, both without a dept. The query below
		// names no dept, and findUserAuth must report ERROR in its RetVo rather than throw.
		sql("INSERT INTO CORE_USERDEPT (RWID,ROLEID,ORGID) VALUES (?,?,?),(?,?,?)", uid(), role, ROOT_ORG, uid(), role, ROOT_ORG);
		CoreRightRes query = new CoreRightRes();
		query.setORGID(ROOT_ORG);
		query.setROLEID(role);
		assertEquals(RetVo.retstate.ERROR, roleAuthService.findUserAuth(query).getState());
	}

	<T> T as(String cookie, java.util.concurrent.Callable<T> call) throws Exception {
		// Runs call as the subject bound to the cookie's session, so code that reads the current
		// user sees that login.
		return new org.apache.shiro.subject.Subject.Builder(securityManager).sessionId(cookie.substring("JSESSIONID=".length()))
				.buildSubject().execute(call);
	}

	@Test
	void roleCodeAndNameLookups() throws Exception {
		// Ids that do not exist give null, both directly and inside a logged-in subject.
		assertNull(orgService.getRoleCode(uid()));
		assertNull(as(cookie, () -> orgService.getRoleName(uid())));

		// the name is looked up per org filter: the general org's own name for the role outside the general org
		String role = uid(), org = uid(), id = uid(), account = "o" + id.substring(0, 12).toLowerCase();
		sql("INSERT INTO CORE_ROLE (RWID,OBJNAME,OBJCODE,VISIBILITY,ROLELEV,ORGID,DATARIGHTLEV) VALUES (?,'本名','96',1,1,?,1)", role, ROOT_ORG);
		sql("INSERT INTO CORE_ROLEMX (RWID,ROLEID,ORGID,VISIBILITY,OBJNAME) VALUES (?,?,?,1,'通用名')", uid(), role, ROOT_ORG);
		// The new org's code is 9 plus the first 8 id characters, the same code the login below
		// uses, and SYS_PARENTS holds the org's own id.
		sql("INSERT INTO BD_ORG (RWID,OBJNAME,OBJCODE,SYS_PARENTS,SYS_LEV,SYS_ISLEAF,SORTORDER,SYS_STATUS) VALUES (?,?,?,?,1,1,99,0)",
				org, "机构" + org, "9" + org.substring(0, 8), org);
		sql("INSERT INTO CORE_USER (RWID,OBJCODE,OBJNAME,ZHANGHM,PSW,MIMJMLX,ORGID,ISPASSED,ISUSED,SYS_STATUS,ERRORNUM)"
				+ " VALUES (?,?,?,?,'E10ADC3949BA59ABBE56E057F20F883E','md5',?,1,1,0,0)", id, account, "用户" + account, account, org);
		// The user holds the role in the new org with no dept.
		sql("INSERT INTO CORE_USERDEPT (RWID,USERID,DEPTID,ROLEID,ORGID) VALUES (?,?,NULL,?,?)", uid(), id, role, org);
		String other = login("9" + org.substring(0, 8), account, "123456");
		assertNotNull(other);
		assertEquals("本名", as(cookie, () -> orgService.getRoleName(role)));
		assertEquals("通用名", as(other, () -> orgService.getRoleName(role)));
	}

	/** Requests served while the url rules are rebuilt (addUrls) still go through the login filter. */
	@Test
	void urlRulesRebuiltWhileServing() throws Exception {
		// A background thread calls addUrls with an empty map in a loop while 100 anonymous
		// requests run. Each request must still be redirected. Setting done stops the loop, and
		// join waits for the thread to end.
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		Thread rebuild = new Thread(() -> {
			while (!done.get()) {
				try {
					securityService.addUrls(Collections.emptyMap());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		rebuild.start();
		try {
			for (int i = 0; i < 100; i++) {
				assertEquals(HttpStatus.FOUND, form(null, "/core/security/queryOnlineUser").getStatusCode(), "request " + i);
			}
		} finally {
			done.set(true);
			rebuild.join();
		}
	}

	@Test
	void urlRuleOfAKnownUrlReplaced() throws Exception {
		// A pattern made unique by a random id, plus a path that the pattern matches.
		String url = "/sec2rule/" + uid().toLowerCase() + "/**", path = url.replace("**", "x");
		// Under authc an anonymous request is redirected.
		AbstractFilterChainDefinitionsService.updatePermission(url, "authc");
		assertEquals(HttpStatus.FOUND, form(null, path).getStatusCode());
		// After the switch to anon the map holds the new value, and the request gets through to a
		// 404.
		AbstractFilterChainDefinitionsService.updatePermission(url, "anon");
		assertEquals("anon", shiroFilterFactoryBean.getFilterChainDefinitionMap().get(url));
		assertEquals(HttpStatus.NOT_FOUND, form(null, path).getStatusCode());
	}

	AbstractFilterChainDefinitionsService rules(java.util.function.Supplier<Map<String, String>> other) {
		// A rule service whose extra rules come from the supplier. autowireBean fills its injected
		// fields as for a bean, so intiPermission can run.
		AbstractFilterChainDefinitionsService rules = new AbstractFilterChainDefinitionsService() {
			@Override
			public Map<String, String> getOtherPermission() {
				return other.get();
			}
		};
		context.getAutowireCapableBeanFactory().autowireBean(rules);
		return rules;
	}

	@Test
	void urlRulesLoadedFromARuleService() {
		Map<String, String> saved = shiroFilterFactoryBean.getFilterChainDefinitionMap();
		try {
			// Loading rules from the service puts its entries into the filter chain map.
			rules(() -> Collections.singletonMap("/sec2/**", "authc")).intiPermission();
			assertEquals("authc", shiroFilterFactoryBean.getFilterChainDefinitionMap().get("/sec2/**"));
			// An exception from the supplier must come out of intiPermission unchanged in type.
			AbstractFilterChainDefinitionsService failing = rules(() -> {
				throw new IllegalStateException("no database");
			});
			assertThrows(IllegalStateException.class, failing::intiPermission);
		} finally {
			shiroFilterFactoryBean.setFilterChainDefinitionMap(saved);
		}
	}

	String render(String template) throws Exception {
		java.io.StringWriter out = new java.io.StringWriter();
		// Processes the template text with the application's FreeMarker configuration and an empty
		// data model, and returns the output.
		new freemarker.template.Template("t", template, freeMarker.getConfiguration()).process(Collections.emptyMap(), out);
		return out.toString();
	}

	@Test
	void pageDirectivesWithoutBody() throws Exception {
		String key = uid(), org = uid();
		// A config row for a random key and org with value 1, read back by the directives below.
		sql("INSERT INTO CORE_SYSOPT (RWID,K,V,ORGID,OBJNAME) VALUES (?,?,'1',?,'测试项')", uid(), key, org);
		// jstime appends a ?t= parameter to the url.
		assertTrue(render("<@kdy.jstime url='/js/a.js'></@kdy.jstime>").startsWith("/js/a.js?t="));
		// configvalue prints the stored value.
		assertEquals("1", render("<@kdy.configvalue id='" + key + "' orgid='" + org + "'/>"));
		// config prints trueContent when value matches the stored 1 and falseContent when it does
		// not; confignot prints nothing for value 2.
		String config = "<@kdy.config id='" + key + "' orgid='" + org + "' value='%s' trueContent='on' falseContent='off'></@kdy.config>";
		assertEquals("on", render(String.format(config, "1")));
		assertEquals("off", render(String.format(config, "2")));
		assertEquals("", render("<@kdy.confignot id='" + key + "' orgid='" + org + "' value='2'/>"));
		// configversion with suosxt none prints 5.0.
		assertEquals("5.0", render("<@kdy.configversion suosxt='none'/>"));
	}
}
