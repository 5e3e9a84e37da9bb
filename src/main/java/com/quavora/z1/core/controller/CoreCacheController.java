package com.quavora.z1.core.controller;

import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("core/cache")
public class CoreCacheController extends BaseController {

	@ResponseBody
	@RequestMapping(value = "/clear", method = RequestMethod.GET)
	public RetVo clear() {
		// A GET here clears the whole cache held by the Context singleton. It takes no parameters
		// and always answers OK.
		Context.getInstance().cacheService.clean();
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}

}
