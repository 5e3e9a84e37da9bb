/*
 * Serves the data-collection page and one JSON endpoint with browser-usage figures. The root GET
 * only returns a view name. queryBrowser asks the service to tally records for a single fixed
 * model id and wraps the result in an OK RetVo. That result is null when no record exists.
 */
package com.quavora.z1.core.dataconllection.controller;

import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.dataconllection.service.CoreDataConllectionService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("core/datact")
public class CoreDcController extends BaseController {

	@Autowired
	private CoreDataConllectionService coreDataConllectionService;

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String main(HttpServletRequest request) {
		return "manager/home/datacollection";
	}

	/**
	 * 查询访问的最多的浏览器
	 */
	@ResponseBody
	@RequestMapping(value = "/queryBrowser", method = RequestMethod.GET)
	public  RetVo queryBrowser() throws Exception {
		// Fixed model id: the endpoint only reports records stored under this exact value, and the
		// service caches its answer per id.
		String modelid="2EA64FFE83514ABB95614361A8861267";
	return RetVo.getNewInstance(RetVo.retstate.OK, null, coreDataConllectionService.findLoginBrowser(modelid));
		
	}
}
