/*
 * Drives the plan endpoints under /core/plan through the HTTP helpers and checks each outcome in
 * two places: the CORE_PLAN rows, read by query or plain JDBC, and the Quartz scheduler, where
 * QuartzUtils looks up jobs by plan RWID. Each test creates its plans under codes made unique by
 * uid() and deletes them in a finally block. Groovy scripts report back through the static RUNS
 * queue or by inserting CORE_DATACOLLECTION rows. Crons that fire every second plus polling with
 * await give the scheduler time to run them. Config switches are written straight to CORE_SYSOPT,
 * and the config cache is cleared so the next read sees them.
 */
package com.quavora.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.z1.core.plan.base.GroovyScriptJob;
import com.quavora.z1.core.plan.base.JobBase;
import com.quavora.z1.core.plan.service.impl.PlanServiceImpl;
import com.quavora.z1.core.plan.utils.QuartzUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Scheduled plans (/core/plan) over HTTP as the admin: upkeep, a Groovy plan on its cron, scheduling at start and the
 * server-information plan.
 */
class CorePlanTest extends WebTestBase {

	/**
	 * Org id of the plans created and deleted here; rows read back through the query endpoint must
	 * carry it as orgid.
	 */
	static final String ROOT = "9C876276D8884BFF94DF343E2A4EED7D";
	/**
	 * CORE_SYSOPT key that switches the server-information plan; setOpt writes 0 or 1 under it.
	 */
	static final String SERVER_INFO_OPT = "1F90C1F5811229B4C9ED0155669116CF";


	@Autowired
	CacheManager cacheManager;

	@Autowired
	PlanServiceImpl planService;

	/** What the Groovy plans of sameScriptPlansRunWithTheirOwnParams saw. */
	public static final Queue<String> RUNS = new ConcurrentLinkedQueue<>();

	/**
	 * Twelve hex digits of a random UUID with its dashes removed, so "p" + uid() gives a
	 * 13-character code that differs between runs.
	 */
	static String uid() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	/**
	 * getScheduler looks a scheduler up by its configured name before creating one, so when the
	 * names match, these lookups see the jobs the application itself scheduled in this JVM.
	 */
	static Scheduler scheduler() throws Exception {
		return new StdSchedulerFactory().getScheduler();
	}

	/** Adds a plan over HTTP; returns the reply. */
	JSONObject add(String code, String name, String beanclass, String cron, int enable, String script, String params) {
		Map<String, Object> plan = new HashMap<>();
		plan.put("OBJCODE", code);
		plan.put("OBJNAME", name);
		plan.put("BEANCLASS", beanclass);
		plan.put("CRON", cron);
		plan.put("ENABLE", enable);
		plan.put("SCRIPT", script);
		plan.put("PARAMS", params);
		return json(HttpMethod.POST, "/core/plan/add", plan);
	}

	JSONObject find(String code) {
		// The query call itself must succeed; an empty obj array means no plan has the code, which
		// is how a refused or deleted plan is proven absent.
		JSONObject ret = JSONObject.parseObject(get("/core/plan/query?OBJCODE=" + code).getBody());
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		JSONArray rows = ret.getJSONArray("obj");
		return rows.isEmpty() ? null : rows.getJSONObject(0);
	}

	String idOf(String code) {
		// queryForObject throws when no row has the code, so the add must have succeeded first;
		// the RWID is also the key the Quartz lookups use.
		return jdbc.queryForObject("SELECT RWID FROM CORE_PLAN WHERE OBJCODE = ?", String.class, code);
	}

	void delete(String id) {
		// The delete endpoint takes a list of rows, each with its RWID and both org ids, here
		// ROOT.
		JSONObject ret = json(HttpMethod.DELETE, "/core/plan/delete", List.of(Map.of("RWID", id, "ORGID", ROOT, "SELORGID", ROOT)));
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
	}

	static void await(BooleanSupplier cond, int seconds) throws InterruptedException {
		// Polls four times a second: with seconds = 20 there are at most 80 checks over about 20
		// s, stopping as soon as the condition holds; the final check fails the test with the
		// timeout message.
		for (int i = 0; i < seconds * 4 && !cond.getAsBoolean(); i++) {
			Thread.sleep(250);
		}
		assertTrue(cond.getAsBoolean(), "not reached within " + seconds + " s");
	}

	void setOpt(String key, String value) {
		jdbc.update("UPDATE CORE_SYSOPT SET V = ? WHERE K = ? AND ORGID = ?", value, key, ROOT);
		// Only the ROOT row changes; the cache is cleared so the next read of the option goes to
		// the table.
		cacheManager.getCache("configCache").clear();
	}

	@Test
	void addModifyQueryRunDisableDelete() throws Exception {
		ResponseEntity<String> page = get("/core/plan/");
		assertEquals(200, page.getStatusCodeValue());
		assertTrue(page.getBody().contains("/core/plan/"), page.getBody());
		String code = "p" + uid();
		// A cron that does not parse and a class that cannot be found are each refused with their
		// own message, and neither leaves a row behind, as find confirms.
		assertEquals("执行时间输入格式不正确，请遵循cron表达式的规则", add(code, "x", "GroovyScriptJob", "not a cron", 0, "1", null).getString("msg"));
		assertEquals("未找到执行的java类", add(code, "x", "com.quavora.NoSuchJob", "0 0 3 * * ?", 0, "1", null).getString("msg"));
		assertNull(find(code));

		String name = "计划" + code;
		// Added with ENABLE 0, so the row is stored but no Quartz job exists for its RWID.
		assertEquals("OK", add(code, name, "GroovyScriptJob", "0 0 3 * * ?", 0, "1", null).getString("state"));
		String id = idOf(code);
		// a second, enabled plan of the same name may be scheduled next to it
		assertEquals("OK", add(code + "b", name, "GroovyScriptJob", "0 0 3 * * ?", 1, "1", null).getString("state"));
		String twin = idOf(code + "b");
		try {
			JSONObject row = find(code);
			assertEquals(0, row.getIntValue("enable"));
			assertEquals(ROOT, row.getString("orgid"));
			assertNull(QuartzUtils.getJob(scheduler(), id));

			// Modify sends the whole row with a new name, cron and script and keeps it disabled; a
			// bad cron on modify gets the same message as on add.
			Map<String, Object> mod = new HashMap<>(Map.of("RWID", id, "OBJCODE", code, "OBJNAME", name + "改", "BEANCLASS", "GroovyScriptJob",
					"CRON", "0 0 4 * * ?", "ENABLE", 0, "SCRIPT", "2"));
			assertEquals("OK", json(HttpMethod.POST, "/core/plan/modify", mod).getString("state"));
			assertEquals(name + "改", find(code).getString("objname"));
			mod.put("CRON", "bad");
			assertEquals("执行时间输入格式不正确，请遵循cron表达式的规则", json(HttpMethod.POST, "/core/plan/modify", mod).getString("msg"));

			for (int i = 0; i < 2; i++) { // run re-enables, also when already enabled
				JSONObject ret = JSONObject.parseObject(get("/core/plan/run?id=" + id).getBody());
				assertEquals("OK", ret.getString("state"), ret.toJSONString());
			}
			// After run the row is enabled and the job carries the cron set by modify, 0 0 4, not
			// the 0 0 3 it was added with.
			assertEquals(1, find(code).getIntValue("enable"));
			assertEquals("0 0 4 * * ?", QuartzUtils.getJob(scheduler(), id).getJobCronExpress());

			// Disabling removes only this plan's job while the twin of the same name stays
			// scheduled, so jobs are kept apart by RWID and not by name.
			assertEquals("OK", JSONObject.parseObject(get("/core/plan/disable?id=" + id).getBody()).getString("state"));
			assertEquals(0, find(code).getIntValue("enable"));
			assertNull(QuartzUtils.getJob(scheduler(), id));
			assertNotNull(QuartzUtils.getJob(scheduler(), twin));
		} finally {
			// Both plans are deleted even when an assertion fails, and deleting the twin must also
			// unschedule it, as the last check shows.
			delete(id);
			delete(twin);
		}
		assertNull(find(code));
		assertNull(QuartzUtils.getJob(scheduler(), twin));
	}

	@Test
	void groovyPlanRunsOnItsCronUntilDisabled() throws Exception {
		String code = "g" + uid(), tag = "T" + uid();
		// Each run inserts one CORE_DATACOLLECTION row whose DC_MODELID is the script variable
		// tag, which the plan's PARAMS JSON supplies, so count(tag) counts the runs.
		String script = "def e = new com.quavora.z1.core.dataconllection.entity.CoreDataCollection()\n"
				+ "e.setRWID(com.quavora.z1.core.util.UtilServiceImpl.getUUID()); e.setDC_MODELID(tag); e.setDC_TYPE('Plan')\n"
				+ "e.setSYS_CREATOR('33CE0962586841F9A477020CA6FCFFED')\n"
				+ "com.quavora.z1.core.context.Context.getInstance().getBean(com.quavora.z1.core.dataconllection.service.CoreDataConllectionService).addEntityNolog(e)";
		assertEquals("OK", add(code, "脚本" + code, "GroovyScriptJob", "0/1 * * * * ?", 1, script, "{\"tag\":\"" + tag + "\"}").getString("state"));
		String id = idOf(code);
		// Two rows show the cron keeps firing rather than running once on enabling.
		BooleanSupplier ran = () -> count(tag) >= 2;
		try {
			await(ran, 20);
			assertEquals("OK", JSONObject.parseObject(get("/core/plan/disable?id=" + id).getBody()).getString("state"));
			// The 1.5 s pause lets a run already under way finish; the count must then stay put
			// for the next 3 s, three cron periods.
			Thread.sleep(1500);
			int n = count(tag);
			Thread.sleep(3000);
			assertEquals(n, count(tag));
		} finally {
			delete(id);
		}
	}

	int count(String model) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM CORE_DATACOLLECTION WHERE DC_MODELID = ?", Integer.class, model);
	}

	@Test
	void serverInfoPlanWritesFiguresOnlyWhenConfigIsOn() throws Exception {
		String code = "s" + uid();
		// Server-information rows are those under the fixed model id whose value contains the
		// CPU-usage label.
		String sql = "SELECT COUNT(*) FROM CORE_DATACOLLECTION WHERE DC_MODELID = '0FCEC6536214467EADA23CFD69FD1794' AND DC_VALUE LIKE '%CPU使用率%'";
		// No script or parameters: the job class does the work, firing every second.
		assertEquals("OK", add(code, "服务器" + code, "com.quavora.z1.core.plan.task.ServiceCollectionJob", "0/1 * * * * ?", 1, null, null).getString("state"));
		String id = idOf(code);
		try {
			// With the option at 0, three seconds of firing must add no rows; after switching it
			// to 1, rows must appear within 20 s.
			setOpt(SERVER_INFO_OPT, "0");
			int before = jdbc.queryForObject(sql, Integer.class);
			Thread.sleep(3000);
			assertEquals(before, jdbc.queryForObject(sql, Integer.class));
			setOpt(SERVER_INFO_OPT, "1");
			await(() -> jdbc.queryForObject(sql, Integer.class) > before, 20);
			// The newest row's value is a JSON object keyed by labels, trailing spaces included,
			// whose figures must match this JVM's processor count and Java version.
			String value = jdbc.queryForObject("SELECT DC_VALUE FROM CORE_DATACOLLECTION WHERE DC_MODELID = '0FCEC6536214467EADA23CFD69FD1794' "
					+ "ORDER BY SYS_CREATETIME DESC LIMIT 1", String.class);
			JSONObject figures = JSONObject.parseObject(value);
			assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), figures.getString("JVM可以使用的处理器个数:    "));
			assertEquals(System.getProperty("java.version"), figures.getString("Java的运行环境版本：    "));
		} finally {
			// The option is set back to 0 so the plan writes nothing more before it is deleted.
			setOpt(SERVER_INFO_OPT, "0");
			delete(id);
		}
	}

	/** Two plans with the same script fire at once: each run sees its own parameters. */
	@Test
	void sameScriptPlansRunWithTheirOwnParams() throws Exception {
		String a = "a" + uid(), b = "b" + uid();
		// Each run copies tag, sleeps 400 ms, then records copy=current; both plans fire every
		// second, so their runs overlap, and one plan's binding leaking into the other's would
		// show as a mixed pair.
		String script = "def t = tag; Thread.sleep(400); com.quavora.plan.CorePlanTest.RUNS.add(t + '=' + tag)";
		assertEquals("OK", add(a, a, "GroovyScriptJob", "0/1 * * * * ?", 1, script, "{\"tag\":\"" + a + "\"}").getString("state"));
		assertEquals("OK", add(b, b, "GroovyScriptJob", "0/1 * * * * ?", 1, script, "{\"tag\":\"" + b + "\"}").getString("state"));
		try {
			// Filtered by prefix because RUNS is static and shared by every run; at least three
			// runs of each plan are awaited.
			await(() -> RUNS.stream().filter(r -> r.startsWith(a)).count() >= 3 && RUNS.stream().filter(r -> r.startsWith(b)).count() >= 3, 20);
			// Every run of either plan must see its own tag both before and after the sleep.
			assertTrue(RUNS.stream().filter(r -> r.startsWith(a) || r.startsWith(b)).allMatch(r -> r.equals(a + "=" + a) || r.equals(b + "=" + b)), RUNS.toString());
		} finally {
			delete(idOf(a));
			delete(idOf(b));
		}
	}

	/** A job added under its key and named otherwise: its parameters, a new cron and its removal. */
	@Test
	void quartzUtilsFindJobsByTheirKey() throws Exception {
		// Key, name and group all differ, so finding the job by key proves the lookup uses the
		// key.
		String key = "k" + uid();
		JobBase job = new GroovyScriptJob();
		job.setJobkey(key);
		job.setJobname("名" + key);
		job.setJobGroup("g" + key);
		job.setJobCronExpress("0 0 3 * * ?");
		job.setJobparams(new HashMap<>(Map.of("self", job, "tag", key)));
		QuartzUtils.addJob(scheduler(), job);
		try {
			// The tag put into the parameters comes back through getJob, so parameters survive the
			// round trip through the scheduler.
			assertEquals(key, QuartzUtils.getJob(scheduler(), key).getJobparams().get("tag"));
			job.setJobCronExpress("0 0 4 * * ?");
			// modifyJobTime takes the new cron from the job object, so it is set on the job first.
			QuartzUtils.modifyJobTime(scheduler(), job);
			assertEquals("0 0 4 * * ?", QuartzUtils.getJob(scheduler(), key).getJobCronExpress());
		} finally {
			QuartzUtils.removeJob(scheduler(), job);
		}
		assertNull(QuartzUtils.getJob(scheduler(), key));
	}

	/** At start a plan that cannot be scheduled leaves the others scheduled. */
	@Test
	void startSchedulesThePlansAfterABrokenOne() throws Exception {
		// The 00000 and zzzzz prefixes put the broken plan before the good one when plans are
		// ordered by code.
		String bad = "00000" + uid(), good = "zzzzz" + uid();
		// java.lang.String exists but is not a job class, so scheduling this enabled plan fails;
		// both rows are inserted with SQL.
		sql("INSERT INTO CORE_PLAN (RWID, OBJCODE, OBJNAME, ORGID, ENABLE, BEANCLASS, CRON) VALUES (?, ?, ?, ?, 1, 'java.lang.String', '0 0 3 * * ?')",
				bad, bad, bad, ROOT);
		sql("INSERT INTO CORE_PLAN (RWID, OBJCODE, OBJNAME, ORGID, ENABLE, BEANCLASS, CRON, SCRIPT) VALUES (?, ?, ?, ?, 1, 'GroovyScriptJob', '0 0 3 * * ?', '1')",
				good, good, good, ROOT);
		try {
			// init schedules the enabled plans again, and the good plan must end up scheduled
			// despite the failure ahead of it.
			planService.init();
			assertNotNull(QuartzUtils.getJob(scheduler(), good));
		} finally {
			// The good plan goes through the delete endpoint so its job is unscheduled too; the
			// broken one is removed with SQL.
			delete(good);
			sql("DELETE FROM CORE_PLAN WHERE RWID = ?", bad);
		}
	}
}
