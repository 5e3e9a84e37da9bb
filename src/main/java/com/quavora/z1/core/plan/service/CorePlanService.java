/*
 * Plan service contract that adds batch removal, enable, disable and run by ID to the generic
 * entity operations of BaseService.
 */
package com.quavora.z1.core.plan.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.plan.entity.CorePlan;

import java.util.ArrayList;

public interface CorePlanService extends BaseService<CorePlan> {

    void remove(ArrayList<CorePlan> list);

    void enable(String id);

    void disable(String id);

    void run(String id);
}
