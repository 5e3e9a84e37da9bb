/*
 * Checks that logins and logouts of the admin are written to CORE_DATACOLLECTION only while the
 * org's collection option is 1. The option is set with SQL followed by a cache clear; the admin
 * then logs in through the login form with a Firefox User-Agent and logs out with that session's
 * cookie. After each action the test polls the row counts for the login and logout models until
 * they grow, and checks that the browser dashboard lists the Firefox label. With the option back
 * at 0, a further login must add nothing.
 */
package com.quavora.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;

import java.util.function.IntSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Data collection: with the org's option 1FE75FB5DC5B40B6B6C2F378EA0A92DF at 1, logins and logouts are recorded through
 * DcQueue and the dashboard shows the login browsers.
 */
class DataCollectionTest extends WebTestBase {

	static final String ROOT = "9C876276D8884BFF94DF343E2A4EED7D";
	static final String DC_OPT = "1FE75FB5DC5B40B6B6C2F378EA0A92DF";
	/**
	 * SYS_CREATOR value the admin's records are expected to carry; count filters on it.
	 */
	static final String ADMIN = "33CE0962586841F9A477020CA6FCFFED";
	/**
	 * User-Agent the login record must classify under the Firefox label that count matches.
	 */
	static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:118.0) Gecko/20100101 Firefox/118.0";


	@Autowired
	CacheManager cacheManager;

	void setOpt(String value) {
		jdbc.update("UPDATE CORE_SYSOPT SET V = ? WHERE K = ? AND ORGID = ?", value, DC_OPT, ROOT);
		cacheManager.getCache("configCache").clear();
	}

	/** Records of the admin under a model whose value is LIKE the pattern. */
	int count(String model, String value) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM CORE_DATACOLLECTION WHERE DC_MODELID = ? AND SYS_CREATOR = ? AND DC_VALUE LIKE ?",
				Integer.class, model, ADMIN, value);
	}

	/** Logs the admin in with a Firefox User-Agent; returns the session cookie. */
	String firefoxLogin() {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("orgCode", "000");
		form.add("ZHANGHM", "admin");
		form.add("PSW", "123456");
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.USER_AGENT, FIREFOX);
		ResponseEntity<String> res = rest.postForEntity("/core/security/login", new HttpEntity<>(form, headers), String.class);
		assertEquals("OK", JSONObject.parseObject(res.getBody()).getString("state"), res.getBody());
		// Keeps only name=value of the JSESSIONID cookie, cut at the first semicolon, so it can be
		// sent back in a Cookie header; null if no such cookie was set.
		return res.getHeaders().get(HttpHeaders.SET_COOKIE).stream().filter(c -> c.startsWith("JSESSIONID="))
				.map(c -> c.substring(0, c.indexOf(';'))).findFirst().orElse(null);
	}

	static void awaitMore(IntSupplier count, int before) throws InterruptedException {
		// Up to 60 checks 250 ms apart, about 15 s, until the count exceeds its value from before
		// the action.
		for (int i = 0; i < 60 && count.getAsInt() <= before; i++) {
			Thread.sleep(250);
		}
		assertTrue(count.getAsInt() > before, "no new record");
	}

	@Test
	void loginsAndLogoutsAreRecordedWhenOptionIsOn() throws Exception {
		String login = "2EA64FFE83514ABB95614361A8861267", logout = "1D929715BB6F4330838F811D979622FE";
		try {
			setOpt("1");
			// Counts are taken before acting because earlier runs may have left records; the
			// logout pattern % matches any value.
			int logins = count(login, "火狐浏览器"), logouts = count(logout, "%");
			String session = firefoxLogin();
			awaitMore(() -> count(login, "火狐浏览器"), logins);

			JSONObject browsers = JSONObject.parseObject(get("/core/datact/queryBrowser").getBody());
			assertEquals("OK", browsers.getString("state"), browsers.toJSONString());
			assertTrue(browsers.getJSONObject("obj").getJSONArray("title").contains("火狐浏览器"), browsers.toJSONString());
			ResponseEntity<String> page = get("/core/datact/");
			assertEquals(200, page.getStatusCodeValue());
			assertTrue(page.getBody().contains("queryBrowser"));

			HttpHeaders headers = new HttpHeaders();
			headers.add(HttpHeaders.COOKIE, session);
			// The cookie ties the logout to the Firefox login's session, which is the session
			// whose end the logout record reflects.
			rest.exchange("/logout", HttpMethod.GET, new HttpEntity<>(headers), String.class);
			awaitMore(() -> count(logout, "%"), logouts);

			setOpt("0");
			logins = count(login, "火狐浏览器");
			firefoxLogin();
			// With nothing written there is no signal to wait for, so the test waits 2 s and
			// expects the count unchanged.
			Thread.sleep(2000);
			assertEquals(logins, count(login, "火狐浏览器"));
		} finally {
			// Set back to 0 even on failure so later logins are not recorded.
			setOpt("0");
		}
	}
}
