/*
 * Drives the running web application over HTTP, and in places its beans directly, to check the
 * script console, the cache clear endpoint and the serial number service. Each test mixes the
 * per-instance uid into script text, cache keys, code formats and organisation ids, so rows and
 * cache entries from other runs or tests do not match the values asserted here. The Redis test
 * swaps the context held by ApplicationContextHolder for a second, non-web context. It then puts
 * the injected main context back in a finally block, so later tests see the original beans again.
 */
package com.quavora.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.greenpineyu.fel.context.FelContext;
import com.quavora.WebTestBase;
import com.quavora.boot.configuration.CacheManagerConfiguration;
import com.quavora.z1.core.framework.ApplicationContextHolder;
import com.quavora.z1.core.script.CommandUtil;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.script.ScriptEngineServiceImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.Banner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.cache.CacheAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** The script console (/core/control), cache clearing (/core/cache) and serial numbers (/core/common). */
class ConsoleCacheCodeTest extends WebTestBase {

	/**
	 * Thirty-two hex characters from a random UUID with its dashes removed. JUnit's default
	 * lifecycle creates a new instance per test method, so each test gets its own value.
	 */
	final String uid = UUID.randomUUID().toString().replace("-", "");

	/**
	 * The web application's own context, kept so the Redis test can put it back into
	 * ApplicationContextHolder after borrowing that slot.
	 */
	@Autowired
	ApplicationContext main;

	@Autowired
	EhCacheCacheManager ehCacheManager;

	@Autowired
	ScriptEngineServiceImpl scriptEngine;

	/**
	 * The port the embedded server listens on, needed to build a full URL for getImageFromUrl.
	 */
	@LocalServerPort
	int port;

	@Test
	void consoleRunsScriptsAndScriptFiles() throws Exception {
		// The script and its parameters go as form fields, the parameters as a JSON string under
		// the name parmas; a is 21, so obj is 21 * 2 = 42.
		JSONObject ret = post("/core/control/run", Map.of("script", "return a * 2", "parmas", "{\"a\":21}"));
		assertEquals(42, ret.getIntValue("obj"), ret.toJSONString());
		// A script that throws still gets a normal answer, with state ERROR and the exception text
		// in msg; the uid in the text ties the message to this run.
		ret = post("/core/control/run", Map.of("script", "throw new IllegalStateException('boom" + uid + "')"));
		assertEquals("ERROR", ret.getString("state"));
		assertTrue(ret.getString("msg").contains("boom" + uid), ret.getString("msg"));

		// Builds an in-memory zip with one entry, main.groovy, whose script returns the uid joined
		// with whether currentDir is set.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("main.groovy"));
			out.write(("return '" + uid + "' + (currentDir != null)").getBytes("UTF-8"));
		}
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// getFilename is overridden because a plain ByteArrayResource has no file name, and the
		// part must go out as a named .zip file.
		form.add("multipartFile", new ByteArrayResource(zip.toByteArray()) {
			@Override
			public String getFilename() {
				return "s" + uid + ".zip";
			}
		});
		ret = JSON.parseObject(exchange(HttpMethod.POST, "/core/control/runfile", form, MediaType.MULTIPART_FORM_DATA).getBody());
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		// The outer obj is the console's answer and the inner obj the script's value: the uid
		// followed by true shows currentDir was set when main.groovy ran.
		assertEquals(uid + "true", ret.getJSONObject("obj").getString("obj"));
	}

	/** The same script run at once with other values: each run sees its own. */
	@Test
	void sameScriptRunsConcurrentlyWithItsOwnValues() {
		// The script copies v, sleeps half a second and reads v again; if concurrent runs shared
		// one binding, the second read could see the other request's value and give a=b or b=a.
		// The trailing uid comment makes the script text unique to this run.
		String script = "def t = v; Thread.sleep(500); return t + '=' + v // " + uid;
		assertEquals("c=c", post("/core/control/run", Map.of("script", script, "parmas", "{\"v\":\"c\"}")).getString("obj"));
		// Without an executor, supplyAsync uses the common ForkJoin pool, so the two requests
		// overlap inside the 500 ms sleep.
		CompletableFuture<JSONObject> a = CompletableFuture.supplyAsync(() -> post("/core/control/run", Map.of("script", script, "parmas", "{\"v\":\"a\"}")));
		CompletableFuture<JSONObject> b = CompletableFuture.supplyAsync(() -> post("/core/control/run", Map.of("script", script, "parmas", "{\"v\":\"b\"}")));
		assertEquals("a=a", a.join().getString("obj"), a.join().toJSONString());
		assertEquals("b=b", b.join().getString("obj"), b.join().toJSONString());
	}

	/** A command that writes much to its output is read to the end; one that outlasts its timeout is stopped. */
	@Test
	void commandsWithMuchOutputAndTimeouts() {
		// seq writes 30000 lines; if the output were not drained while the process runs, the call
		// could hang, and the preemptive 20 second limit turns that into a failure. The last
		// argument is the timeout, 20 here and 1 below, which sleep 5 outlasts.
		CommandUtil.ExeInfo ret = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> CommandUtil.execute("seq 1 30000", null, null, "UTF-8", 20));
		assertTrue(ret.getResultCode() && ret.getInfo().startsWith("1\n2\n"), ret.getInfo());
		assertThrows(Exception.class, () -> CommandUtil.execute("sleep 5", null, null, "UTF-8", 1));
	}

	@Test
	void felWithContextBeforeAnyOtherFelCall() {
		// Evaluates with an explicit engine context first: the uid-named variable set to 2 gives 2
		// * 3 = 6. The context-free call that follows gives 3 + 4 = 7.
		FelContext cxt = scriptEngine.getFelContext();
		cxt.set("a" + uid, 2);
		assertEquals(6, ((Number) scriptEngine.evalFelScript("a" + uid + " * 3", cxt)).intValue());
		assertEquals(7, ((Number) scriptEngine.evalFelScript("3 + 4")).intValue());
	}

	@Test
	void clearEmptiesEhcacheButKeepsSessions() {
		// Puts an entry straight into the Ehcache apiCache and confirms it is there before
		// clearing.
		ehCacheManager.getCache("apiCache").put("cache" + uid, "v");
		assertNotNull(ehCacheManager.getCache("apiCache").get("cache" + uid));

		assertEquals("OK", JSON.parseObject(get("/core/cache/clear").getBody()).getString("state"));
		assertNull(ehCacheManager.getCache("apiCache").get("cache" + uid));
		// A console request after the clear still succeeds, so the session used by the helper
		// requests survives it.
		assertEquals(2, post("/core/control/run", Map.of("script", "return 2")).getIntValue("obj"));
	}

	/** The program's cache settings with spring.cache.type=redis (Redis on 127.0.0.1:6379) give the RedisCacheManager that clean() clears. */
	@Test
	void clearEmptiesRedisCaches() {
		ConfigurableApplicationContext redis;
		// Logging is turned off only while the second context starts, and the property is cleared
		// in finally even if startup fails.
		System.setProperty(LoggingSystem.SYSTEM_PROPERTY, LoggingSystem.NONE);
		try {
			// A bare non-web context built from the program's cache configuration plus Spring
			// Boot's Redis and cache auto-configuration; spring.cache.type=redis makes it build a
			// RedisCacheManager.
			redis = new SpringApplicationBuilder(CacheManagerConfiguration.class, RedisAutoConfiguration.class, CacheAutoConfiguration.class)
					.web(WebApplicationType.NONE).bannerMode(Banner.Mode.OFF).run("--spring.cache.type=redis");
		} finally {
			System.clearProperty(LoggingSystem.SYSTEM_PROPERTY);
		}
		try {
			Cache cache = redis.getBean(RedisCacheManager.class).getCache("apiCache");
			cache.put("k" + uid, "v");
			assertEquals("v", cache.get("k" + uid).get());
			// The clear request is answered while the static holder points at the Redis context;
			// the null read after it shows the Redis entry was removed.
			ReflectionTestUtils.setField(ApplicationContextHolder.class, "applicationContext", redis);
			assertEquals("OK", JSON.parseObject(get("/core/cache/clear").getBody()).getString("state"));
			assertNull(cache.get("k" + uid));
		} finally {
			// Restored before close, so no later test finds a closed context in the holder.
			ReflectionTestUtils.setField(ApplicationContextHolder.class, "applicationContext", main);
			redis.close();
		}
	}

	@Test
	void serialNumbersCountUpPerFormatAndOrganisation() {
		// The same format and organisation count up from 0001 to 0002, while a second organisation
		// starts again at 0001. The counter has four digits, the width of [0000].
		assertEquals("C" + uid + "0001", getcode("C" + uid + "[][0000]", "O1"));
		assertEquals("C" + uid + "0002", getcode("C" + uid + "[][0000]", "O1"));
		assertEquals("C" + uid + "0001", getcode("C" + uid + "[][0000]", "O2"));
		// With a date part and no organisation, the code is the prefix, eight digits for yyyyMMdd,
		// then a three-digit counter; the next call ends in 002.
		String dated = getcode("D" + uid + "[yyyyMMdd][000][1]", null);
		assertTrue(dated.matches("D" + uid + "\\d{8}001"), dated);
		assertTrue(getcode("D" + uid + "[yyyyMMdd][000][1]", null).endsWith("002"));

		// An empty counter part [] is refused, and the body carries the message 流水号不允许为空.
		ResponseEntity<String> bad = get("/core/common/getcode?format=E" + uid + "[][]&ORGID=O1");
		assertTrue(bad.getBody().contains("流水号不允许为空"), bad.getBody());
	}

	@Test
	void concurrentSerialNumbersAreDistinct() {
		List<CompletableFuture<String>> calls = IntStream.range(0, 8)
				.mapToObj(i -> CompletableFuture.supplyAsync(() -> getcode("K" + uid + "[][0000]", "O1"))).collect(Collectors.toList());
		Set<String> codes = calls.stream().map(CompletableFuture::join).collect(Collectors.toSet());
		// Eight distinct codes together with one CORE_BIANHSCB row for the format show that the
		// concurrent calls shared one counter row rather than each inserting its own.
		assertEquals(8, codes.size(), codes.toString());
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM CORE_BIANHSCB WHERE BIANMGS = ?", Integer.class, "K" + uid + "[][0000]"));
	}

	/** getImageFromUrl fetches a full URL with a query string and escaped characters as it is given. */
	@Test
	void fetchesUrlWithQueryAndEscapes() throws Exception {
		// The brackets are percent-encoded as %5B and %5D. Decoded, the format is U plus uid, []
		// and [00], so the first code is the prefix followed by 01.
		String url = "http://localhost:" + port + "/core/common/getcode?format=U" + uid + "%5B%5D%5B00%5D&ORGID=O" + uid;
		// getImageFromUrl returns the raw response bytes, read here as UTF-8 JSON.
		JSONObject ret = JSON.parseObject(new String(new ScriptContext().getImageFromUrl(url), "UTF-8"));
		assertEquals("U" + uid + "01", ret.getString("msg"), ret.toJSONString());
	}

	/**
	 * Adds ORGID only when org is not null, suffixed with the uid so counters from other runs do
	 * not interfere. Asserts state OK and returns msg, which holds the code.
	 */
	String getcode(String format, String org) {
		JSONObject ret = JSON.parseObject(get("/core/common/getcode?format=" + format + (org == null ? "" : "&ORGID=" + org + uid)).getBody());
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		return ret.getString("msg");
	}

	@Test
	void listsImplementationsOfAnInterface() {
		// Expects CodeServiceImpl, by name, among the implementations of CodeService; an interface
		// name that does not exist gets state ERROR.
		JSONObject ret = post("/core/common/getinterfaceimplclass", Map.of("fullInterfaceName", "com.quavora.z1.core.code.CodeService"));
		assertTrue(ret.getJSONArray("obj").stream().anyMatch(c -> "com.quavora.z1.core.code.CodeServiceImpl".equals(((JSONObject) c).getString("name"))));
		assertEquals("ERROR", post("/core/common/getinterfaceimplclass", Map.of("fullInterfaceName", "com.quavora.No" + uid)).getString("state"));
	}
}
