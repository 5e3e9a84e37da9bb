/*
 * Serves the system log page and two JSON reads. One read returns stored log records from
 * CoreSyslogService, and the other returns recent in-memory console output held by
 * Log4j2ConsoleAppender. The class keeps no fields: the service is looked up from Context each
 * time query runs.
 */
package com.quavora.admin.controller;

import com.quavora.boot.configuration.Log4j2ConsoleAppender;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo.retstate;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreSyslog;
import com.quavora.z1.core.security.service.CoreSyslogService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 日志处理  
 */
@Controller
@RequestMapping(value="admin/coresyslog")
public class CoreSysLogController extends BaseController {

	/**
	 * 进入首页面
	 * @param request
	 */
	@RequestMapping(value ="/", method = RequestMethod.GET)
	public String index(HttpServletRequest request) {
		// The returned string is a view name, because this handler has no @ResponseBody.
		return "admin/coresyslog/main_coresyslog";
	}
	
	

	@ResponseBody
	@RequestMapping(value = "query",method=RequestMethod.POST)
	public  RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		// The service is looked up by the bean name CoreSyslogService on every call rather than
		// injected as a field, so that name must match the registered bean.
		CoreSyslogService coreSyslogService = Context.getInstance().getBean("CoreSyslogService");
		List<CoreSyslog> ret = coreSyslogService.findList(params);
		// The message is null and the record list is passed through unchanged as the page data.
		return RetPageVo.getNewInstance(retstate.OK, null,ret);
	}
	
	/**
	 * 直接从Console获取内存记录，一般作为查看日志使用
	 */
	@ResponseBody
	@RequestMapping("getlogs") 
	public  RetPageVo getlogs(@RequestParam(value="logKey" , required = false) String logKey ) throws Exception {
		// The result is a LinkedHashMap, so entries keep the order in which the appender inserted
		// them when they are serialised.
		LinkedHashMap<String, String> ret = Log4j2ConsoleAppender.getLeaveLogs(logKey);
		return RetPageVo.getNewInstance(retstate.OK, null,ret);
	}

}
