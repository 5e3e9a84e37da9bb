/*
 * Data-access mapper for CorePlan rows that adds insertMX, which PlanServiceImpl.remove calls to
 * store a hidden copy instead of deleting the row.
 */
package com.quavora.z1.core.plan.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.plan.entity.CorePlan;

import org.springframework.stereotype.Repository;

/**
 * 计划任务mapper
 */
@Repository
public interface CorePlanMapper extends BaseMapper<CorePlan> {
    void insertMX(CorePlan corePlan);
}
