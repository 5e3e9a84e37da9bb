/*
 * A Spring MVC controller under core/role whose single GET endpoint returns the roles of one
 * organization as the data of an OK RetVo, serialized straight into the response body.
 */
package com.quavora.z1.core.security.controller;

import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreRole;
import com.quavora.z1.core.security.service.CoreRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value ="core/role")
public class CoreRoleController extends BaseController{
	
	/**
	 * The service is field-injected, so this controller only works when created by the Spring
	 * container.
	 */
	@Autowired
	private CoreRoleService coreRoleService;
	
	   /**
     * 功能描述: 获取角色列表
     */
	@ResponseBody
    @RequestMapping(value = "/queryrolelist", method = RequestMethod.GET)
    public RetVo queryrolelist(@RequestParam("orgId") String orgId) {
        // orgId is a required request parameter, so Spring rejects a request without it with a 400
        // before this line runs.
        List<CoreRole> roles =  coreRoleService.findAllRole(orgId, false, null);
        // The result is wrapped with an empty message, and the list is passed through as returned,
        // including when it is empty.
        return RetVo.getNewInstance(RetVo.retstate.OK, "", roles);
    }

   
	
}
