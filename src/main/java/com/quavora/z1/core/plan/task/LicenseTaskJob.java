/*
 * Registers a Quartz job that calls LicenseService.reset() every day at 04:00:00. Spring builds
 * the bean eagerly and runs init once after construction. init gets a scheduler from the shared
 * static factory, schedules a job of this class under a random key, and starts the scheduler if
 * needed. Quartz then creates its own instance of this class for each firing, so execute cannot
 * use the fields that init set.
 */
package com.quavora.z1.core.plan.task;

import com.quavora.z1.core.security.license.LicenseService;

import java.util.UUID;

import javax.annotation.PostConstruct;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @description 许可证计划任务，每天4点重置许可证信息
 * 
 */
@Component
@Lazy(false)
public class LicenseTaskJob implements Job {
	private static final Logger logger = LoggerFactory.getLogger(LicenseTaskJob.class);

	/**
	 * Static, so every instance asks the same factory for its scheduler.
	 */
	private static SchedulerFactory schedulerFactory = new StdSchedulerFactory();
	private Scheduler scheduler;

	private static final String LICENSE_JOB_GROUP = "license_task_job_group";
	/**
	 * Fields are seconds, minutes, hours, day-of-month, month, day-of-week and year: second 0,
	 * minute 0, hour 4, any day of any month and year.
	 */
	private static final String LICENSE_JOB_CRON = "0 0 4 * * ? *";
	/**
	 * Fixed trigger identity, so Quartz rejects a second scheduleJob call with this trigger on the
	 * same scheduler; init must run once per scheduler.
	 */
	private static final String LICENSE_TRIGGER_NAME = "license_trriger";
	private static final String LICENSE_TRIGGER_GROUPNAME = "license_trrigerGroup";

	private String key;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.debug("LicenseTaskJob定时任务执行...");
		// Only a static call, because the Quartz-created instance has no scheduler or key set.
		LicenseService.reset();
	}

	@PostConstruct
	public void init() throws Exception {
		scheduler = schedulerFactory.getScheduler();
		// A random UUID with its dashes removed and letters uppercased gives a 32-character hex
		// job name, so each init registers a distinct job.
		key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		JobDetail jobDetail = JobBuilder.newJob(this.getClass()).withIdentity(key, LICENSE_JOB_GROUP).build();
		CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(LICENSE_TRIGGER_NAME, LICENSE_TRIGGER_GROUPNAME)
				.withSchedule(CronScheduleBuilder.cronSchedule(LICENSE_JOB_CRON)).build();
		scheduler.scheduleJob(jobDetail, trigger);

		// The scheduler may already be running other jobs, so it is started only when it is not
		// running.
		if (!scheduler.isStarted() || scheduler.isShutdown()) {
			scheduler.start();
		}
	}
}
