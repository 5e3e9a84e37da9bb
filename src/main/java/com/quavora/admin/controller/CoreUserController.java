/*
 * Handles user administration under admin/coreuser: page views, create, update and delete,
 * queries, auditing, password and department changes, and avatar upload, each delegating to the
 * injected CoreUserService. Write handlers mostly take JSON bodies and return an OK RetVo with no
 * data. Query handlers take form parameters and return lists in RetPageVo. The self-service
 * endpoints read the logged-in user from Context's securityService and act on that user's id.
 * modify and modifyCurrUserinfo refuse one fixed RWID before doing anything else, and service
 * exceptions propagate out of the handlers.
 */
package com.quavora.admin.controller;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.RetVo.retstate;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.util.FileUitls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用户处理  
 */
@Controller
@RequestMapping(value="admin/coreuser")
public class CoreUserController extends BaseController{

	@Autowired
	CoreUserService coreUserService;
	
	@ResourceCode(resId="4EE34F7E7A4A41BBA8ED9B92F10980BC")
	@RequestMapping(value= "/",method = RequestMethod.GET)
	public String index(HttpServletRequest request) {
		return "admin/coreuser/main_coreuser";
	}
	
	@ResourceCode(resId="5E4E2E6492584A029F082F018B66C855")//修改资源编码
	@ResponseBody
	@RequestMapping(value = "modify", method=RequestMethod.POST)
	public RetVo modify(@RequestBody CoreUser coreUser) throws Exception {
		// This check runs before the service call, so a body carrying this RWID never reaches
		// modifyEx from here, and the refusal comes back as an ERROR result rather than an
		// exception.
		if("33CE0962586841F9A477020CA6FCFFED".equals(coreUser.getRWID())) {//系统管理员
			return RetVo.getNewInstance(retstate.ERROR, "系统管理员不能编辑！", null);
		}
		coreUserService.modifyEx(coreUser);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResponseBody
	@RequestMapping(value = "modifyCurrUserinfo", method=RequestMethod.POST)
	public RetVo modifyCurrUserinfo(@RequestBody CoreUser coreUser
			, @RequestParam(value="flag", defaultValue="1")String flag) throws Exception {
		// The check looks at the RWID the client sent, before that id is overwritten below with
		// the session user's id.
		if("33CE0962586841F9A477020CA6FCFFED".equals(coreUser.getRWID())) {//系统管理员
			return RetVo.getNewInstance(retstate.ERROR, "系统管理员不能编辑！", null);
		}
		// Whatever RWID the body carried, the update is applied to the logged-in user's id; with
		// no session user the handler throws instead of returning an error result.
		UserVo currUser = Context.getInstance().securityService.getCurrentUser();
		if(currUser!=null){
			coreUser.setRWID(currUser.getId());
		}else{
			throw new Exception("需要登录后才能修改自己的信息");
		}
		// flag defaults to 1 here but to 0 in modifycheckbyflag, and both pass it to the same
		// modifyWithVerifyByFlag.
		coreUserService.modifyWithVerifyByFlag(coreUser, flag);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResourceCode(resId="84875A92F6C344908704A4DF59FF22B2")//添加资源编码
	@ResponseBody
	@RequestMapping(value="add", method=RequestMethod.PUT)
	public RetVo add(@RequestBody CoreUser user) throws Exception {
		// Unlike the other writes, add returns the entity that the service hands back as the
		// response data.
		CoreUser ret = coreUserService.addEntity(user);
		return RetVo.getNewInstance(retstate.OK, null, ret);
	}
	
	@ResourceCode(resId="D2F188732D11468CB95AA728D898FAED")//删除资源编码
	@ResponseBody
	@RequestMapping(value = "remove",method=RequestMethod.DELETE)
	public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
		// ids is turned into JSON text and parsed again, so whatever list the body held becomes a
		// List<String>; for example ["a","b"] yields two ids.
		List<String> list = JSONObject.parseArray(JSONObject.toJSONString(params.get("ids")),String.class);
		// orgid is read with a plain cast, so a non-string value in the body raises a
		// ClassCastException.
		String orgid = (String)params.get("orgid");
		coreUserService.removeByIds(list,orgid);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResourceCode(resId="CC936B1DBF614C29906D5758DB2383FD")
	@ResponseBody
	@RequestMapping(value = "query",method=RequestMethod.POST)
	public  RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		List<CoreUser> ret = coreUserService.findList(params);
		return RetPageVo.getNewInstance(retstate.OK, null,ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "querydeptuser", method=RequestMethod.POST)
	public  RetPageVo querydeptuser(@RequestParam Map<String, Object> params) throws Exception {
		// The parameter map goes to findDeptuser as sent, and the matching users come back as page
		// data.
		List<CoreUser> ret = coreUserService.findDeptuser(params);
		return RetPageVo.getNewInstance(retstate.OK, null,ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "queryusersbydeptrole", method=RequestMethod.POST)
	public  RetPageVo selectUsersByDeptRole(@RequestParam Map<String, Object> params) throws Exception {
		// Rows come back as generic maps rather than CoreUser entities.
		List<Map<String,Object>> ret = coreUserService.selectUsersByDeptRole(params);
		return RetPageVo.getNewInstance(retstate.OK, null,ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "querycuruserinfo", method=RequestMethod.POST)
	@Transactional(propagation=Propagation.REQUIRED)
	public  RetVo querycuruserinfo() {
		UserVo vo = coreUserService.getCurUser();
		// OPENID on the user cursor is blanked on the returned object before serialisation; a null
		// user or cursor here raises a NullPointerException.
		vo.getUserCursor().setOPENID("");
		return RetVo.getNewInstance(retstate.OK, "", vo);
	}
	
	@ResourceCode(resId="5E4E2E6492584A029F082F018B66C855")
	@ResponseBody
	@RequestMapping(value = "modifycheckbyflag", method = RequestMethod.POST)
	public RetVo modifycheckbyflag(@RequestBody CoreUser coreUser, 
			@RequestParam(value = "flag", defaultValue = "0") String flag) throws Exception {
		// Unlike modifyCurrUserinfo, the target user id comes from the body, and flag defaults to
		// 0.
		coreUserService.modifyWithVerifyByFlag(coreUser, flag);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResponseBody
	@RequestMapping(value = "upload", method=RequestMethod.POST)
	public RetVo upload(@RequestParam Map<String,Object> params,HttpServletRequest request,HttpServletResponse response) throws Exception {
		// The request params are not read; the folder comes only from this fixed value.
		String catlog = "toux";
		// With catlog set to toux, the folder becomes static, filesres and toux joined by
		// FileUitls.SEPARATOR, for example static/filesres/toux with a slash separator.
		catlog = catlog != null ? "static" + FileUitls.SEPARATOR + "filesres" + FileUitls.SEPARATOR + catlog
				: "static" + FileUitls.SEPARATOR + "filesres";
		// commonsUploadEx is inherited from BaseController and receives the relative upload root
		// and this subfolder; its UploadFileVo list is returned as the response data.
		List<UploadFileVo> ret = this.commonsUploadEx(FileUitls.getRelativeUploadPath(), catlog, request, response);
		return RetVo.getNewInstance(retstate.OK, null,ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "modifypassword", method=RequestMethod.POST)
	public RetVo modifyPassword(@RequestBody CoreUser coreUser) throws Exception{
		UserVo currUser = Context.getInstance().securityService.getCurrentUser();
		if(currUser!=null) {//赋值；
			// The ids are compared without regard to case, and a body without an RWID fails here
			// with a NullPointerException.
			if(!coreUser.getRWID().equalsIgnoreCase(currUser.getId())) {
				throw new Exception("不允许修改别人的密码");
			}
			// The client's spelling of the id is replaced with the session's, so a case-only
			// difference such as abc against ABC still targets the stored id.
			coreUser.setRWID(currUser.getId());
		}else {
			throw new Exception("需要登录后才能修改自己的密码");
		}
		// The new password is taken from the PSW field of the same body.
		coreUserService.modifyPassword(coreUser,coreUser.getPSW());
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	/**
	 * 用户审核管理
	 * @param request
	 */
	@ResourceCode(resId="6FCBA6285A38430EB54132A366182598")
	@RequestMapping(value= "/unaudit",method = RequestMethod.GET)
	public String unaudit(HttpServletRequest request) {
		// A view name for the audit page; it shares a resource code with queryunaudit and
		// audituser.
		return "admin/coreuser/main_coreuser_unaudit";
	}
	
	/**
	 * 列出未经审核的用户
	 * @param params
	 */
	@ResourceCode(resId="6FCBA6285A38430EB54132A366182598")
	@ResponseBody
	@RequestMapping(value = "queryunaudit", method=RequestMethod.POST)
	public  RetPageVo queryunaudit(@RequestParam Map<String, Object> params) throws Exception {
		// The form parameters go straight to findUnAudit, and the result is returned as page data.
		List<CoreUser> ret = coreUserService.findUnAudit(params);
		return RetPageVo.getNewInstance(retstate.OK, null,ret);
	}
	
	/**
	 * 审核用户
	 * @param params
	 */
	@ResourceCode(resId="6FCBA6285A38430EB54132A366182598")
	@ResponseBody
	@RequestMapping(value = "audituser", method=RequestMethod.POST)
	public RetVo audituser(@RequestBody Map<String, Object> params) throws Exception{
		// The whole body map is passed on, so the audit fields it must contain are decided by the
		// service.
		coreUserService.audituser(params);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	/**
	 * 根据部门id和用户id修改用户的部门id
	 * @param params
	 */
	@ResourceCode(resId="5E4E2E6492584A029F082F018B66C855")
	@ResponseBody
	@RequestMapping(value = "modifydept", method=RequestMethod.POST)
	public RetVo modifyDept(@RequestBody Map<String, Object> params) throws Exception {
		// The body map goes to modifyDept unchanged; the fields it must hold are read by the
		// service.
		coreUserService.modifyDept(params);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	/**
	 * 重置密码
	 * @param listUser
	 */
	@ResourceCode(resId="5965D5D85F7A43B69B35FF6DBA9C4E33")
	@ResponseBody
	@RequestMapping(value = "resetPw", method=RequestMethod.POST)
	public RetVo resetPw(@RequestBody ArrayList<CoreUser> listUser) {
		// The service's RetVo is returned as is, so the service sets the status and message; this
		// handler declares no checked exception.
		return coreUserService.resetPw(listUser);
	}
	
	/**
	 * 忘记密码
	 * @param map
	 */
	@ResponseBody
	@RequestMapping(value = "forgetpsw", method=RequestMethod.POST)
	public RetVo forgetPsw(@RequestBody Map<String, Object> map) throws Exception {
		// Carries no @ResourceCode, unlike the administrative writes in this class, and passes the
		// body map through unchanged.
		coreUserService.forgetPsw(map);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	/**
	 * 将fromUserId用户的相关信息复制到toUserId用户下
	 * @param map
	 */
	@ResourceCode(resId="5E4E2E6492584A029F082F018B66C855")
	@ResponseBody
	@RequestMapping(value = "copyto", method=RequestMethod.POST)
	public RetVo copyto(@RequestBody Map<String, String> map) throws Exception {
		// A missing key yields a null id, which goes to copyToUser unchecked.
		String fromUserId = map.get("fromUserId");
		String toUserId = map.get("toUserId");
		coreUserService.copyToUser(fromUserId, toUserId);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	/**
	 * 根据部门id查询部门下面的用户
	 * @param map
	 */
	@ResourceCode(resId="5E4E2E6492584A029F082F018B66C855")
	@ResponseBody
	@RequestMapping(value = "getUserByOrgId", method=RequestMethod.POST)
	public RetVo getUserByOrgId(@RequestParam Map<String, Object> map) throws Exception {
		String ORGID = (String) map.get("ORGID");
		// Uses the Druid StringUtils, so a null or empty ORGID returns an error result naming the
		// field before any query runs.
		if (StringUtils.isEmpty(ORGID)) return RetVo.error("ORGID","不允许为空");
		// The id is copied under the lower-case key orgid, which is the key findUsersByCon
		// receives; the anonymous HashMap subclass keeps a reference to this controller.
		Map<String,Object> param=new HashMap<String,Object>(){{put("orgid", ORGID);}};
		List<CoreUser> ret = coreUserService.findUsersByCon(param);
		return RetVo.getNewInstance(retstate.OK, null,ret);
	}

}
