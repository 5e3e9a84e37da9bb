/*
 * Exercises server-sent event connections, the SSO redirects and the configured reverse proxy
 * against the running application. connect opens a stream on the JDK HttpClient in the background
 * and turns it into a queue: first a status line, then each data: line, then END when the stream
 * closes. Tests therefore poll the queue with timeouts. Connection ids take the form msg:user or
 * msg::sessionId, and /core/sse/live answers living or dead both for a full id and for the msg
 * prefix. Pushes send Base64 text, so the tests look for that Base64 form in the data lines.
 */
package com.quavora.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.quavora.WebTestBase;
import com.quavora.boot.configuration.ProxyConfiguration;
import com.quavora.boot.configuration.ProxyProperties;
import com.quavora.z1.core.message.sse.SseEmitterUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Server-sent messages (core/sse), the SSO entry (/web/ssologin) through the provider, and the configured reverse proxy.
 */
class SseSsoProxyTest extends WebTestBase {

	/**
	 * Added in a finally block, so it is queued once the stream body ends, whether it ends
	 * normally or with an error.
	 */
	static final String END = "<end>";

	/**
	 * Proxy entries from the application settings; the proxy test uses only the first.
	 */
	@Autowired
	ProxyProperties proxyProperties;

	BlockingQueue<String> connect(String msgId) throws Exception {
		// 30 is the timeout put into the connect path.
		return connect(msgId, 30);
	}

	/** Opens /core/sse/connect/{msgid}/{timeout} and collects the data lines as they arrive (END when the stream closes). */
	BlockingQueue<String> connect(String msgId, int timeout) throws Exception {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		HttpClient.newHttpClient().sendAsync(
				HttpRequest.newBuilder(URI.create(rest.getRootUri() + "/core/sse/connect/" + msgId + "/" + timeout)).build(),
				HttpResponse.BodyHandlers.ofLines()).thenAccept(res -> {
					// The first queued item is the status and Content-Type, for example "200
					// text/event-stream", which the tests check with startsWith.
					lines.add(res.statusCode() + " " + res.headers().firstValue("Content-Type").orElse(""));
					try {
						// Iterating the lines blocks until the server closes the stream, and only
						// lines that start with data: are kept.
						res.body().filter(l -> l.startsWith("data:")).forEach(lines::add);
					} finally {
						lines.add(END);
					}
				});
		// Checks up to 100 times, 100 ms apart (about ten seconds), until the server reports the
		// id living, so no push goes out before the connection is registered.
		for (int i = 0; i < 100 && !"living".equals(live(msgId)); i++) {
			Thread.sleep(100);
		}
		// Fails the test if the connection never became living within that time.
		assertEquals("living", live(msgId));
		return lines;
	}

	String push(String path, String text) {
		// The body is the Base64 of the UTF-8 text, sent as text/plain; the answer's state is
		// returned.
		String body = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
		return JSON.parseObject(exchange(HttpMethod.POST, path, body, MediaType.TEXT_PLAIN).getBody()).getString("state");
	}

	String live(String msg) {
		return JSON.parseObject(get("/core/sse/live/" + msg).getBody()).getString("msg");
	}

	static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void pushesToOneAndToAllLiveUntilClosed() throws Exception {
		// A random eight-character part keeps this test's ids apart from other tests' connections.
		String msg = "t" + UUID.randomUUID().toString().substring(0, 8);
		BlockingQueue<String> u1 = connect(msg + ":u1");
		BlockingQueue<String> u2 = connect(msg + ":u2");
		assertEquals("living", live(msg));
		// push_one goes only to u1, so u2's first data line must be the broadcast.
		assertEquals("OK", push("/core/sse/push_one/" + msg + ":u1", "hello u1"));
		assertTrue(u1.poll(10, TimeUnit.SECONDS).startsWith("200 text/event-stream"));
		assertTrue(u1.poll(10, TimeUnit.SECONDS).contains(b64("hello u1")));
		assertEquals("OK", push("/core/sse/push", "hello all"));
		assertTrue(u1.poll(10, TimeUnit.SECONDS).contains(b64("hello all")));
		assertTrue(u2.poll(10, TimeUnit.SECONDS).startsWith("200 text/event-stream"));
		assertTrue(u2.poll(10, TimeUnit.SECONDS).contains(b64("hello all")));// u2 没有收到发给 u1 的消息
		get("/core/sse/close/" + msg + ":u1");
		// Closing u1 ends its stream, so END arrives, while the msg prefix stays living through
		// u2.
		assertEquals(END, u1.poll(10, TimeUnit.SECONDS));
		assertEquals("dead", live(msg + ":u1"));
		assertEquals("living", live(msg));
		get("/core/sse/close/" + msg + ":u2");
		// Closing the last connection makes the prefix dead as well.
		assertEquals("dead", live(msg));
		// Nothing follows END on u1's queue.
		assertNull(u1.poll(1, TimeUnit.SECONDS));
	}

	/** A broadcast goes on past a client it cannot send to and drops that client. */
	@Test
	void broadcastPassesAndDropsAClientItCannotSendTo() throws Exception {
		String msg = "t" + UUID.randomUUID().toString().substring(0, 8);
		SseEmitterUtil.connect(msg + ":bad", 30).complete();// 已结束的连接：发送即失败
		BlockingQueue<String> u1 = connect(msg + ":u1");
		// The broadcast still answers OK and reaches u1, although the completed bad connection
		// cannot be sent to.
		assertEquals("OK", push("/core/sse/push", "hello all"));
		assertTrue(u1.poll(10, TimeUnit.SECONDS).startsWith("200 text/event-stream"));
		assertTrue(u1.poll(10, TimeUnit.SECONDS).contains(b64("hello all")));
		// The failed send removed the bad id, so it now reads dead.
		assertEquals("dead", live(msg + ":bad"));
		get("/core/sse/close/" + msg + ":u1");
	}

	/** A client known by its session token alone is dropped when its connection times out after the session ended. */
	@Test
	void tokenClientIsDroppedOnTimeoutAfterItsSessionEnded() throws Exception {
		String msg = "t" + UUID.randomUUID().toString().substring(0, 8);
		// The cookie string of a new admin session; its id after "JSESSIONID=" becomes the token
		// in msg::token, and timeout 2 makes the connection expire soon.
		String other = login("000", "admin", "123456");
		BlockingQueue<String> lines = connect(msg + "::" + other.substring("JSESSIONID=".length()), 2);
		// The session ends through the logout path before the 2-second connection times out.
		send(other, HttpMethod.GET, "/dircetlogout", null, null);
		lines.poll(10, TimeUnit.SECONDS);// 状态行：超时后才到
		assertEquals(END, lines.poll(10, TimeUnit.SECONDS));
		// Removal may lag behind the end of the stream, so the test checks up to 20 times, 100 ms
		// apart.
		for (int i = 0; i < 20 && "living".equals(live(msg)); i++) {
			Thread.sleep(100);
		}
		assertEquals("dead", live(msg));
	}

	/** A client that connected again keeps its new connection when the old one times out. */
	@Test
	void reconnectedClientStaysWhenItsOldConnectionTimesOut() throws Exception {
		String msg = "t" + UUID.randomUUID().toString().substring(0, 8);
		// The old connection gets timeout 2, then a second one under the same id gets the default
		// 30.
		BlockingQueue<String> old = connect(msg + ":u1", 2);
		BlockingQueue<String> now = connect(msg + ":u1");
		old.poll(10, TimeUnit.SECONDS);// 状态行：超时后才到
		assertEquals(END, old.poll(10, TimeUnit.SECONDS));
		// After the old connection timed out, a push to the id still reaches the new one.
		assertEquals("OK", push("/core/sse/push_one/" + msg + ":u1", "hello again"));
		assertTrue(now.poll(10, TimeUnit.SECONDS).startsWith("200 text/event-stream"));
		assertTrue(now.poll(10, TimeUnit.SECONDS).contains(b64("hello again")));
		get("/core/sse/close/" + msg + ":u1");
	}

	@Test
	void ssoEntriesLeadToTheOrgLoginThroughTheProvider() {
		// No session cookie, so the SSO entry is reached anonymously.
		cookie = null;
		// Both the org path form and common?orgcode=000 must redirect with 302 to /000, which then
		// answers 200.
		ResponseEntity<String> byOrg = get("/web/ssologin/000");
		assertEquals(302, byOrg.getStatusCodeValue());
		assertEquals("/000", byOrg.getHeaders().getLocation().getPath());
		ResponseEntity<String> common = get("/web/ssologin/common?orgcode=000");
		assertEquals(302, common.getStatusCodeValue());
		assertEquals("/000", common.getHeaders().getLocation().getPath());
		assertEquals(200, get("/000").getStatusCodeValue());
	}

	@Test
	void proxyForwardsToTheServerOnThisMachine() throws Exception {
		ProxyProperties.ProxyConfig entry = proxyProperties.getUrls().get(0);
		URI target = URI.create(entry.getTarget_url());
		HttpServer server = null;
		try {
			// Binds a JDK HTTP server to the host and port of the entry's target_url; if the port
			// is taken, the assumption skips the test rather than failing it.
			server = HttpServer.create(new InetSocketAddress(target.getHost(), target.getPort()), 0);
		} catch (BindException e) {
			Assumptions.assumeTrue(false, "the proxy target " + target + " is taken by another program");
		}
		// Answers any path with the method and URI it received, so the body shows exactly what the
		// proxy forwarded.
		server.createContext("/", ex -> {
			byte[] answer = ("answer to " + ex.getRequestMethod() + " " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		try {
			String prefix = entry.getServlet_url().replace("/*", "");
			ResponseEntity<String> res = get(prefix + "/ping/x?q=1");
			assertEquals(200, res.getStatusCodeValue());
			// The forwarded request lost the prefix but kept the rest of the path and the query.
			assertEquals("answer to GET /ping/x?q=1", res.getBody());
		} finally {
			// stop(0) frees the port at once, even if the assertions failed.
			server.stop(0);
		}
	}

	/** Started without proxy settings, the program registers no proxy. */
	@Test
	void noProxyWithoutProxySettings() {
		// Built by hand outside the Spring context, on a fresh StandardEnvironment that holds none
		// of the application's proxy settings.
		ProxyConfiguration config = new ProxyConfiguration();
		config.setEnvironment(new StandardEnvironment());
		DefaultListableBeanFactory registry = new DefaultListableBeanFactory();
		config.postProcessBeanDefinitionRegistry(registry);
		// An empty registry afterwards shows that no proxy bean definition was added.
		assertEquals(0, registry.getBeanDefinitionCount());
	}
}
