/*
 * Manages per-user private data records under admin/coreupd through the injected
 * CoreUserPdataService: add, modify, query by updId and user, and bulk delete. query falls back to
 * the logged-in user when no userId is given. remove splits a comma-separated id string before
 * deleting. Results are wrapped in RetVo, some with short success messages.
 */
package com.quavora.admin.controller;

import com.google.common.base.Splitter;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreUserPdata;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreUserPdataService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用户私有数据
 * 
 */
@Controller
@RequestMapping(value = "admin/coreupd")
public class CoreUserPdataController extends BaseController {
	
	/**
	 * Used only by remove, to record how many rows were deleted.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CoreUserPdataController.class);
	
	@Autowired
	private CoreUserPdataService coreUserPdataService;
	
	
	/**
	 * 添加
	 * @param upd
	 */
	@ResponseBody
	@RequestMapping(value = "add", method = RequestMethod.PUT)
	public RetVo add(@RequestBody CoreUserPdata upd) throws Exception {
		// The entity returned by the service is sent back as the response data.
		CoreUserPdata entity = coreUserPdataService.addEntity(upd);
		return RetVo.getNewInstance(RetVo.retstate.OK, "添加成功", entity);
	}
	
	
	/**
	 * 修改
	 * @param upd
	 */
	@ResponseBody
	@RequestMapping(value = "modify", method=RequestMethod.POST)
	public RetVo modify(CoreUserPdata upd) throws Exception {
		coreUserPdataService.modify(upd);
		return RetVo.getNewInstance(RetVo.retstate.OK, "修改成功", null);
	}
	
	
	/**
     * 查询用户私有数据，未传userId时取当前登录用户
     * @param updId
     * @param userId
     */
    @ResponseBody
    @RequestMapping(value="query", method=RequestMethod.POST)
    public RetVo query(@RequestParam(name = "updId", required = true) String updId,
    		@RequestParam(name = "userId", required = false) String userId) throws Exception {
        // isBlank treats null, empty and whitespace-only userId alike and falls back to the
        // session user; an expired login raises an exception rather than an error result.
        if (StringUtils.isBlank(userId)) {
    	    UserVo currentUser = Context.getInstance().securityService.getCurrentUser();
    	    if (null == currentUser) {
    		    throw new Exception("用户登录已过期，无法获取用户id");
    		}
    		userId = currentUser.getId();
        }
		// updId is required, so Spring rejects a request without it before this line runs.
		List<CoreUserPdata> list = coreUserPdataService.findListByUidAndUpdId(updId,userId);
    	return RetVo.getNewInstance(RetVo.retstate.OK, null, list);
    }
    
    
    /**
     * 根据id删除用户私有记录
     * @param params
     */
    @ResponseBody
    @RequestMapping(value="remove", method=RequestMethod.DELETE)
    public RetVo remove(@RequestParam Map<String, String> params) throws Exception {
		String ids = params.get("ids");
		// A blank ids string returns an ERROR result without calling the service.
		if (StringUtils.isBlank(ids)) {
		    return RetVo.getNewInstance(RetVo.retstate.ERROR, "请选择需要删除的用户私有数据，ids 不能为空", null);
		}
		// For example " a, ,b " yields [a, b], because parts are trimmed and empty ones dropped;
		// an input of only commas gives an empty list, which is still passed on.
		List<String> rwids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(ids);
		int nRet = coreUserPdataService.removeByIds(rwids);
		// Logs the count the service reports along with the raw ids string, but the response does
		// not include that count.
		logger.info("删除用户记录数total = {}, ids = {}", nRet, ids);
		return RetVo.getNewInstance(RetVo.retstate.OK, "删除成功", null);
    }

}
