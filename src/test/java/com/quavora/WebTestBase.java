/*
 * Gives every web test a running application on a random port and helpers that reach it over real
 * HTTP. Before each test the licence flag is forced on and the seeded admin logs in. The resulting
 * JSESSIONID pair is kept in cookie, and exchange, get, post and json all send it, so a subclass
 * that reassigns cookie changes the user for every later request. post sends url-encoded fields,
 * json sends a body serialised by fastjson, and both parse the reply with fastjson. sql commits
 * its update before returning, so requests that follow see the change.
 */
package com.quavora;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.framework.ApplicationContextHolder;
import com.quavora.z1.core.security.license.LicenseService;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Test base: the whole application on a random port; each test begins behind the licence check and logs in as the
 * seeded admin over HTTP.
 */
@SpringBootTest(classes = {MainApplication.class, ApplicationContextHolder.class},
		webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class WebTestBase {

	@Autowired
	protected TestRestTemplate rest;

	@Autowired
	protected JdbcTemplate jdbc;

	@Autowired
	protected PlatformTransactionManager txManager;

	// Holds the "JSESSIONID=value" pair that exchange sends as the Cookie header; when it is null
	// the request goes out with no session. Tests reassign it to act as another user.
	protected String cookie;

	@BeforeEach
	void licensedLogin() {
		// The static flag is set before the login so the licence check lets the requests through;
		// being static, it stays set for every later test in the same JVM.
		LicenseService.bLicense = true;
		// Logs in as the seeded admin of org code 000. A refused login leaves cookie null, and
		// later requests then carry no session.
		cookie = login("000", "admin", "123456");
	}

	/** Logs in through POST /core/security/login and returns the session cookie (null when refused). */
	protected String login(String orgCode, String user, String password) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("orgCode", orgCode);
		form.add("ZHANGHM", user);
		form.add("PSW", password);
		ResponseEntity<String> res = rest.postForEntity("/core/security/login", new HttpEntity<>(form, new HttpHeaders()), String.class);
		// Success is read from the state field of the JSON body, not from the HTTP status; any
		// state other than OK gives null.
		if (!"OK".equals(JSON.parseObject(res.getBody()).getString("state"))) {
			return null;
		}
		// Keeps only the part before the first ';' of the JSESSIONID Set-Cookie header, e.g.
		// "JSESSIONID=abc; Path=/; HttpOnly" becomes "JSESSIONID=abc".
		return res.getHeaders().get(HttpHeaders.SET_COOKIE).stream().filter(c -> c.startsWith("JSESSIONID="))
				.map(c -> c.substring(0, c.indexOf(';'))).findFirst().orElse(null);
	}

	/** SQL committed in a transaction of its own. */
	protected void sql(String sql, Object... args) {
		// The update runs in a TransactionTemplate of its own, which commits when the lambda
		// returns, so the change is already committed before the next HTTP request is sent.
		new TransactionTemplate(txManager).executeWithoutResult(s -> jdbc.update(sql, args));
	}

	protected ResponseEntity<String> exchange(HttpMethod method, String path, Object body, MediaType type) {
		// Uses the current value of the base's cookie field, so the request goes as whoever logged
		// in last.
		return send(cookie, method, path, body, type);
	}

	/** A request with the given session cookie (none when null). */
	protected ResponseEntity<String> send(String cookie, HttpMethod method, String path, Object body, MediaType type) {
		HttpHeaders headers = new HttpHeaders();
		if (cookie != null) {
			headers.add(HttpHeaders.COOKIE, cookie);
		}
		// A null type sets no Content-Type header and leaves it to the RestTemplate message
		// converters.
		if (type != null) {
			headers.setContentType(type);
		}
		return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
	}

	protected ResponseEntity<String> get(String path) {
		return exchange(HttpMethod.GET, path, null, null);
	}

	/** POST of form fields. */
	protected JSONObject post(String path, Map<String, ?> fields) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		fields.forEach(form::add);
		return JSON.parseObject(exchange(HttpMethod.POST, path, form, MediaType.APPLICATION_FORM_URLENCODED).getBody());
	}

	/** A request with a JSON body. */
	protected JSONObject json(HttpMethod method, String path, Object body) {
		// The body is serialised with fastjson first and sent as a String with an application/json
		// header, so the server receives fastjson's field naming.
		return JSON.parseObject(exchange(method, path, JSON.toJSONString(body), MediaType.APPLICATION_JSON).getBody());
	}
}
