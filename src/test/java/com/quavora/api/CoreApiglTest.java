/*
 * Exercises the API manager through its HTTP endpoints, plus direct calls to
 * CoreApiService.getApi. Stored APIs are created with addApi, then queried, modified, designed,
 * exported, versioned, rolled back, removed, and run under /apigl/run/ with the path they were
 * stored with. Names and paths carry the per-instance uid, so each test finds only its own rows.
 * The version tests rely on add and modify each leaving a CORE_APIBBGL row, which getlogs lists
 * and rolback restores; the cache test checks that getApi follows those same changes.
 */
package com.quavora.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.z1.core.api.service.CoreApiService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** The API manager (/apigl): definitions, design page, export/import, versions, and running stored Groovy APIs. */
class CoreApiglTest extends WebTestBase {

	final String uid = UUID.randomUUID().toString().replace("-", "");

	@Autowired
	CoreApiService coreApiService;

	/** Adds an API over HTTP and returns its RWID. */
	String addApi(String name, String path, String script, String options, String parentId) {
		// The row is sent as JSON with PUT. The add answer carries no id, so the new RWID is read
		// back by querying the uid-suffixed name, which must match exactly one row.
		Map<String, Object> api = new HashMap<>();
		api.put("MINGC", name + uid);
		api.put("LUJ", path);
		api.put("JIEKNR", script);
		api.put("QINGQXX", options);
		api.put("SYS_PARENTID", parentId);
		assertEquals("OK", json(HttpMethod.PUT, "/apigl/add", api).getString("state"));
		JSONArray list = post("/apigl/query", Collections.singletonMap("MINGC", name + uid)).getJSONArray("obj");
		assertEquals(1, list.size(), list.toJSONString());
		return field(list.get(0), "RWID");
	}

	/** A field of a returned row: entities come back with Jackson's names (rwid, sys_PARENTS, ...). */
	static String field(Object row, String name) {
		// Compares keys ignoring case, so RWID finds rwid and SYS_PARENTS finds sys_PARENTS. A
		// missing key gives null, while a present null value becomes the text null through
		// String.valueOf.
		return ((JSONObject) row).entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(e -> String.valueOf(e.getValue()))
				.findFirst().orElse(null);
	}

	ResponseEntity<String> run(String path, Object body) {
		// Stored APIs are invoked by POSTing a JSON body to /apigl/run/ plus the stored path; as
		// the tests below show, the body's fields become script variables.
		return exchange(HttpMethod.POST, "/apigl/run/" + path, JSON.toJSONString(body), MediaType.APPLICATION_JSON);
	}

	@Test
	void addModifyQueryDesignRemove() {
		// A parent with no script, and a child whose path sits below the parent's.
		String parent = addApi("父", "p" + uid, null, "{}", null);
		String child = addApi("子", "p" + uid + "/c", "return 1", "{}", parent);
		JSONObject row = post("/apigl/query", Collections.singletonMap("SEARCHVALUE", "子" + uid)).getJSONArray("obj").getJSONObject(0);
		// The child's SYS_PARENTS joins the parent RWID and its own RWID with an underscore.
		assertEquals(parent + "_" + child, field(row, "SYS_PARENTS"));

		Map<String, Object> mod = new HashMap<>();
		mod.put("RWID", child);
		mod.put("MINGC", "改" + uid);
		// modify takes RWID plus only the fields to change; afterwards the new name matches
		// exactly one row.
		assertEquals("OK", json(HttpMethod.POST, "/apigl/modify", mod).getString("state"));
		assertEquals(1, post("/apigl/query", Collections.singletonMap("MINGC", "改" + uid)).getJSONArray("obj").size());

		// The design page is POSTed with no body and must embed the API id in quotes and the
		// heading API设计.
		ResponseEntity<String> page = exchange(HttpMethod.POST, "/apigl/design?apiId=" + child, null, null);
		assertEquals(200, page.getStatusCodeValue());
		assertTrue(page.getBody().contains("'" + child + "'") && page.getBody().contains("API设计"), page.getBody());

		// a parent with children is refused; children first, then the parent
		assertNotEquals(200, exchange(HttpMethod.DELETE, "/apigl/remove", JSON.toJSONString(List.of(parent)), MediaType.APPLICATION_JSON).getStatusCodeValue());
		// Once the child is gone, removing the parent answers OK, and a final query by uid finds
		// nothing.
		assertEquals("OK", json(HttpMethod.DELETE, "/apigl/remove", List.of(child)).getString("state"));
		assertEquals("OK", json(HttpMethod.DELETE, "/apigl/remove", List.of(parent)).getString("state"));
		assertEquals(0, post("/apigl/query", Collections.singletonMap("SEARCHVALUE", uid)).getJSONArray("obj").size());
	}

	@Test
	void runStoredApisWithBodyDatabaseRightsAndErrors() {
		// a and b from the JSON body are script variables, so the returned map holds sum 2 + 3 =
		// 5.
		addApi("加", "t" + uid + "/add", "return [sum: a + b]", "{}", null);
		JSONObject ret = JSON.parseObject(run("t" + uid + "/add", Map.of("a", 2, "b", 3)).getBody());
		assertEquals("OK", ret.getString("state"));
		assertEquals(5, ret.getJSONObject("obj").getIntValue("sum"));

		// The script builds a ScriptContext and runs a query with a named parameter, binding #{u}
		// to the body's user; the rows come back as obj.
		addApi("库", "t" + uid + "/db", "def cxt = new com.quavora.z1.core.script.ScriptContext()\n"
				+ "return cxt.exceSelectSql('SELECT ZHANGHM FROM CORE_USER WHERE ZHANGHM = #{u}', [u: user])", "{}", null);
		ret = JSON.parseObject(run("t" + uid + "/db", Map.of("user", "admin")).getBody());
		assertEquals("admin", ret.getJSONArray("obj").getJSONObject(0).getString("ZHANGHM"), ret.toJSONString());

		// The options set right to R1 plus uid. A call without that resId gets ERROR with
		// 用户API接口无权限调用, while one naming it in the body runs and returns 1.
		addApi("权", "t" + uid + "/right", "return 1", "{\"right\":\"R1" + uid + "\"}", null);
		ret = JSON.parseObject(run("t" + uid + "/right", Map.of()).getBody());
		assertEquals("ERROR", ret.getString("state"));
		assertEquals("用户API接口无权限调用", ret.getString("msg"));
		assertEquals(1, JSON.parseObject(run("t" + uid + "/right", Map.of("resId", "R1" + uid)).getBody()).getIntValue("obj"));

		addApi("错", "t" + uid + "/fail", "throw new IllegalStateException('bad ' + x)", "{}", null);
		// An exception thrown by a stored script becomes HTTP 500 with its text, here bad 1, in
		// message; a path with no stored API also gives 500.
		ResponseEntity<String> failed = run("t" + uid + "/fail", Map.of("x", 1));
		assertEquals(500, failed.getStatusCodeValue());
		assertTrue(JSON.parseObject(failed.getBody()).getString("message").contains("bad 1"), failed.getBody());
		assertEquals(500, run("t" + uid + "/missing", Map.of()).getStatusCodeValue());
	}

	@Test
	void exportAndImport() {
		String id = addApi("导", "io" + uid, null, "{}", null);
		// A design whose own ids are prefixed x and y with the uid, so the download can show
		// whether they were replaced.
		String design = "{\"id\":\"x" + uid + "\",\"method\":\"get\",\"items\":[{\"id\":\"y" + uid + "\"}]}";
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("file", new ByteArrayResource(design.getBytes()) {
			@Override
			public String getFilename() {
				return "导" + uid + ".api";
			}
		});
		// The design goes into the API given by id, under the form field file.
		JSONObject ret = JSON.parseObject(exchange(HttpMethod.POST, "/apigl/upload?id=" + id, form, MediaType.MULTIPART_FORM_DATA).getBody());
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		// an upload without a file leaves the content as it is
		MultiValueMap<String, Object> none = new LinkedMultiValueMap<>();
		none.add("note", "x");
		ret = JSON.parseObject(exchange(HttpMethod.POST, "/apigl/upload?id=" + id, none, MediaType.MULTIPART_FORM_DATA).getBody());
		assertEquals("OK", ret.getString("state"), ret.toJSONString());

		ResponseEntity<String> down = get("/apigl/download?id=" + id);
		// download answers 201, not 200, with an attachment name ending in .api.
		assertEquals(201, down.getStatusCodeValue());
		assertTrue(down.getHeaders().getFirst("Content-Disposition").contains(".api"));
		JSONObject got = JSON.parseObject(down.getBody());
		assertEquals("get", got.getString("method"));
		// an import into an empty API gets new ids
		assertTrue(got.getString("id").startsWith("a") && !down.getBody().contains(uid), down.getBody());
		// The nested item ids are renewed as well, not only the top-level id.
		assertTrue(got.getJSONArray("items").getJSONObject(0).getString("id").startsWith("a"));
	}

	@Test
	void versionHistoryAndRollBack() {
		// rollBack only takes snapshots whose content holds "method": (as the designer's content does)
		String id = addApi("版", "v" + uid, "return [\"method\":\"v1\"]", "{}", null);
		// The script returns a map with key method, so the stored content holds "method": and its
		// snapshot qualifies for rollBack.
		assertEquals("v1", JSON.parseObject(run("v" + uid, Map.of()).getBody()).getJSONObject("obj").getString("method"));
		Map<String, Object> mod = new HashMap<>();
		mod.put("RWID", id);
		mod.put("JIEKNR", "return [\"method\":\"v2\"]");
		mod.put("MIAOS", "第二版" + uid);
		// Changing the script with a description in MIAOS adds a second version, whose BANBMS is
		// that description.
		assertEquals("OK", json(HttpMethod.POST, "/apigl/modify", mod).getString("state"));
		assertEquals("v2", JSON.parseObject(run("v" + uid, Map.of()).getBody()).getJSONObject("obj").getString("method"));

		JSONArray logs = json(HttpMethod.POST, "/apigl/version/getlogs", Map.of("modelId", id, "page", 1, "limit", 20)).getJSONArray("obj");
		// Two logs: one written on add, with BANBMS 新增API, and one for the modify.
		assertEquals(2, logs.size(), logs.toJSONString());
		assertTrue(logs.stream().anyMatch(l -> ("第二版" + uid).equals(field(l, "BANBMS"))));
		String first = field(logs.stream().filter(l -> "新增API".equals(field(l, "BANBMS"))).findFirst().get(), "RWID");

		// Rolls back to the add snapshot. Running the API then returns v1 again, and the log gains
		// an entry starting with API回滚到.
		assertEquals("OK", post("/apigl/version/rolback", Map.of("modelId", id, "revisionId", first)).getString("state"));
		assertEquals("v1", JSON.parseObject(run("v" + uid, Map.of()).getBody()).getJSONObject("obj").getString("method"));
		logs = json(HttpMethod.POST, "/apigl/version/getlogs", Map.of("modelId", id, "page", 1, "limit", 20)).getJSONArray("obj");
		assertTrue(logs.stream().anyMatch(l -> field(l, "BANBMS").startsWith("API回滚到")), logs.toJSONString());
	}

	@Test
	void rollBackTakesOldFormatSnapshots() {
		String id = addApi("旧", "o" + uid, "return 1", "{}", null);
		String old = "{\"id\":\"x" + uid + "\",\"method\":\"get\"}";
		// A snapshot inserted directly with SQL, holding a bare object with id and method; rolling
		// back to it copies that text unchanged into the API's JIEKNR.
		sql("INSERT INTO CORE_APIBBGL (RWID, APIID, BANBMS, JIEKNR, SYS_CREATETIME) VALUES (?, ?, '旧版', ?, NOW())", "R" + uid, id, old);
		JSONObject ret = post("/apigl/version/rolback", Map.of("modelId", id, "revisionId", "R" + uid));
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		assertEquals(old, jdbc.queryForObject("SELECT JIEKNR FROM CORE_APIGL WHERE RWID = ?", String.class, id));
	}

	/** getApi caches by path: changes, roll-backs and removal reach the cached script. */
	@Test
	void cachedApiFollowsModifyRollBackAndRemove() throws Exception {
		// v1 contains "method":, so the add snapshot can be used for the roll-back further down.
		String path = "c" + uid, v1 = "return [\"method\":\"v1\"]";
		String id = addApi("缓", path, v1, "{}", null);
		// getApi reads by path; each later call must return the modified script, then the
		// rolled-back one, and after removal it must throw.
		assertEquals(v1, coreApiService.getApi(path).getScript());
		assertEquals("OK", json(HttpMethod.POST, "/apigl/modify", Map.of("RWID", id, "JIEKNR", "return 2")).getString("state"));
		assertEquals("return 2", coreApiService.getApi(path).getScript());

		// The add snapshot is found by its BANBMS, 新增API.
		String first = jdbc.queryForObject("SELECT RWID FROM CORE_APIBBGL WHERE APIID = ? AND BANBMS = '新增API'", String.class, id);
		assertEquals("OK", post("/apigl/version/rolback", Map.of("modelId", id, "revisionId", first)).getString("state"));
		assertEquals(v1, coreApiService.getApi(path).getScript());

		assertEquals("OK", json(HttpMethod.DELETE, "/apigl/remove", List.of(id)).getString("state"));
		assertThrows(Exception.class, () -> coreApiService.getApi(path));
	}
}
