/*
 * Drives the user administration and user private data endpoints over HTTP, logged in as the
 * admin. It checks the stored rows, the audit log entries and the login effects the calls cause.
 * Each test makes its own accounts with a random suffix from uid, so names do not clash between
 * tests or reruns on the shared database. addUser and users assert the OK state themselves, so a
 * failed call stops the test with the server's JSON as the message. Some tests switch cookie to
 * another user and back, then remove the users they made.
 */
package com.quavora.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Administration of users (admin/coreuser) and of user private data (admin/coreupd), over HTTP as the admin.
 */
class CoreUserAdminTest extends WebTestBase {

	/**
	 * Seeded row ids: ORG is the org that new users are put in, DEPT is a department that contains
	 * the admin, ROLE is a role the admin holds in DEPT, and ADMIN is the admin's user id.
	 */
	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	static final String DEPT = "0A1D5E7B3C2F4E6A9B8C7D6E5F4A3B21";
	static final String ROLE = "E555C6219EAD42A69C7DD216528B3F28";
	static final String ADMIN = "33CE0962586841F9A477020CA6FCFFED";

	/**
	 * Ten hex characters of a random UUID, e.g. "u" + "3f9a0c12be", so a rerun on the same
	 * database does not meet the accounts of earlier runs.
	 */
	static String uid() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** Adds a user through the HTTP call and returns it. */
	JSONObject addUser(String account, Object... more) {
		Map<String, Object> user = new HashMap<>();
		user.put("ZHANGHM", account);
		user.put("OBJNAME", "用户" + account);
		user.put("ORGID", ORG);
		// more holds keys and values in turn, e.g. ("PSW", "pwx") sets PSW. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < more.length; i += 2) {
			user.put((String) more[i], more[i + 1]);
		}
		// Sent as a PUT with a JSON body. The obj in the reply is the saved user, with the
		// generated rwid that the tests use for later calls and for cleanup.
		JSONObject ret = json(HttpMethod.PUT, "/admin/coreuser/add", user);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		return ret.getJSONObject("obj");
	}

	JSONArray users(String path, Map<String, ?> params) {
		JSONObject ret = post(path, params);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		return ret.getJSONArray("obj");
	}

	/**
	 * Compares string values, so numeric columns match their decimal text. Rows without the key
	 * never match.
	 */
	static boolean has(JSONArray rows, String key, String value) {
		return rows.stream().anyMatch(r -> value.equals(((JSONObject) r).getString(key)));
	}

	@Test
	void userPageAddModifyRemove() {
		// The page is recognised by the query URL embedded in its script.
		assertTrue(get("/admin/coreuser/").getBody().contains("'/admin/coreuser/query'"));
		String acc = "u" + uid();
		JSONObject user = addUser(acc, "FUNCTIONID_ZLFW", "84875A92F6C344908704A4DF59FF22B2");
		String id = user.getString("rwid");
		// Rows come back with keys such as sys_CREATOR and objname, not the upper-case names used
		// in requests, so each assertion reads the key exactly as the server returns it.
		JSONObject db = users("/admin/coreuser/query", Map.of("ZHANGHM", acc)).getJSONObject(0);
		assertEquals(ADMIN, db.getString("sys_CREATOR"));
		assertNotNull(db.get("sys_CREATETIME"));
		// The audit row for the add is found by module label and account. Its description starts
		// with the add label and lists the fields as 【label】为【value】.
		JSONObject audit = users("/admin/coresyslog/query", Map.of("SUOSMKID", "新增用户", "MIAOS", acc)).getJSONObject(0);
		assertTrue(audit.getString("miaos").startsWith("新增用户:"), audit.getString("miaos"));
		assertTrue(audit.getString("miaos").contains("【账号】为【" + acc + "】"), audit.getString("miaos"));

		// A second add with the same account is refused with a message that names the account.
		JSONObject dup = json(HttpMethod.PUT, "/admin/coreuser/add", Map.of("ZHANGHM", acc, "ORGID", ORG));
		assertEquals("账号【" + acc + "】已经存在", dup.getString("msg"));

		assertEquals("OK", json(HttpMethod.POST, "/admin/coreuser/modify", Map.of("RWID", id, "OBJNAME", "改名" + acc)).getString("state"));
		db = users("/admin/coreuser/query", Map.of("ZHANGHM", acc)).getJSONObject(0);
		assertEquals("改名" + acc, db.getString("objname"));
		// Editing the admin id is refused with a message, whatever fields are sent; the removal
		// below is refused the same way.
		assertEquals("系统管理员不能编辑！", json(HttpMethod.POST, "/admin/coreuser/modify", Map.of("RWID", ADMIN, "OBJNAME", "x")).getString("msg"));

		assertEquals("系统管理员不能删除！", json(HttpMethod.DELETE, "/admin/coreuser/remove", Map.of("ids", List.of(ADMIN), "orgid", ORG)).getString("msg"));
		// remove takes a list of ids plus the org. Afterwards the account query is empty, and the
		// first log row that mentions the id begins with the delete label.
		assertEquals("OK", json(HttpMethod.DELETE, "/admin/coreuser/remove", Map.of("ids", List.of(id), "orgid", ORG)).getString("state"));
		assertTrue(users("/admin/coreuser/query", Map.of("ZHANGHM", acc)).isEmpty());
		JSONArray log = users("/admin/coresyslog/query", Map.of("MIAOS", id));
		assertTrue(log.getJSONObject(0).getString("miaos").startsWith("删除"), log.toJSONString());
	}

	@Test
	void queryWithPagingDeptUsersAndUsersByDeptRole() {
		String acc = "p" + uid();
		addUser(acc + "b");
		addUser(acc + "a");
		// With page 1 and limit 1, total still counts both matches. The one row returned is the
		// "a" account although it was added second, so the list is ordered by account, not by
		// insertion.
		JSONObject page = post("/admin/coreuser/query", Map.of("ZHANGHM", acc, "page", "1", "limit", "1"));
		assertEquals(2, page.getIntValue("total"));
		assertEquals(acc + "a", page.getJSONArray("obj").getJSONObject(0).getString("zhanghm"));

		assertTrue(has(users("/admin/coreuser/querydeptuser", Map.of("DEPTID", DEPT)), "rwid", ADMIN));
		JSONArray byRole = users("/admin/coreuser/queryusersbydeptrole", Map.of("DEPTID", DEPT, "ROLEID", ROLE));
		assertTrue(has(byRole, "USERID", ADMIN));
		// The first row can be read for the role name because ROLE limits the rows to that one
		// role.
		assertEquals("系统管理员", byRole.getJSONObject(0).getString("ROLENAME"));
	}

	@Test
	void usersOfAnOrganisation() {
		String acc = "o" + uid();
		addUser(acc);
		assertTrue(has(users("/admin/coreuser/getUserByOrgId", Map.of("ORGID", ORG)), "zhanghm", acc));
		// An empty ORGID is answered with state ERROR and the not-empty message in obj, not in
		// msg.
		JSONObject empty = post("/admin/coreuser/getUserByOrgId", Map.of("ORGID", ""));
		assertEquals("ERROR", empty.getString("state"));
		assertEquals("不允许为空", empty.getString("obj"));
	}

	@Test
	void currentUserInfoOwnInfoAndOwnPassword() {
		JSONObject info = post("/admin/coreuser/querycuruserinfo", Map.of());
		assertEquals("OK", info.getString("state"));
		assertEquals(ADMIN, info.getJSONObject("obj").getJSONObject("userCursor").getString("rwid"));

		String acc = "m" + uid();
		// PSW given at add becomes the new account's login password.
		String id = addUser(acc, "PSW", "pw" + acc).getString("rwid");
		// 登录需要角色：复制管理员的部门角色
		json(HttpMethod.POST, "/admin/coreuser/copyto", Map.of("fromUserId", ADMIN, "toUserId", id));
		// From here every helper call runs as the new user, because cookie is replaced.
		cookie = login("000", acc, "pw" + acc);
		assertNotNull(cookie);
		assertEquals("OK", json(HttpMethod.POST, "/admin/coreuser/modifyCurrUserinfo", Map.of("OBJNAME", "自改" + acc)).getString("state"));
		assertEquals("自改" + acc, post("/admin/coreuser/querycuruserinfo", Map.of()).getJSONObject("obj").getJSONObject("userCursor").getString("objname"));
		// A user may change only their own password; the admin's id is refused even with a valid
		// session.
		assertEquals("不允许修改别人的密码", json(HttpMethod.POST, "/admin/coreuser/modifypassword", Map.of("RWID", ADMIN, "PSW", "x")).getString("msg"));
		assertEquals("OK", json(HttpMethod.POST, "/admin/coreuser/modifypassword", Map.of("RWID", id, "PSW", "new" + acc)).getString("state"));
		// After the change the old password no longer logs in and the new one does.
		assertNull(login("000", acc, "pw" + acc));
		assertNotNull(login("000", acc, "new" + acc));
		// Logs in again as the admin so the cleanup removes the user with the same session as the
		// other tests.
		cookie = login("000", "admin", "123456");
		json(HttpMethod.DELETE, "/admin/coreuser/remove", Map.of("ids", List.of(id), "orgid", ORG));
	}

	@Test
	void unauditedUsersAreListedAndAudited() {
		assertTrue(get("/admin/coreuser/unaudit").getBody().contains("'/admin/coreuser/queryunaudit'"));
		String acc = "a" + uid();
		// With ISPASSED 0 the user shows in the unaudited list. audituser with ISPASSED 1 takes
		// the user out of that list and stores 1.
		String id = addUser(acc, "ISPASSED", 0).getString("rwid");
		assertTrue(has(users("/admin/coreuser/queryunaudit", Map.of("ZHANGHM", acc)), "rwid", id));
		assertEquals("OK", json(HttpMethod.POST, "/admin/coreuser/audituser", Map.of("ids", List.of(id), "ISPASSED", 1)).getString("state"));
		assertTrue(users("/admin/coreuser/queryunaudit", Map.of("ZHANGHM", acc)).isEmpty());
		assertEquals(1, users("/admin/coreuser/query", Map.of("ZHANGHM", acc)).getJSONObject(0).getIntValue("ispassed"));
	}

	@Test
	void resetPasswordUnlocksTheInitialPassword() {
		String acc = "r" + uid();
		String id = addUser(acc, "PSW", "pw" + acc).getString("rwid");
		json(HttpMethod.POST, "/admin/coreuser/copyto", Map.of("fromUserId", ADMIN, "toUserId", id));
		// The account was created with its own password, so 123456 fails at first. resetPw takes a
		// list of rows by RWID, and afterwards 123456 logs in.
		assertNull(login("000", acc, "123456"));
		assertEquals("OK", json(HttpMethod.POST, "/admin/coreuser/resetPw", List.of(Map.of("RWID", id))).getString("state"));
		assertNotNull(login("000", acc, "123456"));
		json(HttpMethod.DELETE, "/admin/coreuser/remove", Map.of("ids", List.of(id), "orgid", ORG));
	}

	@Test
	void avatarUpload() {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// A four-byte body. The anonymous subclass supplies a filename because ByteArrayResource
		// has none, and without a filename the part is not sent as a file upload.
		form.add("file", new ByteArrayResource(new byte[] {(byte) 0x89, 'P', 'N', 'G'}) {
			@Override
			public String getFilename() {
				return "toux.png";
			}
		});
		JSONObject ret = JSONObject.parseObject(exchange(HttpMethod.POST, "/admin/coreuser/upload", form, MediaType.MULTIPART_FORM_DATA).getBody());
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		JSONObject file = ret.getJSONArray("obj").getJSONObject(0);
		// The reply is checked only as text: it must name the file and contain filesres.
		assertTrue(file.toJSONString().contains("toux.png"), file.toJSONString());
		assertTrue(file.toJSONString().contains("filesres"), file.toJSONString());
	}

	@Test
	void moveToAnotherDepartmentAndCopyTo() {
		String acc = "d" + uid();
		String id = addUser(acc).getString("rwid");
		assertEquals("OK", json(HttpMethod.POST, "/admin/coreuser/copyto", Map.of("fromUserId", ADMIN, "toUserId", id)).getString("state"));
		// copyto gives the new user the admin's department and roles, so a row for the user with
		// DEPT appears.
		assertTrue(has(users("/admin/coreuser/queryusersbydeptrole", Map.of("USERID", id)), "DEPTID", DEPT));

		JSONObject dept = json(HttpMethod.PUT, "/admin/bddept/add", Map.of("OBJNAME", "部门" + acc, "OBJCODE", acc, "ORGID", ORG));
		assertEquals("OK", dept.getString("state"), dept.toJSONString());
		// The new department's id is found in the org's department list by its unique code.
		String deptId = users("/admin/bddept/query", Map.of("ORGID", ORG)).stream().map(d -> (JSONObject) d)
				.filter(d -> acc.equals(d.getString("objcode"))).findFirst().get().getString("rwid");
		assertEquals("OK", json(HttpMethod.POST, "/admin/coreuser/modifydept", Map.of("USERID", id, "DEPTID", deptId)).getString("state"));
		assertTrue(has(users("/admin/coreuser/querydeptuser", Map.of("DEPTID", deptId)), "rwid", id));
		// After modifydept, the user's mngdepns column holds the new department's name.
		assertEquals("部门" + acc, users("/admin/coreuser/query", Map.of("ZHANGHM", acc)).getJSONObject(0).getString("mngdepns"));
		// Leaving out DEPTID is refused with the message that user and department are both
		// required.
		assertEquals("用户和部门不能为空", json(HttpMethod.POST, "/admin/coreuser/modifydept", Map.of("USERID", id)).getString("msg"));
		json(HttpMethod.DELETE, "/admin/coreuser/remove", Map.of("ids", List.of(id), "orgid", ORG));
		// bddept/remove takes a list of {RWID, ORGID} rows, unlike user removal, which takes ids
		// and one orgid.
		json(HttpMethod.DELETE, "/admin/bddept/remove", List.of(Map.of("RWID", deptId, "ORGID", ORG)));
	}

	@Test
	void userPrivateDataAddModifyQueryRemove() {
		String scene = "s" + uid();
		// UPD_SHIYCJID is the scene id the content is stored under; the obj in the reply carries
		// the new rwid.
		JSONObject added = json(HttpMethod.PUT, "/admin/coreupd/add", Map.of("UPD_SHIYCJID", scene, "UPD_CONTENT", "一"));
		assertEquals("OK", added.getString("state"), added.toJSONString());
		String id = added.getJSONObject("obj").getString("rwid");
		assertEquals("一", users("/admin/coreupd/query", Map.of("updId", scene)).getJSONObject(0).getString("upd_CONTENT"));

		// modify is keyed by scene id, not rwid, and changes the existing row: a query for the
		// scene and the admin still finds exactly one row, now with the new content.
		assertEquals("OK", post("/admin/coreupd/modify", Map.of("UPD_SHIYCJID", scene, "UPD_CONTENT", "二")).getString("state"));
		JSONArray rows = users("/admin/coreupd/query", Map.of("updId", scene, "userId", ADMIN));
		assertEquals(1, rows.size());
		assertEquals("二", rows.getJSONObject(0).getString("upd_CONTENT"));

		assertEquals("用户私有数据使用场景id不能为空", json(HttpMethod.PUT, "/admin/coreupd/add", Map.of("UPD_CONTENT", "x")).getString("msg"));
		// remove reads ids from the query string. An empty value is refused with a message, and
		// the real rwid deletes the row.
		assertEquals("请选择需要删除的用户私有数据，ids 不能为空", JSONObject.parseObject(exchange(HttpMethod.DELETE, "/admin/coreupd/remove?ids=", null, null).getBody()).getString("msg"));
		assertEquals("OK", JSONObject.parseObject(exchange(HttpMethod.DELETE, "/admin/coreupd/remove?ids=" + id, null, null).getBody()).getString("state"));
		assertTrue(users("/admin/coreupd/query", Map.of("updId", scene)).isEmpty());
	}
}
