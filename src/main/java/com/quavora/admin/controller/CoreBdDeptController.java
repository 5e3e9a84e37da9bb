/*
 * Exposes department maintenance under admin/bddept by binding request data and handing it to the
 * injected BdDeptService. A GET returns the department page's view name. The query handlers take
 * form parameters as a map, and the write handlers take JSON bodies of BdDept entities. Every
 * handler wraps an OK status, plus any result, in RetVo or RetPageVo. The only state is the
 * service reference, and exceptions from the service propagate out of each handler unchanged.
 */
package com.quavora.admin.controller;

import com.quavora.admin.service.BdDeptService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.RetVo.retstate;
import com.quavora.z1.core.security.entity.BdDept;
import com.quavora.z1.core.security.permission.ResourceCode;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 部门处理  
 *
 */
@Controller
@RequestMapping(value="admin/bddept")
public class CoreBdDeptController extends BaseController {
	@Autowired
	private BdDeptService bdDeptService;
	
	@ResourceCode(resId="572F783C871C4BBF8258AE94698CA652")
	@RequestMapping(value ="/", method = RequestMethod.GET)
	public String main() {
		return "admin/bddept/main_bddept";
	}
	
	@ResponseBody
	@RequestMapping(value = "query",method=RequestMethod.POST)
	public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		return RetPageVo.getNewInstance(retstate.OK, "", bdDeptService.findList(params));
	}
	
	
	@ResponseBody
	@RequestMapping(value = "queryuse",method=RequestMethod.POST)
	public RetPageVo queryuse(@RequestParam Map<String,Object> params) throws Exception {
		// Writes isused = 1 into the caller's own parameter map and overwrites any isused the
		// client sent, so this endpoint differs from query only by that filter.
		params.put("isused", 1);
		return RetPageVo.getNewInstance(retstate.OK, "", bdDeptService.findList(params));
	}
	
	@ResourceCode(resId="572F783C871C4BBF8258AE94698CA652")  
	@ResponseBody
	@RequestMapping(value = "modify",method=RequestMethod.POST)
	public RetVo modify(@RequestBody BdDept bdDept) throws Exception {
		// OK is reported only when modify returns without throwing; no data comes back, so a
		// client must query again to see the saved state.
		bdDeptService.modify(bdDept);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResourceCode(resId="C54647F6C3B54F73A402AEA5EAA1F03D")
	@ResponseBody
	@RequestMapping(value = "add",method=RequestMethod.PUT)
	public RetVo add(@RequestBody BdDept bdDept) throws Exception {
		bdDeptService.addEntity(bdDept);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResourceCode(resId="DE51A4970EF54E8E9879DDA3748907B6")
	@ResponseBody
	@RequestMapping(value = "remove",method=RequestMethod.DELETE) 
	public RetVo remove(@RequestBody ArrayList<BdDept> listBdDEPT) throws Exception {
		bdDeptService.removeByObjs(listBdDEPT);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResourceCode(resId="572F783C871C4BBF8258AE94698CA652")
	@ResponseBody
	@RequestMapping(value = "drag", method=RequestMethod.POST) 
	public RetVo drag(@RequestBody BdDept bdDept) throws Exception {
		// A drag goes through its own service method, modifyDeptOnDrag, not through modify.
		bdDeptService.modifyDeptOnDrag(bdDept);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResponseBody
	@RequestMapping(value="querydeptuser", method = RequestMethod.POST)
	public RetVo querydeptuser(@RequestParam Map<String, Object> params) throws Exception {
		// Unlike the other two queries, this wraps its result in RetVo rather than RetPageVo.
		return RetVo.getNewInstance(retstate.OK, "", bdDeptService.findDeptsByCorn(params) );
	}
}
