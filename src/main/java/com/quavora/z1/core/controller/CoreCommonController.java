package com.quavora.z1.core.controller;

import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.service.CoreCommonService;
import com.quavora.z1.core.script.ScriptContext;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("core/common")
public class CoreCommonController extends BaseController{

	@Autowired
	private CoreCommonService coreCommonservice;

	@SuppressWarnings("all")
	@ResponseBody
	@RequestMapping("/getinterfaceimplclass")
	public RetVo getInterfaceImplClass(@RequestParam String fullInterfaceName) throws Exception {
		// Returns the implementations of the named interface as a list of string maps.
		List<Map<String, String>> list = coreCommonservice.getInterfaceImplClass(fullInterfaceName);
		return RetVo.getNewInstance(RetVo.retstate.OK, "获取成功", list);
	}

	@SuppressWarnings("all")
	@ResponseBody
	@RequestMapping("/getcode")
	public RetVo getcode(@RequestParam(name = "format", required = true) String format, @RequestParam(name = "ORGID", required = false) String ORGID) throws Exception {
		// A new ScriptContext is built per request, and ORGID may be null. The generated code is
		// returned in the message field, not in the data.
		ScriptContext cxt = new ScriptContext();
		return RetVo.getNewInstance(RetVo.retstate.OK, cxt.getCode(format, ORGID), null);
	}
}
