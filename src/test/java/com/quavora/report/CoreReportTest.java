/*
 * Exercises the report module over HTTP and JDBC: report definitions under /manager/corereport/
 * are CORE_REPORT rows forming a tree whose SYS_PARENTS path joins ancestor RWIDs with
 * underscores, and they can be uploaded to, downloaded, rendered, exported and copied to other
 * orgs. A data source lives in a CORE_BAOBGL row sharing the report's RWID, whose BAOBNR is the
 * Base64 of JSON listing datasources by id and sql. /report/query runs that SQL, filling #{name}
 * placeholders from the request map, with paging, sorting and extra filters. Tests mark their rows
 * with random tags and delete them, templates included, in finally blocks.
 */
package com.quavora.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.z1.core.mybatis.PluginProcessorBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Reports over HTTP as the admin: definitions (tree, upload, download), data sources (/report/query) and running /
 * exporting through the report server stand-in.
 */
class CoreReportTest extends WebTestBase {
	static final String BASE = "/manager/corereport/";
	/**
	 * Stored as REP_PINP on every report added here.
	 */
	static final String FINE_REPORT = "385D6FF9B8344D2D86F17BF98218B74A";


	/**
	 * Adds a type-1 report under parentId, or at the top when parentId is null, and returns the
	 * stored row, whose keys come back in the reply's casing such as rwid and sys_PARENTS.
	 */
	private JSONObject add(String name, String parentId) {
		Map<String, Object> e = new HashMap<>();
		e.put("REP_MINGC", name);
		e.put("REP_LEIX", "1");
		e.put("REP_PINP", FINE_REPORT);
		e.put("SYS_PARENTID", parentId);
		JSONObject ret = json(HttpMethod.PUT, BASE + "add", e);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		return ret.getJSONObject("obj");
	}

	private JSONArray query(String key, String value) {
		// Filters on one column; the tests use RWID and SYS_PARENTID.
		return post(BASE + "query", Map.of(key, value)).getJSONArray("obj");
	}

	private void remove(String ids) {
		// ids is a comma-separated list of RWIDs.
		assertEquals("OK", json(HttpMethod.DELETE, BASE + "remove", Map.of("ids", ids)).getString("state"));
	}

	/** A report template (CORE_BAOBGL, same RWID as the report) with one data source. */
	private void template(String reportId, String dsId, String sql) {
		// For one data source the JSON is {"datasources":[{"id":...,"sql":...}]}, stored
		// Base64-encoded from its UTF-8 bytes.
		String json = JSON.toJSONString(Map.of("datasources", List.of(Map.of("id", dsId, "sql", sql))));
		jdbc.update("INSERT INTO CORE_BAOBGL (RWID, MINGC, BAOBNR) VALUES (?, ?, ?)", reportId, "test",
				Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
	}

	/** Three rows of CORE_REPORT with the given SOURCEID: REP_BIANH a, b, c and REP_MINGC row_a, row_b, row_c. */
	private void rows(String tag) {
		for (String code : new String[] {"a", "b", "c"}) {
			jdbc.update("INSERT INTO CORE_REPORT (RWID, REP_BIANH, REP_MINGC, SOURCEID) VALUES (?, ?, ?, ?)",
					UUID.randomUUID().toString().replace("-", ""), code, "row_" + code, tag);
		}
	}

	private JSONObject upload(String id, String fileName, String content) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("id", id);
		// ByteArrayResource has no filename of its own; giving it one makes the multipart part a
		// file named fileName.
		form.add("file", new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
			@Override
			public String getFilename() {
				return fileName;
			}
		});
		return JSON.parseObject(exchange(HttpMethod.POST, BASE + "upload", form, MediaType.MULTIPART_FORM_DATA).getBody());
	}

	@Test
	void definitionsFormATreeThatFollowsAMove() {
		String tag = UUID.randomUUID().toString().substring(0, 8);
		assertTrue(get(BASE).getBody().contains("报表管理"));
		// G becomes the new parent, P is a top-level report whose path is just its own RWID, and C
		// under P has the path P_C.
		String g = add("G" + tag, null).getString("rwid");
		JSONObject p = add("P" + tag, null);
		String pId = p.getString("rwid");
		assertEquals(pId, p.getString("sys_PARENTS"));
		String cId = add("C" + tag, pId).getString("rwid");
		assertEquals(pId + "_" + cId, query("RWID", cId).getJSONObject(0).getString("sys_PARENTS"));

		// 移动 P 到 G 之下: P 的下级 C 的 SYS_PARENTS 随之改变
		Map<String, Object> move = new HashMap<>(Map.of("RWID", pId, "SYS_PARENTID", g, "REP_MINGC", "P2" + tag));
		assertEquals("OK", json(HttpMethod.POST, BASE + "modify", move).getString("state"));
		// Three rows answer the SYS_PARENTID query for G once P is moved, and C's path now starts
		// with G: G_P_C.
		assertEquals(3, query("SYS_PARENTID", g).size());
		assertEquals(g + "_" + pId + "_" + cId, query("RWID", cId).getJSONObject(0).getString("sys_PARENTS"));
		// quickQuery finds the renamed P by its new name alone, exactly one row.
		Object quick = Map.of("query", Map.of("quickQuery", List.of(Map.of("name", "REP_MINGC", "val", "P2" + tag))));
		JSONArray found = json(HttpMethod.POST, BASE + "queryex", quick).getJSONArray("obj");
		assertEquals(1, found.size());
		assertEquals(pId, found.getJSONObject(0).getString("rwid"));

		// Removing all three leaves nothing under G; an empty id list is refused with the
		// select-a-report message.
		remove(g + "," + pId + "," + cId);
		assertEquals(0, query("SYS_PARENTID", g).size());
		assertEquals("请选择需要删除的报表", json(HttpMethod.DELETE, BASE + "remove", Map.of("ids", "")).getString("msg"));
	}

	@Test
	void uploadTakesTheUrlFromTheDictionaryAndDownloadReturnsTheFile() {
		String tag = UUID.randomUUID().toString().substring(0, 8);
		String id = add("R" + tag, null).getString("rwid");
		// The reply's rep_LUJ is the viewer URL built from the report's RWID; download returns the
		// uploaded text as the body, with a file name ending in the upload's .xlsx.
		JSONObject up = upload(id, "sales.xlsx", "xlsx " + tag);
		assertEquals("OK", up.getString("state"), up.toJSONString());
		assertEquals("/manager/corereport/reportserver?reportid=" + id, up.getJSONObject("obj").getString("rep_LUJ"));

		ResponseEntity<String> file = get(BASE + "download?id=" + id);
		assertEquals("xlsx " + tag, file.getBody());
		assertTrue(file.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION).endsWith(".xlsx"));

		// An unknown id gets the export-failed message as JSON instead of a file.
		String unknown = JSON.parseObject(get(BASE + "download?id=" + UUID.randomUUID()).getBody()).getString("msg");
		assertEquals("导出失败：无法获取报表信息", unknown);
		remove(id);
	}

	@Test
	void dataSourceRunsWithPagingTotalAndAdvancedQuery() {
		String tag = UUID.randomUUID().toString();
		String reportId = UUID.randomUUID().toString().replace("-", "");
		for (String code : new String[] {"a", "b", "c"}) {
			jdbc.update("INSERT INTO CORE_REPORT (RWID, REP_BIANH, REP_MINGC, SOURCEID) VALUES (?, ?, ?, ?)",
					UUID.randomUUID().toString().replace("-", ""), code, "row " + code, tag);
		}
		template(reportId, "ds1", "SELECT REP_BIANH, REP_MINGC FROM CORE_REPORT WHERE SOURCEID = #{tag}");
		try {
			// A mutable map, since later steps change it; page 1 with limit 2 returns two of the
			// three matching rows while total counts all three.
			Map<String, Object> params = new HashMap<>(Map.of("reportId", reportId, "dsId", "ds1", "tag", tag, "page", 1, "limit", 2));
			JSONObject page = json(HttpMethod.POST, "/report/query", params);
			assertEquals(3, page.getIntValue("total"), page.toJSONString());
			assertEquals(2, page.getJSONArray("obj").size());

			// advQuery adds a condition on REP_BIANH with value b to the data source's SQL,
			// leaving one row, row b.
			params.put("query", Map.of("advQuery", List.of(Map.of("name", "REP_BIANH", "val", "b"))));
			JSONArray rows = json(HttpMethod.POST, "/report/query", params).getJSONArray("obj");
			assertEquals(1, rows.size());
			assertEquals("row b", rows.getJSONObject(0).getString("REP_MINGC"));

			// A dsId missing from the template is refused with a message naming it.
			params.put("dsId", "nope");
			assertEquals("请求确认数据源[nope]是否设置SQL", json(HttpMethod.POST, "/report/query", params).getString("msg"));
		} finally {
			jdbc.update("DELETE FROM CORE_REPORT WHERE SOURCEID = ?", tag);
			jdbc.update("DELETE FROM CORE_BAOBGL WHERE RWID = ?", reportId);
		}
	}

	@Test
	void reportRunsAndExportsInEachFormat() {
		String name = "R" + UUID.randomUUID().toString().substring(0, 8);
		String id = add(name, null).getString("rwid");
		// The SQL selects the name of the report whose RWID is passed as reportId, so every
		// rendered form of this report must contain its name.
		template(id, "ds1", "SELECT REP_MINGC FROM CORE_REPORT WHERE RWID = #{reportId}");
		try {
			// The viewer page behind the upload's URL has the report name as its title and loads
			// getreportfile for this report, which renders the name in a table cell.
			String url = upload(id, "r.xlsx", "xlsx").getJSONObject("obj").getString("rep_LUJ");
			String viewer = get(url).getBody();
			assertTrue(viewer.contains("<title>" + name + "</title>") && viewer.contains("getreportfile?reportid=" + id), viewer);

			String html = get(BASE + "getreportfile?reportid=" + id).getBody();
			assertTrue(html.contains("<td>" + name + "</td>"), html);

			// format=xlsx answers as an attachment containing the name in quotes;
			// reportservercontent returns the csv Base64-encoded in obj.
			ResponseEntity<String> xlsx = get(BASE + "reportserver?format=xlsx&reportid=" + id);
			assertTrue(xlsx.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION).startsWith("attachment"));
			assertTrue(xlsx.getBody().contains("\"" + name + "\""), xlsx.getBody());

			JSONObject content = json(HttpMethod.POST, BASE + "reportservercontent", Map.of("reportid", id, "format", "csv"));
			assertTrue(new String(Base64.getDecoder().decode(content.getString("obj")), StandardCharsets.UTF_8).contains("\"" + name + "\""));

			String unknown = UUID.randomUUID().toString();
			assertEquals("报表不存在：" + unknown, json(HttpMethod.POST, BASE + "reportservercontent", Map.of("reportid", unknown)).getString("msg"));
		} finally {
			// The template was inserted with SQL and is deleted the same way, then the report
			// through the endpoint.
			jdbc.update("DELETE FROM CORE_BAOBGL WHERE RWID = ?", id);
			remove(id);
		}
	}

	@Test
	void dataSourceSqlKeepsDollarsBackslashesAndQuestionMarksAsWritten() {
		// The tag contains $1 and ?, which regex replacement strings and JDBC placeholders treat
		// specially; the rows match only if it reaches the database as written.
		String tag = "US$1?" + UUID.randomUUID().toString().substring(0, 8);
		String reportId = UUID.randomUUID().toString().replace("-", "");
		rows(tag);
		// The Java literal 'row\\_%' is row\_% in SQL, an escaped underscore, so row_a, row_b and
		// row_c all match and skip then drops c.
		template(reportId, "ds1", "SELECT REP_BIANH FROM CORE_REPORT WHERE SOURCEID = #{tag} AND REP_BIANH <> #{skip} AND REP_MINGC LIKE 'row\\_%'");
		try {
			// FIELD and ORDER sort by REP_BIANH descending, so the expected result is exactly b
			// then a.
			Map<String, Object> params = Map.of("reportId", reportId, "dsId", "ds1", "tag", tag, "skip", "c", "FIELD", "REP_BIANH", "ORDER", "DESC");
			JSONObject ret = json(HttpMethod.POST, "/report/query", params);
			assertEquals("[{\"REP_BIANH\":\"b\"},{\"REP_BIANH\":\"a\"}]", String.valueOf(ret.getJSONArray("obj")), ret.toJSONString());
		} finally {
			jdbc.update("DELETE FROM CORE_REPORT WHERE SOURCEID = ?", tag);
			jdbc.update("DELETE FROM CORE_BAOBGL WHERE RWID = ?", reportId);
		}
	}

	@Test
	void positionFunctionsKeepTheirArgumentOrderAcrossDialects() throws Exception {
		String tag = UUID.randomUUID().toString();
		String reportId = UUID.randomUUID().toString().replace("-", "");
		rows(tag);
		// MySQL: charindex(子串, 串) 改写为 instr(串, 子串)；'ab' 中 'b' 在第 2 位, 'aa'/'ac' 中为 0
		template(reportId, "ds1", "SELECT SUM(CHARINDEX('b', CONCAT('a', REP_BIANH))) AS POS FROM CORE_REPORT WHERE SOURCEID = #{tag}");
		try {
			JSONObject ret = json(HttpMethod.POST, "/report/query", Map.of("reportId", reportId, "dsId", "ds1", "tag", tag));
			// Summing gives 0 + 2 + 0 = 2; with the arguments not swapped, instr would look for
			// each concatenation inside 'b' and the sum would be 0.
			assertEquals(2, ret.getJSONArray("obj").getJSONObject(0).getIntValue("POS"), ret.toJSONString());
			// 分页时的总数查询同样改写
			ret = json(HttpMethod.POST, "/report/query", Map.of("reportId", reportId, "dsId", "ds1", "tag", tag, "page", 1, "limit", 10));
			assertEquals(2, ret.getJSONArray("obj").getJSONObject(0).getIntValue("POS"), ret.toJSONString());
		} finally {
			jdbc.update("DELETE FROM CORE_REPORT WHERE SOURCEID = ?", tag);
			jdbc.update("DELETE FROM CORE_BAOBGL WHERE RWID = ?", reportId);
		}
		// The rewrite also runs the other way: for sqlserver, INSTR(string, sub) becomes
		// charindex(sub, string).
		assertEquals("SELECT charindex('x', NAME) FROM T",
				PluginProcessorBuilder.getProcessor("sqlserver").processNoPageSql(new HashMap<>(), "SELECT INSTR(NAME, 'x') FROM T"));
	}

	@Test
	void copyToSeveralOrgsCopiesTheSourceTreeIntoEach() {
		String tag = UUID.randomUUID().toString().substring(0, 8);
		String p = add("P" + tag, null).getString("rwid");
		String c = add("C" + tag, p).getString("rwid");
		List<String> orgs = List.of(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		try {
			// P and C are both copied into each of two random orgs, with an empty sourceorgid.
			Map<String, Object> copy = Map.of("srcids", List.of(p, c), "desorgid", orgs, "sourceorgid", "");
			assertEquals("OK", json(HttpMethod.POST, BASE + "copyto", copy).getString("state"));
			for (String org : orgs) {
				// A copy's SOURCEID holds the RWID it was copied from; in each org the copied P is
				// a root, and the copied C hangs under it with the path P_C built from the new
				// RWIDs.
				String sql = "SELECT RWID, SYS_PARENTID, SYS_PARENTS FROM CORE_REPORT WHERE ORGID = ? AND SOURCEID = ?";
				Map<String, Object> cp = jdbc.queryForMap(sql, org, p);
				Map<String, Object> cc = jdbc.queryForMap(sql, org, c);
				assertEquals(cp.get("RWID"), cp.get("SYS_PARENTS"));
				assertEquals(cp.get("RWID"), cc.get("SYS_PARENTID"));
				assertEquals(cp.get("RWID") + "_" + cc.get("RWID"), cc.get("SYS_PARENTS"));
			}
		} finally {
			// Copies are removed by org, then the originals through the endpoint.
			jdbc.update("DELETE FROM CORE_REPORT WHERE ORGID IN (?, ?)", orgs.get(0), orgs.get(1));
			remove(p + "," + c);
		}
	}
}
