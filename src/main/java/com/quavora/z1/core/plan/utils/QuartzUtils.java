/*
 * Static helpers that put JobBase descriptions onto a Quartz Scheduler and read them back. A job
 * is identified by its jobkey and jobGroup, and its single cron trigger is named from the jobkey
 * through the two format strings. Each add registers the JobDetail and trigger and records the
 * detail in a shared map. A schedule change is a remove followed by an add. Lookups rebuild
 * JobBase objects from the scheduler's keys, first trigger and job data. Scheduler exceptions are
 * wrapped in RuntimeException.
 */
package com.quavora.z1.core.plan.utils;

import com.quavora.z1.core.plan.base.JobBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description Quartz计划任务工具类
 * 
 */
public class QuartzUtils {
	private static Logger log = LoggerFactory.getLogger(QuartzUtils.class);
	/**
	 * Formats the jobkey into a trigger name: jobkey "A1" gives trigger "A1_trriger" in group
	 * "A1_trrigerGroup".
	 */
	static final String TRIGGER_NAME = "%s_trriger";
	static final String TRIGGER_GROUPNAME = "%s_trrigerGroup";
	/**
	 * Keyed by jobkey; filled by both add methods, emptied by both remove methods, and shared by
	 * every caller and scheduler through a plain HashMap.
	 */
	static Map<String, JobDetail> jobs = new HashMap<String, JobDetail>();

	public static void addJobAndStart(Scheduler sched, JobBase job) {
		try {
			JobDetail jobDetail =
					JobBuilder.newJob(job.getClass()).withIdentity(job.getJobkey(), job.getJobGroup()).build();
			JobDataMap jobDataMap = jobDetail.getJobDataMap();
			// Copies the job parameters into the JobDataMap so each execution can read them.
			jobDataMap.putAll(job.getJobparams());
			CronTrigger trigger = TriggerBuilder.newTrigger()
					.withIdentity(String.format(TRIGGER_NAME, job.getJobkey()),
							String.format(TRIGGER_GROUPNAME, job.getJobkey()))
					.withSchedule(CronScheduleBuilder.cronSchedule(job.getJobCronExpress())).build();
			// Quartz rejects a job or trigger whose identity is already scheduled; that error is
			// wrapped and rethrown.
			sched.scheduleJob(jobDetail, trigger);
			jobs.put(job.getJobkey(), jobDetail);
			// Starts the scheduler after scheduling unless it has been shut down.
			if (!sched.isShutdown()) {
				sched.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same registration as addJobAndStart but leaves the scheduler's running state unchanged.
	 */
	public static void addJob(Scheduler sched, JobBase job) {
		try {
			JobDetail jobDetail =
					JobBuilder.newJob(job.getClass()).withIdentity(job.getJobkey(), job.getJobGroup()).build();
			JobDataMap jobDataMap = jobDetail.getJobDataMap();
			jobDataMap.putAll(job.getJobparams());
			// 触发器按任务主键命名: 同名计划可同时启用, removeJob(sched, jobKey) 也按主键找到它
			CronTrigger trigger = TriggerBuilder.newTrigger()
					.withIdentity(String.format(TRIGGER_NAME, job.getJobkey()),
							String.format(TRIGGER_GROUPNAME, job.getJobkey()))
					.withSchedule(CronScheduleBuilder.cronSchedule(job.getJobCronExpress())).build();
			sched.scheduleJob(jobDetail, trigger);
			jobs.put(job.getJobkey(), jobDetail);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static void modifyJobTime(Scheduler sched, JobBase job) {
		try {
			TriggerKey tkey = new TriggerKey(String.format(TRIGGER_NAME, job.getJobkey()),
					String.format(TRIGGER_GROUPNAME, job.getJobkey()));
			CronTrigger trigger = (CronTrigger) sched.getTrigger(tkey);
			// A job with no trigger under this jobkey is left alone, so this method never adds a
			// new job.
			if (trigger == null) {
				return;
			}
			String oldTime = trigger.getCronExpression();
			// Comparison ignores case; only a differing expression re-creates the job, which also
			// replaces its job data with job.getJobparams().
			if (!oldTime.equalsIgnoreCase(job.getJobCronExpress())) {
				removeJob(sched, job);
				addJob(sched, job);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void jobRun(Scheduler sched, String jobKey) {
		getJob(sched, jobKey);
	}

	public static void removeJob(Scheduler sched, JobBase job) {
		try {
			TriggerKey tkey = new TriggerKey(String.format(TRIGGER_NAME, job.getJobkey()),
					String.format(TRIGGER_GROUPNAME, job.getJobkey()));
			JobKey jkey = new JobKey(job.getJobkey(), job.getJobGroup());
			// Pauses, then unschedules, then deletes; Quartz reports missing keys as false rather
			// than throwing, so removing an absent job only clears the map entry.
			sched.pauseTrigger(tkey);// 停止触发器
			sched.unscheduleJob(tkey);// 移除触发器
			sched.deleteJob(jkey);// 删除任务
			jobs.remove(job.getJobkey());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void removeJob(Scheduler sched, String jobKey) {
		try {
			// Keys are rebuilt from the name returned by getJob, which equals jobKey, so they
			// match the trigger names that the add methods create.
			JobBase job = getJob(sched, jobKey);
			if (job != null) {
				TriggerKey tkey = new TriggerKey(String.format(TRIGGER_NAME, job.getJobname()),
						String.format(TRIGGER_GROUPNAME, job.getJobname()));
				JobKey jkey = new JobKey(job.getJobname(), job.getJobGroup());
				sched.pauseTrigger(tkey);// 停止触发器
				sched.unscheduleJob(tkey);// 移除触发器
				sched.deleteJob(jkey);// 删除任务
				jobs.remove(job.getJobkey());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Scans every group and matches by job name only; if the name appears in several groups, the
	 * last match wins, and null is returned when nothing matches.
	 */
	public static JobBase getJob(Scheduler scheduler, String jobKey) {
		JobBase ret = null;
		try {
			for (String groupName : scheduler.getJobGroupNames()) {
				for (JobKey jkey : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
					String jobName = jkey.getName();
					String jobGroup = jkey.getGroup();
					List<Trigger> triggers = (List<Trigger>) scheduler.getTriggersOfJob(jkey);
					Date jobNexTime = triggers.get(0).getNextFireTime();
					if (jkey.getName().equals(jobKey)) {
						ret = new JobBase(jobName, jobName, jobGroup,
								((CronTrigger) triggers.get(0)).getCronExpression());
						ret.setJobname(jobName);
						ret.setJobGroup(jobGroup);
						ret.setJobNexTime(jobNexTime);
						// Copies the stored job data back into the returned job's parameters.
						ret.getJobparams().putAll(scheduler.getJobDetail(jkey).getJobDataMap());
					}
				}
			}
			return ret;
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static void startJobs(Scheduler sched) {
		try {
			sched.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void shutdownJobs(Scheduler sched) {
		try {
			if (!sched.isShutdown()) {
				// shutdown() does not wait for running jobs, and a Quartz scheduler that has been
				// shut down cannot be started again.
				sched.shutdown();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns one JobBase per scheduled job, built from its first trigger's cron expression and
	 * next fire time.
	 */
	public static List<JobBase> getJobs(Scheduler scheduler) {
		List<JobBase> rets = new ArrayList<JobBase>();
		try {
			for (String groupName : scheduler.getJobGroupNames()) {
				for (JobKey jobKey : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
					String jobName = jobKey.getName();
					String jobGroup = jobKey.getGroup();
					List<Trigger> triggers = (List<Trigger>) scheduler.getTriggersOfJob(jobKey);
					Date jobNexTime = triggers.get(0).getNextFireTime();
					JobBase jb = new JobBase(jobName, jobName, jobGroup,
							((CronTrigger) triggers.get(0)).getCronExpression());
					jb.setJobname(jobName);
					jb.setJobGroup(jobGroup);
					jb.setJobNexTime(jobNexTime);
					jb.getJobparams().putAll(scheduler.getJobDetail(jobKey).getJobDataMap());
					rets.add(jb);
				}
			}
			return rets;
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static Boolean checkExists(Scheduler scheduler, String descJobKey) throws SchedulerException {
		// JobKey.jobKey with only a name uses Quartz's default group, so jobs registered under any
		// other group are not found here.
		return scheduler.checkExists(JobKey.jobKey(descJobKey));
	}

}
