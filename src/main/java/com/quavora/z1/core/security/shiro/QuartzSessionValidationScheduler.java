/*
 * Runs Shiro's periodic session validation on its own in-memory, single-threaded Quartz scheduler.
 * enableSessionValidation builds the scheduler and registers one SessionValidationJob carrying the
 * ValidatingSessionManager. Its trigger repeats every sessionValidationInterval milliseconds, and
 * each firing calls validateSessions(). disableSessionValidation shuts it down so it can be
 * enabled again. Both setters must be called before enabling, because their values are read only
 * when the job and trigger are built.
 */
package com.quavora.z1.core.security.shiro;

import java.util.Properties;

import org.apache.shiro.session.mgt.SessionValidationScheduler;
import org.apache.shiro.session.mgt.ValidatingSessionManager;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于 Quartz 2 的 shiro 会话校验调度器：每隔 sessionValidationInterval 毫秒调用
 * sessionManager.validateSessions() 清理过期会话。使用独立的内存调度器（RAMJobStore，单线程）。
 */
public class QuartzSessionValidationScheduler implements SessionValidationScheduler {
	private static Logger log = LoggerFactory.getLogger(QuartzSessionValidationScheduler.class);

	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour between runs.
	 */
	public static final long DEFAULT_SESSION_VALIDATION_INTERVAL = 60 * 60 * 1000L;
	private static final String JOB_NAME = "SessionValidationJob";
	private static final String GROUP_NAME = "ShiroSession";
	private static final String SESSION_MANAGER_KEY = "sessionManager";

	private Scheduler scheduler;
	/**
	 * volatile so isEnabled() can read it without taking the lock held by enable/disable.
	 */
	private volatile boolean enabled = false;
	private ValidatingSessionManager sessionManager;
	private long sessionValidationInterval = DEFAULT_SESSION_VALIDATION_INTERVAL;

	public void setSessionManager(ValidatingSessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setSessionValidationInterval(long sessionValidationInterval) {
		this.sessionValidationInterval = sessionValidationInterval;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public synchronized void enableSessionValidation() {
		// Enabling twice is a no-op; if starting throws, enabled stays false and the next call
		// retries.
		if (enabled) {
			return;
		}
		try {
			Properties props = new Properties();
			props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "ShiroSessionValidationScheduler");
			props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			props.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
			props.setProperty("org.quartz.threadPool.threadCount", "1");
			props.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
			scheduler = new StdSchedulerFactory(props).getScheduler();

			JobDetail job = JobBuilder.newJob(SessionValidationJob.class).withIdentity(JOB_NAME, GROUP_NAME).build();
			// The reference is captured here, so a later setSessionManager call does not reach the
			// scheduled job.
			job.getJobDataMap().put(SESSION_MANAGER_KEY, sessionManager);
			// With no start time set, the trigger fires as soon as the scheduler starts, then
			// every interval forever.
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(JOB_NAME, GROUP_NAME)
					.withSchedule(SimpleScheduleBuilder.simpleSchedule()
							.withIntervalInMilliseconds(sessionValidationInterval).repeatForever())
					.build();
			scheduler.scheduleJob(job, trigger);
			scheduler.start();
			enabled = true;
		} catch (SchedulerException e) {
			log.error("启动会话校验调度器失败", e);
		}
	}

	@Override
	public synchronized void disableSessionValidation() {
		if (scheduler == null) {
			return;
		}
		try {
			// false: does not wait for a validation run already in progress.
			scheduler.shutdown(false);
		} catch (SchedulerException e) {
			log.error("停止会话校验调度器失败", e);
		}
		// Cleared even if shutdown threw, so the next enable builds a fresh scheduler.
		scheduler = null;
		enabled = false;
	}

	/**
	 * 定时任务：校验全部会话
	 */
	public static class SessionValidationJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			// Quartz builds a new job instance for each firing, so the manager comes from the job
			// data map; if the entry is missing, that run is skipped.
			ValidatingSessionManager sm = (ValidatingSessionManager) context.getMergedJobDataMap().get(SESSION_MANAGER_KEY);
			if (sm != null) {
				sm.validateSessions();
			}
		}
	}
}
