/*
 * Base Quartz job that carries a plan's key, name, group, cron expression, next fire time and a
 * parameter map. Quartz calls execute, which looks up the configured job object stored under
 * "self" in the job data map and logs its name at debug level. It then passes the context on to
 * exec, the hook that subclasses override; the base exec does nothing.
 */
package com.quavora.z1.core.plan.base;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 计划任务基类
 */

public class JobBase implements Job {
    private static Logger log = LoggerFactory.getLogger(JobBase.class);
    private String jobkey;

    private String jobname;
    private String jobGroup;
    private String jobCronExpress;
    private Date jobNexTime;

    public JobBase() {
        super();
    }

    public JobBase(String jobkey, String jobname, String jobGroup, String jobCronExpress) {
        super();
        this.jobkey = jobkey;
        this.jobname = jobname;
        this.jobGroup = jobGroup;
        this.jobCronExpress = jobCronExpress;
    }

    public Date getJobNexTime() {
        return jobNexTime;
    }

    public void setJobNexTime(Date jobNexTime) {
        this.jobNexTime = jobNexTime;
    }

    public String getJobCronExpress() {
        return jobCronExpress;
    }

    public void setJobCronExpress(String jobCronExpress) {
        this.jobCronExpress = jobCronExpress;
    }


    /**
     * Starts as an empty map, so getJobparams returns non-null unless setJobparams is given null.
     */
    private Map<String, Object> jobparams = new HashMap<String, Object>();

    public Map<String, Object> getJobparams() {
        return jobparams;
    }

    public void setJobparams(Map<String, Object> jobparams) {
        this.jobparams = jobparams;
    }

    public String getJobkey() {
        return jobkey;
    }

    public void setJobkey(String jobkey) {
        this.jobkey = jobkey;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobName) {
        this.jobname = jobName;
    }

    public String getJobGroup() {
        return jobGroup;
    }

    public void setJobGroup(String jobGroup) {
        this.jobGroup = jobGroup;
    }


    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The data map must hold a JobBase under "self"; without it, getJobname throws
        // NullPointerException before exec runs.
        JobBase self = (JobBase) context.getJobDetail().getJobDataMap().get("self");
        log.debug("["+self.getJobname()+"]计划任务开始执行...");
        exec(context);
    }

    /**
     * GroovyScriptJob overrides this and reads "self" again itself from the same context.
     */
    public void exec(JobExecutionContext context) {

    }

}
