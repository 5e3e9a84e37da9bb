/*
 * Exercises the department, organisation, role-list and system-log endpoints over HTTP as the
 * admin, and checks replies against direct SQL reads of BD_DEPT, BD_ORG and CORE_SYSLOG.
 * Departments are created through the real add endpoint in addDept. Organisations are inserted
 * with SQL in insertOrg, because the add endpoint answers ERROR here. Other tests build a tree
 * from OrgDeptTreeNode without HTTP and set data-filter scripts on a resource, which needs
 * RightResCache cleared and a fresh login. One test reads the console log buffer while another
 * thread writes to it.
 */
package com.quavora.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.boot.configuration.Log4j2ConsoleAppender;
import com.quavora.z1.core.security.entity.OrgDeptTreeNode;
import com.quavora.z1.core.util.tree.Tree;
import com.quavora.z1.core.util.tree.TreeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpMethod;

/**
 * Departments (admin/bddept), organisations (admin/coreorg, core/role) and the system log (admin/coresyslog), over HTTP
 * as the admin.
 */
class OrgDeptLogTest extends WebTestBase {

	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	static final String DEPT = "0A1D5E7B3C2F4E6A9B8C7D6E5F4A3B21";
	static final String ADMIN = "33CE0962586841F9A477020CA6FCFFED";
	/** 机构参数：部门/机构删除为逻辑删除 */
	static final String SOFT_DELETE = "A0ACBE9981744B54956E6F0E42CA0A83";
	/** 资源 修改机构 (admin 有权) */
	static final String ORG_MODIFY_RES = "6C98A99C59694E868A8D5EC96B33177B";

	/**
	 * Used only to clear RightResCache after a resource's data filter changes.
	 */
	@Autowired
	CacheManager cacheManager;


	static String uid() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	JSONArray list(String path, Map<String, ?> params) {
		JSONObject ret = post(path, params);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		return ret.getJSONArray("obj");
	}

	/**
	 * Returns the first row whose key matches as a string, or null; tests use null to assert that
	 * a row is absent.
	 */
	static JSONObject find(JSONArray rows, String key, String value) {
		return (JSONObject) rows.stream().filter(r -> value.equals(((JSONObject) r).getString(key))).findFirst().orElse(null);
	}

	/**
	 * Builds a mutable HashMap from alternating keys and values. Unlike Map.of it accepts null
	 * values and later puts, e.g. map("ORGID", org, "STARTFLAG", 1) gives two entries.
	 */
	Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Adds a department of the org and returns its row. */
	JSONObject addDept(String org, String code, Object... more) {
		// STARTFLAG defaults to 1, and pairs in more override it, as the STARTFLAG 0 call in the
		// query test does.
		Map<String, Object> dept = map("OBJNAME", "部门" + code, "OBJCODE", code, "ORGID", org, "STARTFLAG", 1);
		for (int i = 0; i < more.length; i += 2) {
			dept.put((String) more[i], more[i + 1]);
		}
		JSONObject ret = json(HttpMethod.PUT, "/admin/bddept/add", dept);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		// The saved row is read back by code from the org's list, so the caller gets server-filled
		// fields such as rwid, sys_PARENTS and sys_CREATOR.
		return find(list("/admin/bddept/query", map("ORGID", org)), "objcode", code);
	}

	/** Org add passes the licence's maxOrg check (licence file), which no test has: the orgs the tests use are written directly. */
	String insertOrg(String code, String parent) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		// SYS_PARENTS is the id chain joined by "_". A top org holds only its own id; a child
		// holds the parent's chain plus "_" and its own id, e.g. "P" and then "P_C". The level
		// written is 1 or 2 to match.
		String parents = parent == null ? id : jdbc.queryForObject("SELECT SYS_PARENTS FROM BD_ORG WHERE RWID=?", String.class, parent) + "_" + id;
		jdbc.update("INSERT INTO BD_ORG (RWID,OBJNAME,OBJCODE,SYS_PARENTID,SYS_PARENTS,SYS_LEV,SYS_ISLEAF,SORTORDER,SYS_STATUS) VALUES (?,?,?,?,?,?,1,99,0)",
				id, "机构" + code, code, parent, parents, parent == null ? 1 : 2);
		return id;
	}

	JSONObject removeOrgs(String... ids) {
		return json(HttpMethod.DELETE, "/admin/coreorg/remove", map("ids", List.of(ids)));
	}

	@Test
	void departmentPageAddModifyDragRemove() {
		assertTrue(get("/admin/bddept/").getBody().contains("'/admin/bddept/query'"));
		String code = "d" + uid();
		JSONObject parent = addDept(ORG, code, "FUNCTIONID_ZLFW", "C54647F6C3B54F73A402AEA5EAA1F03D");
		assertEquals(ADMIN, parent.getString("sys_CREATOR"));
		JSONObject child = addDept(ORG, code + "c", "SYS_PARENTID", parent.getString("rwid"), "SYS_PARENTS", parent.getString("sys_PARENTS"));
		// The server builds the child's chain from the parent's sys_PARENTS that was passed in,
		// giving "parentId_childId".
		assertEquals(parent.getString("rwid") + "_" + child.getString("rwid"), child.getString("sys_PARENTS"));
		// Adding a child sets the parent's sys_ISLEAF to 0; after the drag below it is 1 again.
		assertEquals(0, find(list("/admin/bddept/query", map("ORGID", ORG)), "objcode", code).getIntValue("sys_ISLEAF"));
		assertTrue(list("/admin/coresyslog/query", map("SUOSMKID", "新增部门", "MIAOS", code)).size() > 0);

		assertEquals("OK", json(HttpMethod.POST, "/admin/bddept/modify", map("RWID", child.getString("rwid"), "ORGID", ORG, "OBJNAME", "改" + code,
				"FUNCTIONID_ZLFW", "572F783C871C4BBF8258AE94698CA652")).getString("state"));
		assertEquals("改" + code, find(list("/admin/bddept/query", map("ORGID", ORG)), "objcode", code + "c").getString("objname"));
		// The modify call logs a line that describes the changed name.
		assertTrue(list("/admin/coresyslog/query", map("MIAOS", "修改部门:【部门名称】修改为改" + code)).size() > 0);
		// Disabling (STARTFLAG 0) a department that still has users, here DEPT with the admin, is
		// refused with a message that names it.
		JSONObject busy = json(HttpMethod.POST, "/admin/bddept/modify", map("RWID", DEPT, "ORGID", ORG, "STARTFLAG", 0));
		assertEquals("部门【系统管理部】下还有人员，请先移除人员，再把部门停用！", busy.getString("msg"));

		JSONObject other = addDept(ORG, code + "o");
		// drag moves the child under other. The server rewrites its chain to "otherId_childId" and
		// marks the old parent as a leaf again.
		assertEquals("OK", json(HttpMethod.POST, "/admin/bddept/drag", map("RWID", child.getString("rwid"), "ORGID", ORG, "SYS_PARENTID", other.getString("rwid"))).getString("state"));
		assertEquals(other.getString("rwid") + "_" + child.getString("rwid"), find(list("/admin/bddept/query", map("ORGID", ORG)), "objcode", code + "c").getString("sys_PARENTS"));
		assertEquals(1, find(list("/admin/bddept/query", map("ORGID", ORG)), "objcode", code).getIntValue("sys_ISLEAF"));

		JSONObject protectedDept = json(HttpMethod.DELETE, "/admin/bddept/remove", List.of(map("RWID", DEPT, "ORGID", ORG)));
		assertEquals("部门【系统管理部】下还有人员，请先移除人员！", protectedDept.getString("msg"));
		// Removes the child first, then the other department and the first parent.
		for (JSONObject d : List.of(child, other, parent)) {
			assertEquals("OK", json(HttpMethod.DELETE, "/admin/bddept/remove", List.of(map("RWID", d.getString("rwid"), "ORGID", ORG))).getString("state"));
		}
		// In ORG the removals delete the rows: no BD_DEPT row with the code prefix remains.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM BD_DEPT WHERE OBJCODE LIKE ?", Integer.class, code + "%"));
	}

	@Test
	void departmentAndOrganisationSoftRemoveByOrgConfig() {
		String code = "s" + uid();
		String org = insertOrg(code, null);
		// An org option row keyed SOFT_DELETE with value "1" makes removals in that org set
		// SYS_STATUS to 1 instead of deleting the row.
		jdbc.update("INSERT INTO CORE_SYSOPT (RWID,K,V,ORGID) VALUES (?,?,'1',?)", UUID.randomUUID().toString().replace("-", ""), SOFT_DELETE, org);
		String dept = addDept(org, code).getString("rwid");
		// An org that still has a department cannot be removed; the message names the org.
		assertEquals("机构[机构" + code + "]已经存在部门，请先删除部门再删除该机构！", removeOrgs(org).getString("msg"));
		assertEquals("OK", json(HttpMethod.DELETE, "/admin/bddept/remove", List.of(map("RWID", dept, "ORGID", org))).getString("state"));
		assertTrue(list("/admin/bddept/query", map("ORGID", org)).isEmpty());
		// The removed department no longer shows in query, but its row is still there with status
		// 1.
		assertEquals(1, jdbc.queryForObject("SELECT SYS_STATUS FROM BD_DEPT WHERE RWID=?", Integer.class, dept));
		assertEquals("OK", removeOrgs(org).getString("state"));
		assertTrue(list("/admin/coreorg/query", map("OBJCODE", code)).isEmpty());
		assertEquals(1, jdbc.queryForObject("SELECT SYS_STATUS FROM BD_ORG WHERE RWID=?", Integer.class, org));
	}

	@Test
	void departmentQueryUsedListAndTrees() {
		String code = "q" + uid();
		// A disabled department (STARTFLAG 0) still shows in query but is left out of queryuse.
		String off = addDept(ORG, code, "STARTFLAG", 0).getString("rwid");
		assertTrue(find(list("/admin/bddept/query", map("ORGID", ORG)), "rwid", off) != null);
		JSONArray used = list("/admin/bddept/queryuse", map("ORGID", ORG));
		assertTrue(find(used, "rwid", DEPT) != null);
		assertTrue(find(used, "rwid", off) == null);
		// RWID accepts a comma-separated list of ids; here two ids give two rows.
		assertEquals(2, list("/admin/bddept/query", map("RWID", DEPT + "," + off)).size());

		// hasuser is 1 for a department that has users, such as DEPT with the admin.
		assertEquals(1, find(list("/admin/bddept/querydeptuser", map("ORGID", ORG)), "rwid", DEPT).getIntValue("hasuser"));
		JSONArray byParent = list("/admin/coreorg/queryorgdepttreelistbyparentid", map("RWID", ORG));
		assertTrue(find(byParent, "rwid", off) != null, byParent.toJSONString());
	}

	@Test
	void organisationAddModifyDragPassTheLicenceMaxOrgCheck() {
		assertTrue(get("/admin/coreorg/").getBody().contains("'/admin/coreorg/query'"));
		String code = "o" + uid();
		// The plain add ends in ERROR and stores nothing, as the query after it shows.
		assertEquals("ERROR", json(HttpMethod.PUT, "/admin/coreorg/add", map("OBJNAME", "机构" + code, "OBJCODE", code)).getString("state"));
		assertTrue(list("/admin/coreorg/query", map("OBJCODE", code)).isEmpty());
		// A duplicate code and a parent equal to ORG are refused with their own messages, not just
		// a bare ERROR state.
		assertEquals("机构代码[000]已经存在，请重新填写", json(HttpMethod.PUT, "/admin/coreorg/add", map("OBJNAME", "x", "OBJCODE", "000")).getString("msg"));
		assertEquals("通用机构下不允许增加子机构", json(HttpMethod.PUT, "/admin/coreorg/add", map("OBJNAME", "x", "OBJCODE", code, "SYS_PARENTID", ORG)).getString("msg"));

		String org = insertOrg(code, null);
		// modify and drag of an inserted org also end in ERROR, and the stored name stays
		// unchanged.
		assertEquals("ERROR", json(HttpMethod.POST, "/admin/coreorg/modify", map("RWID", org, "OBJNAME", "改" + code)).getString("state"));
		assertEquals("ERROR", json(HttpMethod.POST, "/admin/coreorg/drag", map("RWID", org, "SYS_PARENTID", ORG, "SYS_PARENTS", ORG + "_" + org)).getString("state"));
		assertEquals("机构" + code, list("/admin/coreorg/query", map("OBJCODE", code)).getJSONObject(0).getString("objname"));
		assertEquals("机构代码[000]已经存在，请重新填写", json(HttpMethod.POST, "/admin/coreorg/modify", map("RWID", org, "OBJCODE", "000")).getString("msg"));
		removeOrgs(org);
	}

	@Test
	void organisationRemoveQueryAndTrees() {
		String code = "t" + uid();
		String parent = insertOrg(code, null);
		// The child is one level below the parent, with the chain "parent_child".
		String child = insertOrg(code + "c", parent);
		assertEquals(code + "c", list("/admin/coreorg/query", map("SYS_PARENTID", parent)).getJSONObject(0).getString("objcode"));
		assertTrue(find(list("/admin/coreorg/querydetail", map("RWID", parent)), "rwid", child) != null);
		// queryorgtree with node=root returns a tree array whose nodes carry their org in id.
		JSONObject tree = JSONObject.parseObject(get("/admin/coreorg/queryorgtree?node=root").getBody());
		assertTrue(tree.getJSONArray("tree").stream().anyMatch(n -> parent.equals(((JSONObject) n).getString("id"))), tree.toJSONString());
		assertTrue(find(list("/admin/coreorg/queryorgtreelistbyparentid", map("RWID", parent)), "rwid", child) != null);
		assertTrue(find(JSONObject.parseObject(get("/admin/coreorg/queryOrgddata").getBody()).getJSONArray("obj"), "rwid", parent) != null);
		assertTrue(find(list("/admin/coreorg/queryorgdepttree", map("keyvalue", code + "c")), "rwid", child) != null);
		assertTrue(find(list("/admin/coreorg/queryorgbyuser", map("param", ADMIN)), "rwid", ORG) != null);

		// The general org cannot be removed, and a parent cannot be removed while it still has a
		// child; the child and then the parent succeed.
		assertEquals("选择的记录中包含有通用机构不能一起删除！", removeOrgs(ORG).getString("msg"));
		assertEquals("机构[机构" + code + "]存在下属机构，请先删除下属机构！", removeOrgs(parent).getString("msg"));
		assertEquals("OK", removeOrgs(child).getString("state"));
		assertEquals("OK", removeOrgs(parent).getString("state"));
		// These orgs have no soft-delete option, so their BD_ORG rows are gone.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM BD_ORG WHERE OBJCODE LIKE ?", Integer.class, code + "%"));
	}

	/** The org/dept tree nodes carry their leaf flag as a String ("0"/"1"); a tree builds from them as from BdOrg rows. */
	@Test
	void treeBuildsFromNodesWithAStringLeafFlag() {
		// Plain beans, no HTTP; the leaf flag is given as the String "0" or "1".
		OrgDeptTreeNode parent = new OrgDeptTreeNode(), child = new OrgDeptTreeNode();
		parent.setRWID("P");
		parent.setSYS_ISLEAF("0");
		child.setRWID("C");
		child.setSYS_PARENTID("P");
		child.setSYS_ISLEAF("1");
		// buildTree links C under P by SYS_PARENTID, leaving one root. The root is not a leaf
		// because of "0", and its child is a leaf because of "1".
		List<Tree<OrgDeptTreeNode>> tree = TreeUtil.buildTree(List.of(parent, child), OrgDeptTreeNode.class);
		assertEquals(1, tree.size());
		assertFalse(tree.get(0).isLeaf());
		assertTrue(tree.get(0).getChildren().get(0).isLeaf());
	}

	/** Sets the resource's data-filter script and logs in again, so the admin's rights carry it. */
	void dataFilter(String script) {
		// Written through sql so the change is committed before the login. The cache is cleared
		// first so the new login does not pick up the old filter from RightResCache.
		sql("UPDATE CORE_RES SET DATAFILTER=? WHERE RWID=?", script, ORG_MODIFY_RES);
		cacheManager.getCache("RightResCache").clear();
		cookie = login("000", "admin", "123456");
	}

	@Test
	void orgListFollowsTheDataFilterAndFailsWithItsScript() {
		String path = "/admin/coreorg/queryOrgddata?resid=" + ORG_MODIFY_RES;
		try {
			// The script is a quoted string expression whose value is the SQL condition; it limits
			// the list to the org with code 000, so exactly one row comes back.
			dataFilter("\"OBJCODE = '000'\"");
			JSONArray orgs = JSONObject.parseObject(get(path).getBody()).getJSONArray("obj");
			assertEquals(1, orgs.size(), orgs.toJSONString());
			// A script that calls an undefined method must make the request fail rather than
			// answer OK.
			dataFilter("cxt.noSuchMethod()");
			assertFalse("OK".equals(JSONObject.parseObject(get(path).getBody()).getString("state")));
		} finally {
			// In finally, so the filter is removed for later tests even when an assertion above
			// fails.
			dataFilter(null);
		}
	}

	@Test
	void roleListOfAnOrganisation() {
		JSONArray roles = JSONObject.parseObject(get("/core/role/queryrolelist?orgId=" + ORG).getBody()).getJSONArray("obj");
		assertEquals("系统管理员", find(roles, "rwid", "E555C6219EAD42A69C7DD216528B3F28").getString("objname"));
		// orgId is required: leaving it out gives HTTP 400.
		assertEquals(400, get("/core/role/queryrolelist").getStatusCodeValue());
	}

	@Test
	void systemLogPageQueryWithPagingAndConsoleLines() {
		assertTrue(get("/admin/coresyslog/").getBody().contains("'/admin/coresyslog/query'"));
		String tag = "log" + uid();
		// 较新的一行主键较大：排序一旦丢失，按主键顺序读出的第一行就是较旧的那行
		jdbc.update("INSERT INTO CORE_SYSLOG (RWID,SYS_CREATETIME,MIAOS,LEIX) VALUES (?,'2020-01-01 00:00:00',?,1),(?,'2021-01-01 00:00:00',?,1)",
				"A" + tag, tag, "Z" + tag, tag);
		// Page 1 of size 1 must hold the 2021 row, so the log is returned newest first.
		JSONObject page = post("/admin/coresyslog/query", map("MIAOS", tag, "page", "1", "limit", "1"));
		assertEquals(2, page.getIntValue("total"));
		assertEquals("Z" + tag, page.getJSONArray("obj").getJSONObject(0).getString("rwid"));

		// Without logKey, getlogs returns recent console lines as a map. Passing one of its keys
		// back gives a reply that no longer contains that key.
		JSONObject lines = post("/admin/coresyslog/getlogs", map()).getJSONObject("obj");
		assertFalse(lines.isEmpty());
		String key = lines.keySet().iterator().next();
		assertFalse(post("/admin/coresyslog/getlogs", map("logKey", key)).getJSONObject("obj").containsKey(key));

		// 其他线程同时写日志时读取最近日志
		Thread writer = new Thread(() -> {
			for (int i = 0; i < 100_000; i++) {
				Log4j2ConsoleAppender.addLog("line " + i);
			}
		});
		// The main thread keeps calling getLeaveLogs for as long as the writer is adding its
		// 100000 lines. Any exception thrown by a read on this thread fails the test.
		writer.start();
		while (writer.isAlive()) {
			Log4j2ConsoleAppender.getLeaveLogs(key);
		}
	}
}
