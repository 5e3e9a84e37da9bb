package com.quavora.z1.core.controller;

import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.plan.entity.CorePlan;
import com.quavora.z1.core.plan.service.CorePlanService;
import com.quavora.z1.core.security.permission.ResourceCode;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Plan management endpoints. Every handler carries the same resource code, so one permission
 * covers the whole page.
 */
@Controller
@RequestMapping("/core/plan")
public class CorePlanController {

    @Autowired
	CorePlanService planService;

	@ResourceCode(resId = "D465345C4BC14FA3BCE419C9EE488696")
	@RequestMapping(value = "/",method = RequestMethod.GET)
	public String index (HttpServletRequest request){
	    return "manager/coreplan/main_coreplan";
    }

    @ResourceCode(resId = "D465345C4BC14FA3BCE419C9EE488696")
    @ResponseBody
    @RequestMapping(value="/query",method=RequestMethod.GET)
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        // A query without ORGID falls back to one fixed organisation id. An ORGID the caller
        // supplies is kept, even when it is empty.
        String orgidKey = "ORGID";
        if(!params.containsKey(orgidKey))
            params.put("ORGID", "9C876276D8884BFF94DF343E2A4EED7D");
        // The list from the service becomes the payload of a RetPageVo.
        return RetPageVo.getNewInstance(RetVo.retstate.OK,null,planService.findList(params));
    }

    @ResourceCode(resId = "D465345C4BC14FA3BCE419C9EE488696")
    @ResponseBody
    @RequestMapping(value = "/delete",method = RequestMethod.DELETE)
    public RetVo delete(@RequestBody  ArrayList<CorePlan> list){
        planService.remove(list);
        return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
    }

    @ResourceCode(resId = "D465345C4BC14FA3BCE419C9EE488696")
    @ResponseBody
    @RequestMapping(value = "/modify",method = RequestMethod.POST)
    public RetVo modify(@RequestBody CorePlan corePlan) throws Exception{
        planService.modify(corePlan);
        return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
    }

    @ResourceCode(resId = "D465345C4BC14FA3BCE419C9EE488696")
    @ResponseBody
    @RequestMapping(value = "/add",method = RequestMethod.POST)
    public RetVo add(@RequestBody CorePlan corePlan) throws Exception{
        planService.addEntity(corePlan);
        return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
    }

    @ResourceCode(resId = "D465345C4BC14FA3BCE419C9EE488696")
    @ResponseBody
    @RequestMapping(value = "/run",method = RequestMethod.GET)
    public RetVo active(@RequestParam("id") String id) {
        planService.run(id);
        return RetVo.getNewInstance(RetVo.retstate.OK, null,null);
    }

    @ResourceCode(resId = "D465345C4BC14FA3BCE419C9EE488696")
    @ResponseBody
    @RequestMapping(value = "/disable",method = RequestMethod.GET)
    public RetVo disable(@RequestParam("id") String id) {
        planService.disable(id);
        return RetVo.getNewInstance(RetVo.retstate.OK, null,null);
    }
}
