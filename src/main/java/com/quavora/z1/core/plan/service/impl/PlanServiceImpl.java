/*
 * Loads plans from storage, turns each enabled one into a JobBase, and registers it with a Quartz
 * scheduler through QuartzUtils, using the plan's RWID as the job key. The JobBase is either a
 * GroovyScriptJob or the class named in BEANCLASS, optionally filled from PARAMS JSON. A single
 * scheduler field is shared by every method; addPlan obtains it itself if init has not set it.
 * Create, modify, enable and disable keep the scheduler in step with the ENABLE flag, and an
 * enabled stored plan's job is removed before its new definition is added.
 */
package com.quavora.z1.core.plan.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.plan.base.GroovyScriptJob;
import com.quavora.z1.core.plan.base.JobBase;
import com.quavora.z1.core.plan.entity.CorePlan;
import com.quavora.z1.core.plan.mapper.CorePlanMapper;
import com.quavora.z1.core.plan.service.CorePlanService;
import com.quavora.z1.core.plan.utils.QuartzUtils;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 计划任务管理
 */
@Service
public class PlanServiceImpl extends BaseServiceImpl<CorePlan> implements ManagerService, CorePlanService {
    private static Logger log = LoggerFactory.getLogger(PlanServiceImpl.class);
    public SchedulerFactory schedulerFactory = new StdSchedulerFactory();
    /**
     * Null until init or the first addPlan obtains it; disablePlan does nothing while it is null.
     */
    private Scheduler scheduler;
    @Autowired
    CorePlanMapper corePlanMapper;

    @Override
    public void init() {
        log.info("计划任务管理初始化...");

        try {
            // Every stored plan is read, but only those with ENABLE equal to 1 are scheduled
            // below.
            List<CorePlan> plans = corePlanMapper.selectAll();
            try {
                scheduler = schedulerFactory.getScheduler();
            } catch (SchedulerException e) {
                log.error(e.getMessage());
                e.printStackTrace();
            }
            for (CorePlan plan : plans) {
                if (1 == plan.getENABLE()) {
                    // 一个计划调度失败不妨碍其余计划与调度器启动
                    try {
                        addPlan(plan);
                    } catch (Exception e) {
                        log.error("计划任务[" + plan.getRWID() + "]调度失败", e);
                    }
                }
            }
            QuartzUtils.startJobs(scheduler);
        } catch (Exception e) {
            // Any other failure, such as the select failing or a null ENABLE, is logged by message
            // only, and init still returns normally.
            log.error(e.getMessage());
        }
    }
    public void addPlan(CorePlan plan) {
        JobBase job = null;
        // The comparison ignores case, so a BEANCLASS of "groovyscriptjob" also selects the script
        // job.
        String scirptName = "GroovyScriptJob";
        if(scirptName.equalsIgnoreCase(plan.getBEANCLASS())){//动态脚本
            job = new GroovyScriptJob();
        } else {
            try {
                // Without PARAMS, the class needs an accessible no-arg constructor. With PARAMS,
                // fastjson creates the instance and sets its properties from the JSON; for
                // example, {"timeout":30} calls setTimeout(30) if that setter exists.
                if (StringUtils.isBlank(plan.getPARAMS())) {
                    Class jobClass = Class.forName(plan.getBEANCLASS());
                    job = (JobBase) jobClass.newInstance();
                } else {
                    job = (JobBase) JSON.parseObject(plan.getPARAMS(), Class.forName(plan.getBEANCLASS()));
                }
            } catch (ClassNotFoundException e) {
                log.error("ClassNotFoundException:", e);
            } catch (IllegalAccessException e) {
                log.error("IllegalAccessException:", e);
            } catch (InstantiationException e) {
                log.error("InstantiationException:", e);
            }
        }
        if (job != null) {
            job.setJobkey(plan.getRWID());
            job.setJobname(plan.getOBJNAME());
            // The group falls back to OBJCODE when GROUPNAME is blank: GROUPNAME "" with OBJCODE
            // "P01" gives the group "P01".
            job.setJobGroup(StringUtils.isBlank(plan.getGROUPNAME()) ? plan.getOBJCODE() : plan.getGROUPNAME());
            if(job instanceof GroovyScriptJob){
                ((GroovyScriptJob) job).setScript(plan.getSCRIPT());
            }
            // Null or blank PARAMS parses to null, which leaves "self" as the only parameter.
            JSONObject itemJSONObj = JSONObject.parseObject(plan.getPARAMS());
            Map<String, Object> params = new HashMap<>(16);
            // JobBase.execute and GroovyScriptJob.exec read the job object back under this key.
            params.put("self", job);
            if (itemJSONObj != null) {
                // PARAMS entries are added after "self", so a PARAMS key named self would replace
                // the job object.
                params.putAll(JSONObject.toJavaObject(itemJSONObj, Map.class));
            }
            job.setJobparams(params);

            job.setJobCronExpress(plan.getCRON());
            if (scheduler == null) {
                try {
                    scheduler = schedulerFactory.getScheduler();
                } catch (SchedulerException e) {
                    log.error(e.getMessage());
                    e.printStackTrace();
                }
            }
            //添加定时任务

            QuartzUtils.addJob(scheduler, job);
        }
    }

    /**
     * 启用服务
     *
     * @param plan
     */
    public void enablePlan(CorePlan plan, Boolean isadd) {
        CorePlan oldPlan = corePlanMapper.selectByPrimaryKey(plan.getRWID());
        // The plan must already be stored, because oldPlan is dereferenced. With isadd false, an
        // enabled stored plan's job is removed first so the new definition replaces it; a freshly
        // inserted plan has no job yet.
        if (oldPlan.getENABLE() == 1 && !isadd) {//停用先
            disablePlan(oldPlan.getRWID());
        }
        // Schedules the passed object, not the stored row, so the unsaved edits from modify are
        // what run.
        addPlan(plan);

    }

    /**
     * 禁用服务
     *
     * @param planKey
     */
    public void disablePlan(String planKey) {
        if (scheduler != null) {
            QuartzUtils.removeJob(scheduler, planKey);
        }
    }

    public void runPlan(String planKey) {
        CorePlan plan = corePlanMapper.selectByPrimaryKey(planKey);
        // Adds the job from the stored row even when its ENABLE is 0.
        enablePlan(plan, false);
    }

    @Override
    public void unInit() {
        try {
            // Needs init to have obtained a scheduler; if the field is null, this line throws
            // NullPointerException.
            scheduler.shutdown();
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void remove(ArrayList<CorePlan> list) {
        for (CorePlan corePlan : list) {
            // Plans owned by the fixed organization that addEntity assigns by default, when
            // removed while another organization is selected, are only hidden for that selection.
            // A copy with a new MXRWID and VISIBILITY 0 is inserted, and the plan and its job
            // remain. All other plans are deleted and unscheduled.
            if (corePlan.getORGID().equals("9C876276D8884BFF94DF343E2A4EED7D")
                    && !corePlan.getSELORGID().equals("9C876276D8884BFF94DF343E2A4EED7D")) {
                //不显示
                corePlan.setMXRWID(UtilServiceImpl.getUUID());
                corePlan.setVISIBILITY((short) 0);
                corePlanMapper.insertMX(corePlan);
            } else {
                corePlanMapper.deleteByPrimaryKey(corePlan.getRWID());
                disablePlan(corePlan.getRWID());
            }
        }
    }

    @Override
    public CorePlan addEntity(CorePlan corePlan) throws Exception {
        if (StringUtils.isBlank(corePlan.getRWID())) {
            corePlan.setRWID(UtilServiceImpl.getUUID());
        }
        if (StringUtils.isBlank(corePlan.getORGID())) {
            corePlan.setORGID("9C876276D8884BFF94DF343E2A4EED7D");
        }
        // Checked before inserting, so an invalid cron expression or class name stores nothing.
        verify(corePlan);
        corePlanMapper.insertSelective(corePlan);
        String ableValue = "1";
        // ENABLE must be set, because a null value throws here after the row has already been
        // inserted.
        if (ableValue.equals(corePlan.getENABLE().toString())) {
            enablePlan(corePlan, true);
        }
        return corePlan;
    }

    private void verify(CorePlan corePlan) throws Exception {
        String cron = corePlan.getCRON();
        if (!isValidExpression(cron)) {
            throw new Exception("执行时间输入格式不正确，请遵循cron表达式的规则");
        }
        String beanclass = corePlan.getBEANCLASS();
        String scirptName = "GroovyScriptJob";
        if (!scirptName.equals(beanclass)) {
            try {
                Class.forName(beanclass);
            } catch (Exception e) {
                throw new Exception("未找到执行的java类");
            }
        }
    }

    @Override
    public int modify(CorePlan corePlan) throws Exception {
        verify(corePlan);
        // The scheduler is updated before the row is written, so enablePlan still reads the
        // previous stored ENABLE when deciding whether to remove the old job.
        if (0 == corePlan.getENABLE()) {
            disablePlan(corePlan.getRWID());
        } else {
            enablePlan(corePlan, false);
        }
        corePlanMapper.updateByPrimaryKeySelective(corePlan);
        return 0;
    }

    @Override
    public void enable(String id) {
        CorePlan plan = corePlanMapper.selectByPrimaryKey(id);
        plan.setENABLE((short) 1);
        enablePlan(plan, false);
        corePlanMapper.updateByPrimaryKeySelective(plan);
    }

    @Override
    public void disable(String id) {
        CorePlan plan = corePlanMapper.selectByPrimaryKey(id);
        plan.setENABLE((short) 0);
        disablePlan(plan.getRWID());
        corePlanMapper.updateByPrimaryKeySelective(plan);
    }

    @Override
    public void run(String id) {
        // 运行即重新启用: 记下 ENABLE=1, 重启后也会再调度
        enable(id);
    }

    private boolean isValidExpression(final String cronExpression) {
        CronTriggerImpl trigger = new CronTriggerImpl();
        try {
            trigger.setCronExpression(cronExpression);
            // 此后还会触发即有效 (computeFirstFireTime 从一秒前算起, 每秒/每几秒的表达式会被误判)
            Date date = trigger.getFireTimeAfter(new Date());
            // Text that parses but whose fire times all lie in the past, such as an expression
            // pinned to an earlier year, gives null here and fails validation.
            return date != null;
        } catch (Exception e) {
            return false;
        }
    }
}
