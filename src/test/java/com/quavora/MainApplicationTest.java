package com.quavora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavora.z1.core.config.service.impl.ConfigServiceImpl;
import com.quavora.z1.core.plan.utils.QuartzUtils;
import com.quavora.z1.core.security.license.LicenseService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the whole application against MariaDB: Context.init() has run, and without a licence GET / leads to the licence page.
 */
@SpringBootTest(classes = {MainApplication.class, com.quavora.z1.core.framework.ApplicationContextHolder.class},
		webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MainApplicationTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private ConfigServiceImpl config;

	// new StdSchedulerFactory().getScheduler() hands back the scheduler already registered under
	// the default name, so this reads the job the application scheduled at start rather than one
	// from an empty scheduler.
	@Test
	void startsAndRunsContextInit() throws Exception {
		// Context.init -> PlanServiceImpl.init scheduled the seeded enabled server-information plan
		assertEquals("0 0 * * * ?", QuartzUtils.getJob(new StdSchedulerFactory().getScheduler(), "0FCEC6536214467EADA23CFD69FD1795").getJobCronExpress());
	}

	/** On an empty database the start creates the ACT_* tables and leaves no connection in an open transaction. */
	@Test
	void startCreatesWorkflowTablesAndLeavesNoTransactionOpen() {
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM ACT_GE_PROPERTY WHERE NAME_ = 'schema.version'", Integer.class));
		// innodb_trx lists every open InnoDB transaction on the server. Any row, even one from
		// another client of the same server, fails this check.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.innodb_trx", Integer.class));
	}

	@Test
	void rootAnswersWithTheLicencePage() {
		// LicenseService state is static and WebTestBase sets bLicense to true. The reset keeps
		// this test from depending on which test class ran first in the JVM.
		LicenseService.reset();
		ResponseEntity<String> res = rest.getForEntity("/", String.class);
		assertEquals(302, res.getStatusCodeValue());
		// Only the path is compared, because the Location header carries the random port.
		assertTrue(res.getHeaders().getLocation().getPath().startsWith("/core/security/license"));
	}

	/** A setting changed through setConfigInfo leaves application.yml the YAML that the next start reads. */
	@Test
	void setConfigInfoKeepsTheYaml() throws Exception {
		// This is the application.yml on the test classpath, so setConfigInfo rewrites a real
		// file. The finally block puts its bytes back.
		Path yml = Paths.get(getClass().getClassLoader().getResource("application.yml").toURI());
		byte[] before = Files.readAllBytes(yml);
		try {
			config.setConfigInfo("upload.url", "/upload/*");
			Map<String, Map<String, Object>> read = new Yaml().load(new String(Files.readAllBytes(yml), StandardCharsets.UTF_8));
			assertEquals("/upload/*", read.get("upload").get("url"));
			// A key that was not touched must come back as the Integer 8080, not a string, for the
			// next start to read it the same way.
			assertEquals(8080, read.get("server").get("port"));
		} finally {
			// The original bytes are restored even when an assertion fails, because later starts
			// read this file.
			Files.write(yml, before);
		}
	}
}
