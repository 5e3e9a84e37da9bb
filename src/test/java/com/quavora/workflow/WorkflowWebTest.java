/*
 * Drives the workflow endpoints as the admin session against the Activiti engine. BPMN text is
 * built from string helpers: task and sign make user tasks, flow and edge link them, shape lays
 * them out on a grid, and bpmn wraps them around an exclusive gateway whose branches depend on
 * cxt.confirm. A model is added, given the XML by import and deployed before any process starts.
 * Steps then go through updateprocess, and tasks are read back with querytask filtered by the
 * process key. Some tests switch the cookie field between the admin and a second user to act as
 * each of them.
 */
package com.quavora.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.service.BaseProcessService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Workflow over HTTP as the admin: models and the modeler REST, running processes, history, the monitor and the
 * assignee strategies, on small BPMN models whose tasks use the project's own assignee listeners.
 */
class WorkflowWebTest extends WebTestBase {

	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	/**
	 * The admin's assignee string, parts joined by underscores like the one user() returns;
	 * previews and task assignees are compared with it.
	 */
	static final String ADMIN = ORG + "__E555C6219EAD42A69C7DD216528B3F28_33CE0962586841F9A477020CA6FCFFED";
	static final String DEPT = "0A1D5E7B3C2F4E6A9B8C7D6E5F4A3B21", ROLE_ALL = "5E383DEF8BDF452CA17CB4FD31F659A9";
	/**
	 * task() appends the listener's class name to this package.
	 */
	static final String LSN = "com.quavora.z1.core.workflow.listerner.usertask.";

	@Autowired
	TaskService taskService;

	@Autowired
	RuntimeService runtimeService;

	@Autowired
	RepositoryService repositoryService;

	/**
	 * Used directly for findNextTask, which the HTTP endpoints do not expose here.
	 */
	@Autowired
	BaseProcessService processService;

	/** A strategy of a project that gives a description but no help text. */
	public static class DescOnlyListener extends TaskListenerBase {
		private static final long serialVersionUID = 1L;
		public static final String DESC = "[普通任务]-只有说明的策略";
	}


	// ---------- BPMN made for the tests ----------

	/** A user task whose create listener is one of the project's strategies, with the audit values as form properties. */
	static String task(String id, String listener, String field, String value) {
		// The create listener gets one field (condition, sql or script) whose value sits in CDATA,
		// so quotes and < survive. The form properties give 3 and 2 as the audit values;
		// getformdata returns the first as "3".
		return "<userTask id='" + id + "' name='" + id + "'><extensionElements>"
				+ "<activiti:taskListener event='create' class='" + LSN + listener + "'><activiti:field name='" + field
				+ "'><activiti:string><![CDATA[" + value + "]]></activiti:string></activiti:field></activiti:taskListener>"
				+ "<activiti:formProperty id='tongy' name='同意' type='string' expression='3'/>"
				+ "<activiti:formProperty id='buty' name='不同意' type='string' expression='2'/>"
				+ "</extensionElements></userTask>";
	}

	/** start, user task t1, exclusive gateway, second user task t2 (and further branches), end; with diagram info. */
	static String bpmn(String key, String t1, String... branches) {
		// start→t1→gw, plus gw→end when cxt.confirm==2, so confirm 2 ends the process at the
		// gateway whatever branches follow.
		StringBuilder p = new StringBuilder("<startEvent id='start'/>").append(t1).append("<exclusiveGateway id='gw'/><endEvent id='end'/>")
				.append(flow("f0", "start", "t1", null)).append(flow("f1", "t1", "gw", null)).append(flow("fno", "gw", "end", "${cxt.confirm==2}"));
		// Diagram columns: start 0, t1 1, gw 2, end 3; branch tasks take columns 4 and on.
		StringBuilder di = new StringBuilder(shape("start", 0, 30, 30)).append(shape("t1", 1, 100, 60)).append(shape("gw", 2, 40, 40))
				.append(shape("end", 3, 30, 30)).append(edge("f0", 0, 1)).append(edge("f1", 1, 2)).append(edge("fno", 2, 3));
		// branches alternate task XML and condition tail. For example, (task t2, "3") adds flow
		// gt2 on ${cxt.confirm==3} and flow et2 to end. Ids run t2, t3 and so on from i/2+2, so
		// each branch task's XML must use that id. An odd count would overrun the array at i+1.
		for (int i = 0; i < branches.length; i += 2) {
			String id = "t" + (i / 2 + 2);
			// The tail is pasted after "cxt.confirm==", so it can carry more, for example "3 &&
			// cxt.start_userid==…".
			p.append(branches[i]).append(flow("g" + id, "gw", id, "${cxt.confirm==" + branches[i + 1] + "}")).append(flow("e" + id, id, "end", null));
			di.append(shape(id, 4 + i / 2, 100, 60)).append(edge("g" + id, 2, 4 + i / 2)).append(edge("e" + id, 4 + i / 2, 3));
		}
		return "<?xml version='1.0' encoding='UTF-8'?><definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL'"
				+ " xmlns:activiti='http://activiti.org/bpmn' xmlns:bpmndi='http://www.omg.org/spec/BPMN/20100524/DI'"
				+ " xmlns:omgdc='http://www.omg.org/spec/DD/20100524/DC' xmlns:omgdi='http://www.omg.org/spec/DD/20100524/DI'"
				+ " targetNamespace='http://quavora.com/test'><process id='" + key + "' name='" + key + "' isExecutable='true'>" + p
				+ "</process><bpmndi:BPMNDiagram id='d'><bpmndi:BPMNPlane id='pl' bpmnElement='" + key + "'>" + di
				+ "</bpmndi:BPMNPlane></bpmndi:BPMNDiagram></definitions>";
	}

	static String flow(String id, String from, String to, String cond) {
		return "<sequenceFlow id='" + id + "' sourceRef='" + from + "' targetRef='" + to + "'>"
				+ (cond == null ? "" : "<conditionExpression xsi:type='tFormalExpression' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><![CDATA[" + cond + "]]></conditionExpression>")
				+ "</sequenceFlow>";
	}

	static String shape(String id, int col, int w, int h) {
		// x is col*150 and y centres the shape on 100; for example, a task 60 high in column 1
		// gets x=150, y=70.
		return "<bpmndi:BPMNShape id='s_" + id + "' bpmnElement='" + id + "'><omgdc:Bounds x='" + (col * 150) + "' y='" + (100 - h / 2)
				+ "' width='" + w + "' height='" + h + "'/></bpmndi:BPMNShape>";
	}

	static String edge(String id, int from, int to) {
		// A straight edge at y=100 from 30 past the source column's x to the target column's x;
		// for example, edge 1→2 runs from 180 to 300.
		return "<bpmndi:BPMNEdge id='e_" + id + "' bpmnElement='" + id + "'><omgdi:waypoint x='" + (from * 150 + 30) + "' y='100'/>"
				+ "<omgdi:waypoint x='" + (to * 150) + "' y='100'/></bpmndi:BPMNEdge>";
	}

	static String mainBpmn(String key) {
		// t1 is a PersonListenerImpl task and t2 an OrgPersonListenerImpl task reached on confirm
		// 3, both on a USERID condition that the preview resolves to ADMIN.
		return bpmn(key, task("t1", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"),
				task("t2", "OrgPersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"), "3");
	}

	// ---------- helpers over HTTP ----------

	static String uid() {
		// Ten hex characters from a random UUID keep keys and accounts unique per run.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** A menu (CORE_RES row) the model's function id points at. */
	String menu() {
		// "WF" plus 30 upper-case hex characters, 32 in all; OBJCODE takes the first 12.
		String id = "WF" + UUID.randomUUID().toString().replace("-", "").substring(0, 30).toUpperCase();
		jdbc.update("INSERT INTO CORE_RES (RWID,OBJCODE,OBJNAME,ORGID) VALUES (?,?,?,?)", id, id.substring(0, 12), "流程测试", ORG);
		return id;
	}

	/**
	 * A second user (role 所有人 in the admin's department) who logs in with 123456 and, as the user add allows, has no user
	 * code (OBJCODE); returns {account, assignee}.
	 */
	String[] user() {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(), acc = "wf" + uid();
		jdbc.update("INSERT INTO CORE_USER (RWID,OBJNAME,ZHANGHM,PSW,MIMJMLX,ORGID,ISPASSED,ISUSED,SYS_STATUS,ERRORNUM) VALUES (?,?,?,"
				+ "'E10ADC3949BA59ABBE56E057F20F883E','md5',?,1,1,0,0)", id, "流程用户", acc, ORG);
		jdbc.update("INSERT INTO CORE_USER_EXT (RWID) VALUES (?)", id);
		// The user's own id doubles as the CORE_USERDEPT row id, and the row puts the user in DEPT
		// with ROLE_ALL.
		jdbc.update("INSERT INTO CORE_USERDEPT (RWID,USERID,DEPTID,ROLEID,ORGID) VALUES (?,?,?,?,?)", id, id, DEPT, ROLE_ALL, ORG);
		// Returned as account and assignee, where the assignee is the org_dept_role_user string
		// that USERID('…') conditions take.
		return new String[] {acc, ORG + "_" + DEPT + "_" + ROLE_ALL + "_" + id};
	}

	JSONObject addModel(String key, String functionId) {
		// metaInfo carries functionId as JSON text; a model without it cannot be deployed.
		return json(HttpMethod.PUT, "/core/workflow/model/add", Map.of("name", key, "key", key, "category", ORG,
				"metaInfo", "{\"functionId\":\"" + functionId + "\"}"));
	}

	JSONObject importBpmn(String modelId, String xml) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// The anonymous subclass names the resource, so the multipart part is sent as a file
		// upload.
		form.add("file", new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)) {
			@Override
			public String getFilename() {
				return "p.bpmn20.xml";
			}
		});
		return JSON.parseObject(exchange(HttpMethod.POST, "/core/workflow/model/import?modelId=" + modelId, form, MediaType.MULTIPART_FORM_DATA).getBody());
	}

	JSONObject deploy(String modelId) {
		return json(HttpMethod.POST, "/core/workflow/model/deploy", Map.of("ids", List.of(modelId)));
	}

	/** Adds, imports and deploys a model; returns its id. */
	String deployed(String key, String xml, String functionId) {
		// The add answer holds the new model id in msg.
		String modelId = addModel(key, functionId).getString("msg");
		assertEquals("OK", importBpmn(modelId, xml).getString("state"));
		assertEquals("OK", deploy(modelId).getString("state"), "deploy");
		return modelId;
	}

	/** Running tasks of the organisation whose process key is given. */
	JSONArray tasks(String key) {
		// A fresh key per test keeps other tests' running tasks out of the list.
		return post("/core/workflow/model/querytask", Map.of("ORGID", ORG, "KEYVALUE", key)).getJSONArray("obj");
	}

	String start(String key) {
		JSONObject r = json(HttpMethod.POST, "/core/workflow/startprocess", Map.of("processkey", key, "comment", "start"));
		assertEquals("OK", r.getString("state"), r.getString("msg"));
		// Starting answers only with state and msg, so the process id is taken from the first open
		// task of this key; this relies on no other process of the key running.
		return tasks(key).getJSONObject(0).getString("PROCINSTID");
	}

	/**
	 * On MariaDB Activiti 5.22 takes its MySQL 5.5 scripts (the server names itself 5.5.5-10.x): history times count whole
	 * seconds, and take back, previous node, first node and revoke find their node by them, so steps are a second apart.
	 */
	JSONObject update(String pid, Map<String, Object> vars) {
		// Sleeps 1.1 s so each step lands in a later whole second than the one before.
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Copied into a mutable map because callers pass Map.of, and processid still has to be put
		// in.
		JSONObject body = new JSONObject(new java.util.HashMap<>(vars));
		body.put("processid", pid);
		return json(HttpMethod.POST, "/core/workflow/updateprocess", body);
	}

	String taskName(String key) {
		JSONArray t = tasks(key);
		// null when no task is open, for example after the process ended.
		return t.isEmpty() ? null : t.getJSONObject(0).getString("TASKNAME");
	}

	// ---------- 1. models ----------

	@Test
	void modelsAddModifyQueryExportImportCopyDeployRemove() {
		String key = "wfm" + uid();
		JSONObject added = addModel(key, menu());
		assertEquals("OK", added.getString("state"), added.getString("msg"));
		String modelId = added.getString("msg");
		// A second model with the same key is refused.
		assertTrue(addModel(key, menu()).getString("msg").contains("已经存在流程key"));
		// Added without metaInfo, so it has no function, and deploying it is refused.
		String bare = json(HttpMethod.PUT, "/core/workflow/model/add", Map.of("name", "nf" + uid(), "key", "nf" + uid(), "category", ORG)).getString("msg");
		assertTrue(deploy(bare).getString("msg").contains("关联的功能为空不能发布流程"));

		// The XML's process id x is not kept: the export below shows the model's own key as the
		// process id.
		assertEquals("OK", importBpmn(modelId, mainBpmn("x")).getString("state"));
		JSONObject query = json(HttpMethod.POST, "/core/workflow/model/querybyjson", Map.of("ORGID", ORG,
				"query", Map.of("quickQuery", List.of(Map.of("name", "name", "val", key)))));
		JSONObject model = query.getJSONArray("obj").getJSONObject(0);
		assertEquals(key, model.getString("key"));
		model.put("name", key + "-renamed");
		// The model read back by the name query is sent back with a new name.
		assertEquals("OK", json(HttpMethod.POST, "/core/workflow/model/modify", model).getString("state"));

		String xml = get("/core/workflow/model/export?modelId=" + modelId).getBody();
		assertTrue(xml.contains("process id=\"" + key + "\"") && xml.contains(LSN + "PersonListenerImpl"), xml);

		// the modeler's REST at /workflowservice/*
		JSONObject editor = JSON.parseObject(get("/workflowservice/model/" + modelId + "/json").getBody());
		assertEquals(modelId, editor.getString("modelId"));
		// Posts the editor's model JSON back with a small SVG; the name saved here is the one the
		// deployment list later shows.
		MultiValueMap<String, String> save = new LinkedMultiValueMap<>();
		save.add("name", key + "-saved");
		save.add("description", "d");
		save.add("json_xml", editor.getJSONObject("model").toJSONString());
		save.add("svg_xml", "<svg xmlns='http://www.w3.org/2000/svg' width='20' height='20'><rect width='10' height='10'/></svg>");
		assertEquals(200, exchange(HttpMethod.PUT, "/workflowservice/model/" + modelId + "/save", save, MediaType.APPLICATION_FORM_URLENCODED).getStatusCodeValue());
		assertTrue(get("/workflowservice/editor/stencilset").getBody().contains("bpmn2.0"));

		JSONObject dep = deploy(modelId);
		assertEquals("OK", dep.getString("state"), dep.getString("msg"));
		// The deployment list for the org shows the name saved through the modeler.
		assertTrue(get("/core/workflow/depolyment?dwid=" + ORG).getBody().contains(key + "-saved"));

		String other = "ORG" + uid();
		// Copying a model to its own org is refused; copying to another org makes a copy whose key
		// is key-<target org>.
		assertTrue(json(HttpMethod.POST, "/core/workflow/model/copyto", Map.of("srcids", List.of(modelId), "descids", List.of(ORG)))
				.getString("msg").contains("不能"));
		assertEquals("OK", json(HttpMethod.POST, "/core/workflow/model/copyto", Map.of("srcids", List.of(modelId), "descids", List.of(other))).getString("state"));
		JSONArray copies = post("/core/workflow/model/query", Map.of("ORGID", other, "limit", "10", "page", "1")).getJSONArray("obj");
		assertEquals(key + "-" + other, copies.getJSONObject(0).getString("key"));

		// Removes the original, the bare model and the copy, after which the other org's list is
		// empty.
		assertEquals("OK", json(HttpMethod.DELETE, "/core/workflow/model/remove",
				Map.of("ids", List.of(modelId, bare, copies.getJSONObject(0).getString("id")))).getString("state"));
		assertTrue(post("/core/workflow/model/query", Map.of("ORGID", other, "limit", "10", "page", "1")).getJSONArray("obj").isEmpty());
	}

	@Test
	void modelQueryTotalFollowsTheNameFilter() {
		// A fresh org holds only these two models, so a name filter on the "a" name must give
		// total 1 on both query endpoints.
		String org = "ORG" + uid(), name = "wfq" + uid();
		for (String n : List.of(name + "a", name + "b")) {
			json(HttpMethod.PUT, "/core/workflow/model/add", Map.of("name", n, "key", n, "category", org));
		}
		String query = "{\"quickQuery\":[{\"name\":\"name\",\"val\":\"" + name + "a\"}]}";
		// The form query takes the filter as JSON text; querybyjson at the next line takes the
		// parsed object.
		assertEquals(1, post("/core/workflow/model/query", Map.of("ORGID", org, "limit", "10", "page", "1", "query", query)).getIntValue("total"));
		assertEquals(1, json(HttpMethod.POST, "/core/workflow/model/querybyjson", Map.of("ORGID", org, "query", JSON.parse(query))).getIntValue("total"));
	}

	@Test
	void modelModifyRefusedKeepsItsFunction() {
		// taken is linked to another model first. Pointing this model at it is refused, and the
		// link row for key must still name own.
		String key = "wfd" + uid(), taken = menu(), own = menu();
		addModel("wfd" + uid(), taken);
		addModel(key, own);
		JSONObject model = json(HttpMethod.POST, "/core/workflow/model/querybyjson", Map.of("ORGID", ORG,
				"query", Map.of("quickQuery", List.of(Map.of("name", "name", "val", key))))).getJSONArray("obj").getJSONObject(0);
		model.put("metaInfo", "{\"functionId\":\"" + taken + "\"}");
		assertTrue(json(HttpMethod.POST, "/core/workflow/model/modify", model).getString("msg").contains("已经关联工作流"));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM CORE_WORKFLOW_FUNCTIONS WHERE MODEL_KEY=? AND FUNCTION_ID=?", Integer.class, key, own));
	}

	// ---------- 2. running ----------

	@Test
	void runningStartCompleteCopyPreviewFormDataAttachments() {
		String key = "wfr" + uid();
		deployed(key, mainBpmn(key), menu());
		String pid = start(key);
		assertEquals("t1", taskName(key));

		// The process id goes as the raw JSON body.
		JSONArray form = JSON.parseObject(exchange(HttpMethod.POST, "/core/workflow/model/getformdata", pid, MediaType.APPLICATION_JSON).getBody()).getJSONArray("obj");
		assertEquals("3", form.getJSONObject(0).getString("value"));
		// The preview with confirm 3 names t2's assignee without moving the process.
		JSONObject preview = json(HttpMethod.POST, "/core/workflow/getNextTaskAssigees", Map.of("processid", pid, "confirm", 3));
		assertEquals(List.of(ADMIN), preview.getJSONArray("obj").toJavaList(String.class));

		// 7 is not one of the task's form values, so the step is refused and the process does not
		// move.
		assertTrue(update(pid, Map.of("confirm", 7)).getString("msg").contains("不允许审核值[7]"));
		// Sent without processid and bypassing update, so no wait is needed.
		assertTrue(json(HttpMethod.POST, "/core/workflow/updateprocess", Map.of("confirm", 3)).getString("msg").contains("缺少流程ID"));

		MultiValueMap<String, Object> file = new LinkedMultiValueMap<>();
		file.add("file", new ByteArrayResource("hello".getBytes()) {
			@Override
			public String getFilename() {
				return "a.pdf";
			}
		});
		// The upload answer lists the stored files; its JSON goes as __ATTACHMENT with the next
		// step.
		JSONArray uploaded = JSON.parseObject(exchange(HttpMethod.POST, "/core/workflow/addattachment", file, MediaType.MULTIPART_FORM_DATA).getBody()).getJSONArray("obj");
		assertEquals("a.pdf", uploaded.getJSONObject(0).getString("oldFileName"));

		// __copyAssignee copies the step to the admin, which readcopy then marks as read.
		assertEquals("OK", update(pid, Map.of("confirm", 3, "comment", "同意", "__copyAssignee", ADMIN, "__ATTACHMENT", uploaded.toJSONString())).getString("state"));
		assertEquals("t2", taskName(key));
		assertEquals("OK", json(HttpMethod.POST, "/core/workflow/readcopy", Map.of("processids", List.of(pid), "comment", "已阅")).getString("state"));
		assertTrue(json(HttpMethod.POST, "/core/workflow/readcopy", Map.of("comment", "x")).getString("msg").contains("不允许为空"));

		// Completing t2 ends the process, and any further step reports that it has ended.
		assertEquals("OK", update(pid, Map.of("confirm", 3)).getString("state"));
		assertTrue(tasks(key).isEmpty());
		assertTrue(update(pid, Map.of("confirm", 3)).getString("msg").contains("流程已经结束"));

		// history: the audit trail and the image
		JSONArray log = json(HttpMethod.POST, "/core/workflow/model/findliuc", Map.of("PROC_INST_ID", pid)).getJSONArray("obj");
		// The last audit entry mentions the end of the process.
		assertTrue(log.getJSONObject(log.size() - 1).toJSONString().contains("流程结束"), log.toJSONString());
		ResponseEntity<byte[]> png = rest.exchange("/core/workflow/processimage/" + pid, HttpMethod.GET,
				new org.springframework.http.HttpEntity<>(headers()), byte[].class);
		// A PNG file starts with one signature byte followed by "PNG"; an unknown process id gives
		// 404.
		assertEquals("PNG", new String(png.getBody(), 1, 3));
		assertEquals(404, rest.exchange("/core/workflow/processimage/none", HttpMethod.GET,
				new org.springframework.http.HttpEntity<>(headers()), byte[].class).getStatusCodeValue());
	}

	/**
	 * Carries only the current session cookie, for calls made with rest directly to get byte[]
	 * bodies.
	 */
	org.springframework.http.HttpHeaders headers() {
		org.springframework.http.HttpHeaders h = new org.springframework.http.HttpHeaders();
		h.add(org.springframework.http.HttpHeaders.COOKIE, cookie);
		return h;
	}

	@Test
	void runningByMenuGetBackGoPrvGoFirst() {
		String key = "wfb" + uid();
		String menuId = menu();
		String[] b = user();
		deployed(key, bpmn(key, task("t1", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"),
				task("t2", "PersonRoleDeptListenerImpl", "condition", "USERID('" + b[1] + "')"), "3"), menuId);
		assertTrue(json(HttpMethod.POST, "/core/workflow/startprocessbymenuid", Map.of("menuId", "none")).getString("msg").contains("功能未关联工作流"));
		// Starting by menu id answers with the process id in msg.
		String pid = json(HttpMethod.POST, "/core/workflow/startprocessbymenuid", Map.of("menuId", menuId)).getString("msg");
		assertEquals(pid, tasks(key).getJSONObject(0).getString("PROCINSTID"));
		// Both cookies are kept, so a step is done as either user by assigning cookie first.
		String admin = cookie, other = login("000", b[0], "123456");

		assertEquals("OK", update(pid, Map.of("confirm", 3)).getString("state"));
		assertEquals(b[1], tasks(key).getJSONObject(0).getString("ASSIGNEE_"));
		// Right after completing t1, the admin can take the process back to t1.
		assertEquals("OK", update(pid, Map.of("getBack", true)).getString("state"), "admin takes back");
		assertEquals("t1", taskName(key));
		assertEquals("OK", update(pid, Map.of("confirm", 3)).getString("state"));
		cookie = other;
		// The second user cannot take back a task that waits on himself, but can send it to the
		// previous node.
		assertTrue(update(pid, Map.of("getBack", true)).getString("msg").contains("无法取回待自己处理的流程节点"));
		assertEquals("OK", update(pid, Map.of("goPrv", true)).getString("state"), "previous node");
		cookie = admin;
		assertEquals("t1", taskName(key));
		assertEquals("OK", update(pid, Map.of("confirm", 3)).getString("state"));
		cookie = other;
		// goFirst by t2's assignee returns the process to t1, and confirm 2 then ends it at the
		// gateway.
		assertEquals("OK", update(pid, Map.of("goFirst", true)).getString("state"), "first node");
		cookie = admin;
		assertEquals("t1", taskName(key));
		assertEquals("OK", update(pid, Map.of("confirm", 2)).getString("state"));
		assertTrue(tasks(key).isEmpty());
	}

	@Test
	void startWithoutContextAndServiceTaskSql() {
		String key = "wfs" + uid();
		deployed(key, mainBpmn(key), menu());
		// Started with an empty body; the first task still goes to the admin, and msg carries the
		// process id used to delete it.
		JSONObject started = json(HttpMethod.PUT, "/core/workflow/start/" + key + "/" + key, Map.of());
		assertEquals("OK", started.getString("state"), started.getString("msg"));
		assertEquals(ADMIN, tasks(key).getJSONObject(0).getString("ASSIGNEE_"));
		json(HttpMethod.DELETE, "/core/workflow/model/deletetask", Map.of("id", started.getString("msg")));

		// a service task selects by a process variable: a name with an apostrophe
		String[] b = user();
		// The name contains an apostrophe and is set inside the quoted #{uname}; exactly this
		// user's account is expected back.
		String name = "O'Neil " + key;
		jdbc.update("UPDATE CORE_USER SET OBJNAME=? WHERE ZHANGHM=?", name, b[0]);
		// Deployed straight through the engine, without a model or menu.
		repositoryService.createDeployment().addString(key + "q.bpmn20.xml", "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:activiti='http://activiti.org/bpmn'"
				+ " targetNamespace='http://quavora.com/test'><process id='" + key + "q' isExecutable='true'><startEvent id='start'/>"
				+ "<serviceTask id='q' activiti:class='com.quavora.z1.core.workflow.listerner.servicetask.ServiceTaskSql'><extensionElements>"
				+ "<activiti:field name='sql'><activiti:string><![CDATA[SELECT ZHANGHM FROM CORE_USER WHERE OBJNAME='#{uname}']]></activiti:string>"
				+ "</activiti:field></extensionElements></serviceTask><userTask id='u'/><endEvent id='end'/>"
				+ flow("f0", "start", "q", null) + flow("f1", "q", "u", null) + flow("f2", "u", "end", null) + "</process></definitions>").deploy();
		String pid = runtimeService.startProcessInstanceByKey(key + "q", Map.of("uname", name)).getId();
		// The variable holds a collection of result values; one matching account means one row was
		// selected.
		assertEquals(List.of(b[0]), new ArrayList<>((Collection<?>) runtimeService.getVariable(pid, "ZHANGHM")));
		runtimeService.deleteProcessInstance(pid, "test");
	}

	@Test
	void nextNodeFollowsTheConditions() throws Exception {
		String key = "wfn" + uid();
		// t2 is reached on confirm 3 together with a start_userid check, and t3 on confirm 10.
		deployed(key, bpmn(key, task("t1", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"),
				task("t2", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"), "3 && cxt.start_userid=='33CE0962586841F9A477020CA6FCFFED'",
				task("t3", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"), "10"), menu());
		// confirm 10 is given at start.
		JSONObject r = json(HttpMethod.POST, "/core/workflow/startprocess", Map.of("processkey", key, "confirm", 10));
		assertEquals("OK", r.getString("state"), r.getString("msg"));
		String pid = tasks(key).getJSONObject(0).getString("PROCINSTID");
		// The preview with 3 still names the admin for t2, while findNextTask on the open task
		// gives only t3, which matches the confirm 10 given at start.
		assertEquals(List.of(ADMIN), json(HttpMethod.POST, "/core/workflow/getNextTaskAssigees", Map.of("processid", pid, "confirm", 3))
				.getJSONArray("obj").toJavaList(String.class));
		assertEquals(Set.of("t3"), processService.findNextTask(tasks(key).getJSONObject(0).getString("TASKID")).keySet());
		json(HttpMethod.DELETE, "/core/workflow/model/deletetask", Map.of("id", pid));
	}

	@Test
	void backStepsOnNodesWhoseIdsShareAPrefix() {
		String key = "wfg" + uid();
		// The replace calls rename t1 to t10 first, then t2 to t1, covering ids, flow refs and
		// shapes. In the other order both tasks would end up as t10.
		String[] b = user();
		// the first node is t10, the second t1
		deployed(key, bpmn(key, task("t1", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"),
				task("t2", "PersonRoleDeptListenerImpl", "condition", "USERID('" + b[1] + "')"), "3").replace("t1'", "t10'").replace("t2'", "t1'"), menu());
		String pid = start(key);
		assertEquals("OK", update(pid, Map.of("confirm", 3)).getString("state"));
		assertEquals("OK", update(pid, Map.of("getBack", true)).getString("state"), "admin takes back");
		// Taking back from the node t1 must land on t10, not on a node picked because its id
		// starts with t1.
		assertEquals("t10", taskName(key));
		assertEquals("OK", update(pid, Map.of("confirm", 3)).getString("state"));
		// the first node again, from a task that has a comment already
		String taskId = tasks(key).getJSONObject(0).getString("TASKID");
		// A comment already stands on the task before goFirst.
		taskService.addComment(taskId, pid, "comment", "{\"comment\":\"稍后\"}");
		String admin = cookie;
		cookie = login("000", b[0], "123456");
		assertEquals("OK", update(pid, Map.of("goFirst", true)).getString("state"), "first node");
		cookie = admin;
		// After the return, the first comment's audName reads 退回.
		assertEquals("退回", JSON.parseObject(taskService.getTaskComments(taskId, "comment").get(0).getFullMessage()).getString("audName"));
		json(HttpMethod.DELETE, "/core/workflow/model/deletetask", Map.of("id", pid));
	}

	/** A countersign node t2 of the given members whose rule is getCounterSignService(rule). */
	static String sign(String members, String rule) {
		// Runs one instance per user that the countersign service returns, with each instance's
		// assignee in ${assignee}; the same service decides completion, and members go into the
		// complete listener's condition.
		return "<userTask id='t2' name='会签' activiti:assignee='${assignee}'>"
				+ "<extensionElements><activiti:taskListener event='complete' class='" + LSN + "CountersignListener'>"
				+ "<activiti:field name='condition'><activiti:string><![CDATA[USERID('" + members + "')]]></activiti:string></activiti:field>"
				+ "</activiti:taskListener><activiti:formProperty id='tongy' name='同意' type='string' expression='3'/></extensionElements>"
				+ "<multiInstanceLoopCharacteristics isSequential='false' activiti:collection='${cxt.getCounterSignService(" + rule + ").getUsers(execution)}'"
				+ " activiti:elementVariable='assignee'><completionCondition>${cxt.getCounterSignService(" + rule + ").isComplete(execution)}</completionCondition>"
				+ "</multiInstanceLoopCharacteristics></userTask>";
	}

	@Test
	void countersignVoteResult() {
		String key = "wfc" + uid();
		// Both members are the admin, so t2 opens two tasks, both for him.
		deployed(key, bpmn(key, task("t1", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"), sign(ADMIN + "," + ADMIN, "1, 1"), "3"), menu());
		String pid = start(key);
		assertEquals("OK", update(pid, Map.of("confirm", 3)).getString("state"));
		assertEquals(2, tasks(key).size());
		// one agreeing vote of two is enough for the "number of agreeing votes" rule with 1
		assertEquals("OK", update(pid, Map.of("confirm", 3, "__AUDNFLAG", 3)).getString("state"));
		assertTrue(tasks(key).isEmpty());
		// Once the process has ended, the preview has no assignees.
		assertEquals(0, json(HttpMethod.POST, "/core/workflow/getNextTaskAssigees", Map.of("processid", pid)).getJSONArray("obj").size());
	}

	@Test
	void countersignNamedMembersAndUnclaimedTasks() {
		String key = "wfk" + uid();
		String[] b = user();
		deployed(key, bpmn(key, task("t1", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"),
				sign(ADMIN + "," + b[1], "0, 0"), "3"), menu());
		String pid = start(key);
		// the members chosen as one comma-separated value
		JSONObject r = update(pid, Map.of("confirm", 3, "__assignee", ADMIN + "," + b[1]));
		assertEquals("OK", r.getString("state"), r.getString("msg"));
		// the first open task is left to its candidate, the second is handed to the admin
		List<Task> open = taskService.createTaskQuery().processInstanceId(pid).list();
		assertEquals(2, open.size());
		// Unassigning and adding a candidate leaves open.get(0) unclaimed.
		taskService.setAssignee(open.get(0).getId(), null);
		taskService.addCandidateUser(open.get(0).getId(), b[1]);
		taskService.setAssignee(open.get(1).getId(), ADMIN);
		// The admin's step completes only his own task, leaving one open.
		r = update(pid, Map.of("confirm", 3, "__AUDNFLAG", 3));
		assertEquals("OK", r.getString("state"), r.getString("msg"));
		assertEquals(1, taskService.createTaskQuery().processInstanceId(pid).count());
		// and takes his vote back while the other one is still unclaimed
		r = update(pid, Map.of("getBack", true));
		assertEquals("OK", r.getString("state"), r.getString("msg"));
		// Taking back reopens his vote, so two tasks are open again.
		assertEquals(2, taskService.createTaskQuery().processInstanceId(pid).count());
		json(HttpMethod.DELETE, "/core/workflow/model/deletetask", Map.of("id", pid));
	}

	// ---------- 4. monitor ----------

	@Test
	void monitorAgentFinishRevokeDelete() {
		String key = "wfo" + uid();
		String[] b = user();
		deployed(key, bpmn(key, task("t1", "PersonRoleDeptListenerImpl", "condition", "USERID('" + b[1] + "')"),
				task("t2", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"), "3"), menu());
		// The second user starts the process and completes t1 as himself; the admin reads the task
		// list.
		String admin = cookie;
		String other = login("000", b[0], "123456");
		cookie = other;
		assertEquals("OK", json(HttpMethod.POST, "/core/workflow/startprocess", Map.of("processkey", key)).getString("state"));
		cookie = admin;
		String pid = tasks(key).getJSONObject(0).getString("PROCINSTID");
		cookie = other;
		assertEquals("OK", update(pid, Map.of("confirm", 3)).getString("state"));
		cookie = admin;
		JSONObject task = tasks(key).getJSONObject(0);
		// t2 belongs to the admin, and ASSIGNEENAME carries his display name.
		assertEquals(ADMIN, task.getString("ASSIGNEE_"));
		assertTrue(task.getString("ASSIGNEENAME").contains("系统管理员"));

		// agenttask hands the task to the listed users, while finishtask with an unknown id fails
		// and leaves t2 open.
		assertEquals("OK", json(HttpMethod.POST, "/core/workflow/model/agenttask", Map.of("taskid", task.getString("TASKID"), "userids", List.of(ADMIN))).getString("state"));
		assertEquals("ERROR", json(HttpMethod.POST, "/core/workflow/model/finishtask", List.of("none")).getString("state"));
		assertEquals("t2", taskName(key));
		// revoke goes back to t1, done by a user without a user code
		assertEquals("OK", JSON.parseObject(exchange(HttpMethod.POST, "/core/workflow/model/revoketask", pid, MediaType.APPLICATION_JSON).getBody()).getString("state"));
		assertEquals(b[1], tasks(key).getJSONObject(0).getString("ASSIGNEE_"));
		assertEquals("OK", json(HttpMethod.POST, "/core/workflow/model/finishtask", List.of(tasks(key).getJSONObject(0).getString("TASKID"))).getString("state"));
		json(HttpMethod.DELETE, "/core/workflow/model/deletetask", Map.of("id", pid));

		// A second process is deleted through the monitor and must vanish from the task list.
		String pid2 = start(key);
		assertEquals("OK", json(HttpMethod.DELETE, "/core/workflow/model/deletetask", Map.of("id", pid2)).getString("state"));
		assertTrue(tasks(key).stream().noneMatch(t -> pid2.equals(((JSONObject) t).getString("PROCINSTID"))));
		// Without ORGID the task query returns no obj.
		assertTrue(json(HttpMethod.POST, "/core/workflow/model/querytask", Map.of()).getJSONArray("obj") == null);
	}

	// ---------- 5. assignees ----------

	@Test
	void assigneeStrategiesResolveToSeededAdmin() {
		// Each strategy entry carries its class name in value.
		JSONArray strategies = JSON.parseObject(get("/core/workflow/strategy").getBody()).getJSONArray("obj");
		List<String> names = new ArrayList<>();
		strategies.forEach(s -> names.add(((JSONObject) s).getString("value")));
		assertTrue(names.contains(LSN + "PersonListenerImpl") && names.contains(LSN + "SqlImpl") && names.contains(LSN + "ScriptListenerImpl"), names.toString());
		assertTrue(names.contains(DescOnlyListener.class.getName()), names.toString());

		String key = "wfa" + uid();
		// One task per strategy, each on its own confirm value, and each condition resolving to
		// the admin.
		deployed(key, bpmn(key, task("t1", "PersonListenerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"),
				task("t2", "OrgPersonListenerImpl", "condition", "ROLECODE='001' AND USERID='33CE0962586841F9A477020CA6FCFFED'"), "3",
				task("t3", "DepartPersonListernerImpl", "condition", "USERID='33CE0962586841F9A477020CA6FCFFED'"), "10",
				task("t4", "PersonRoleDeptListenerImpl", "condition", "USERID('" + ADMIN + "')"), "11",
				task("t5", "SqlImpl", "sql", "SELECT '" + ADMIN + "' FROM DUAL"), "12",
				task("t6", "ScriptListenerImpl", "script", "return ['" + ADMIN + "']"), "13"), menu());
		String pid = start(key);
		// The confirm values 3, 10, 11, 12 and 13 pick t2 through t6 in turn.
		for (String confirm : new String[] {"3", "10", "11", "12", "13"}) {
			JSONObject r = json(HttpMethod.POST, "/core/workflow/getNextTaskAssigees", Map.of("processid", pid, "confirm", Integer.valueOf(confirm)));
			assertEquals(List.of(ADMIN), r.getJSONArray("obj").toJavaList(String.class), confirm + ": " + r);
		}
		// Without processid the preview is refused.
		assertTrue(json(HttpMethod.POST, "/core/workflow/getNextTaskAssigees", Map.of()).getString("msg").contains("缺少流程ID"));
		json(HttpMethod.DELETE, "/core/workflow/model/deletetask", Map.of("id", pid));
	}

	@Test
	void assigneeConditionsWrittenAsTheHelpShows() {
		// Conditions written to start with "and", plus t5 with no condition; the admin must be
		// among the assignees each time.
		String key = "wfh" + uid(), admin = "and USERID='33CE0962586841F9A477020CA6FCFFED'";
		deployed(key, bpmn(key, task("t1", "PersonListenerImpl", "condition", admin),
				task("t2", "OrgPersonListenerImpl", "condition", admin), "3",
				task("t3", "DepartPersonListernerImpl", "condition", admin), "10",
				task("t4", "CopyToListernerImpl", "condition", admin), "11",
				task("t5", "OrgPersonListenerImpl", "condition", ""), "12"), menu());
		String pid = start(key);
		for (String confirm : new String[] {"3", "10", "11", "12"}) {
			JSONObject r = json(HttpMethod.POST, "/core/workflow/getNextTaskAssigees", Map.of("processid", pid, "confirm", Integer.valueOf(confirm)));
			assertTrue(r.getJSONArray("obj").toJavaList(String.class).contains(ADMIN), confirm + ": " + r);
		}
		json(HttpMethod.DELETE, "/core/workflow/model/deletetask", Map.of("id", pid));
	}

	// ---------- views ----------

	@Test
	void workflowAndMonitorViews() {
		ResponseEntity<String> main = get("/core/workflow/");
		assertEquals(200, main.getStatusCodeValue());
		// The main view's page refers to the model query endpoint, and the monitor view to the
		// task query.
		assertTrue(main.getBody().contains("model/querybyjson"), main.getBody());
		ResponseEntity<String> monitor = get("/core/workflow/monitor");
		assertEquals(200, monitor.getStatusCodeValue());
		assertTrue(monitor.getBody().contains("model/querytask"));
		// The monitor page must render without error details.
		assertFalse(monitor.getBody().contains("exceptionInfo"));
	}
}
