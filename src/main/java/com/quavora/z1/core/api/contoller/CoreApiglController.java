/*
 * Exposes the API records handled by CoreApiService over Spring MVC under the apigl path. Add,
 * remove, paged query and modify pass request bodies or parameters straight to the service and
 * wrap the outcome in RetVo or RetPageVo. Download writes a record's JIEKNR text as a UTF-8
 * attachment named MINGC plus .api. Upload reads the first multipart file back into JIEKNR, first
 * asking canchageId whether the service should rewrite the JSON id. runApi joins the path after
 * run/ into a module name and hands it, with the body map merged with the request parameters, to
 * the service; every other endpoint carries the same ResourceCode resId.
 */
package com.quavora.z1.core.api.contoller;

import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.api.entity.CoreApigl;
import com.quavora.z1.core.api.service.CoreApiService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.utils.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.HandlerMapping;

/**
 * API管理
 *
 */
@RequestMapping("apigl")
@Controller
public class CoreApiglController extends BaseController{
	private static final Logger logger = LoggerFactory.getLogger(CoreApiglController.class);

	/**
	 * Shared by every handler; each endpoint delegates its storage and execution work to this
	 * service.
	 */
	@Autowired
	private CoreApiService coreApiService;
	
	/**
	 * 新增API
	 *
	 * @param coreApigl
	 * @return
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@ResponseBody
	@RequestMapping(value="add", method= RequestMethod.PUT)
	public RetVo add(@RequestBody CoreApigl coreApigl) throws Exception {
		// The JSON body is bound to CoreApigl and passed on unchanged; OK is returned only if
		// addEntity completes, since any exception propagates to the caller.
		coreApiService.addEntity(coreApigl);
		return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
	}
	
	/**
	 * 删除API
	 *
	 * @param idList
	 * @return
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@ResponseBody
	@RequestMapping(value="remove", method= RequestMethod.DELETE)
	public RetVo remove(@RequestBody ArrayList<String> idList) throws Exception{
		// The JSON array body becomes the id list and is handed to the service as is, empty or
		// not.
		coreApiService.removeByIds(idList);
		return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
	}
	
	/**
	 * API分页查询
	 * @param params
	 * @return
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@ResponseBody
	@RequestMapping(value="query", method= RequestMethod.POST)
	public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception{
		// Every form or query parameter arrives in the map as a String value; the service result
		// becomes the data of a paged OK reply.
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, coreApiService.findList(params));
	}

	/**
	 * 更新API
	 *
	 * @param coreApigl
	 * @return
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@ResponseBody
	@RequestMapping(value="modify", method= RequestMethod.POST)
	public RetVo modify(@RequestBody CoreApigl coreApigl) throws Exception {
		coreApiService.modify(coreApigl);
		// Unlike add and remove, the OK reply carries an empty message rather than null.
		return RetVo.getNewInstance(RetVo.retstate.OK,"",null);
	}

	/**
	 * 跳转到API设计器页面
	 * @param request
	 * @param apiId
	 * @return
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@RequestMapping(value="design",method=RequestMethod.POST)
	public String design(HttpServletRequest request,@RequestParam(value="apiId",required = true) String apiId) {
		// The id is exposed as a request attribute so the view named below can read it; required =
		// true makes Spring reject a request without apiId before this method runs.
		request.setAttribute("apiId", apiId);
		return "core/apigl/design";
	}
	
	/**
	 * 下载API
	 * @param id
	 * @param request
	 * @param response
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@ResponseBody
	@RequestMapping(value="download",method=RequestMethod.GET)
	public void downLoad(@RequestParam String id,HttpServletRequest request, HttpServletResponse response) throws Exception {
		CoreApigl model = coreApiService.getEntity(id);
		// The error reply is built up front, and each failure case below overwrites its message
		// before writing it.
		RetVo retVo = RetVo.getNewInstance(RetVo.retstate.ERROR,"下载失败",null);
		boolean isIE = WebUtils.isIEBrowser(request);
		// The content type is set before any early return so the JSON error replies carry it:
		// text/plain for IE, JSON UTF-8 otherwise, both with status 200.
		setResponseContentTypeAndStatus(response,isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8,HttpStatus.OK);
		// Either a missing record or a blank id ends the request with a JSON error instead of a
		// file.
		if (null == model || StringUtils.isBlank(id)) {
			logger.error("无法获取API信息：id = {}", id);
			retVo.setMsg("导出失败：无法获取报表信息");
			this.writeJsonToResponse(response, retVo);
			return;
		}
		File file=null;
		// A null JIEKNR leaves nothing to export, so the error reply is written instead.
		if(model.getJIEKNR()==null){
			retVo.setMsg("页面无数据,无法导出");
			this.writeJsonToResponse(response, retVo);
			return;
		}
		// Encoding as UTF-8 fixes the exact bytes of the downloaded file.
		byte[] bytes= model.getJIEKNR().getBytes("UTF-8");
		InputStream is=null;
		if (bytes != null) {
			is = new ByteArrayInputStream(bytes);
		} else {
			is = new FileInputStream(file);
		}
		try {
			// When present, this optional token is echoed back as a cookie named _downloadid plus
			// its value, e.g. 42 gives cookie _downloadid42 with value 42.
			String downloadId = request.getParameter("_downloadid");
			
			String fileName = "";
			// A record whose MINGC is orders yields orders.api; a null MINGC yields null.api
			// through string concatenation.
			fileName += model.getMINGC()+".api";
			
			String downloadFileName = WebUtils.getEncodeFileName(fileName);
			response.setHeader("Content-Disposition", "attachment; filename=" + downloadFileName);
			// Switches the reply to a binary attachment: status 200 for IE and 201 for other
			// browsers.
			setResponseContentTypeAndStatus(response,MediaType.APPLICATION_OCTET_STREAM,isIE ? HttpStatus.OK : HttpStatus.CREATED);
			if(StringUtils.isNotBlank(downloadId)) {
				String cookieName="_downloadid" + downloadId;
				CookieUtil.setCookie(cookieName, downloadId, 5, request, response);
			}
			// Copies every byte to the response, then nulls the stream after closing it so the
			// finally block does not close it a second time.
			IOUtils.copyLarge(is, response.getOutputStream());
			is.close();
			is=null;
			response.flushBuffer();
		} catch (Exception e) {
			logger.error("API导出异常：rwid = {}", id, e);
			retVo.setMsg("API导出异常");
			// On a failure while writing, the content type is reset to the JSON error form before
			// the error reply is written.
			setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
			this.writeJsonToResponse(response, retVo);
		} finally {
			// Closes the stream only when the try block did not reach its own close.
			if(null!=is)is.close();
		}
	}


	/** 获取上传文件流 **/
	protected InputStream getfileInputStream(HttpServletRequest request, HttpServletResponse response, StringBuilder suffix) throws IOException {
		// Returns the stream of the first non-null file in the multipart request and appends that
		// file's extension, dot included, to suffix, e.g. spec.api appends .api; null comes back
		// for a non-multipart request or one without files. The cast below relies on Spring having
		// already wrapped the request as multipart.
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
		if (multipartResolver.isMultipart(request)) {
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
			Iterator<String> iterator = multiRequest.getFileNames();
			while (iterator.hasNext()) {
				MultipartFile multiFile = multiRequest.getFile(iterator.next());
				if (multiFile != null) {
					String fileName = multiFile.getOriginalFilename();
					if(fileName.contains(".")){
						// lastIndexOf keeps only the final extension, so spec.v2.api appends .api;
						// a name without a dot appends nothing.
						suffix.append(fileName.substring(fileName.lastIndexOf(".")));
					}
					return multiFile.getInputStream();
				}
			}
		}
		return null;
	}


	/**
	 * 上传API
	 * @param params
	 * @param request
	 * @param response
	 * @return
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@ResponseBody
	@RequestMapping(value="upload",method=RequestMethod.POST)
	public RetVo upload(@RequestParam Map<String,Object> params,HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The record id comes from the id parameter; an unknown id aborts with an exception before
		// any file is read.
		String id= request.getParameter("id");
		CoreApigl entity = coreApiService.getEntity(id);
		if(entity==null){
			throw new Exception("无法找到对应的API");
		}
		InputStream ins = null;
		String json;
		StringBuilder suffix = new StringBuilder();
		ins = getfileInputStream(request, response, suffix);
		if(ins!=null){
			// The upload is read into a buffer sized by available() and decoded as UTF-8.
			byte[] bb=new byte[ins.available()];
			ins.read(bb);
			json=new String(bb, Charsets.UTF_8);
			// When canchageId reports true, the service rewrites the JSON id before the text is
			// stored.
			Boolean b=canchageId(json,entity.getRWID());
			if(b){
				json=coreApiService.changeJsonId(json);
			}
			entity.setJIEKNR(json);
			ins.close();
		}
		// modify runs even when no file was sent, saving the record with its content unchanged.
		coreApiService.modify(entity);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}


	/** 现有内容为空或上传内容的id与现有id不同时返回true **/
	private Boolean canchageId(String json, String rwid) throws Exception {
		// Reloads the stored record by rwid and compares the top-level id field of the uploaded
		// JSON with that of the stored JIEKNR. E.g. stored id a1 and uploaded id a1 gives false,
		// so the upload keeps its id; stored id a1 and uploaded id b2 gives true.
		CoreApigl coreApigl=coreApiService.getEntity(rwid);
		String oldjson=coreApigl.getJIEKNR();
		if(StringUtils.isBlank(oldjson)){
			return true;
		}
		// Both texts must parse as JSON objects here, or fastjson throws and the upload fails.
		JSONObject jsonObject = JSONObject.parseObject(json);
		String id = jsonObject.getString("id");
		JSONObject oldjsonObject = JSONObject.parseObject(oldjson);
		String oldid = oldjsonObject.getString("id");
		// An uploaded document without an id counts as different from a stored one that has an id.
		if(oldid.equals(id)){
			return false;
		}
		return true;
	}





	/**
	 * 回退历史版本
	 * @param modelId	模块ID
	 * @param revisionId	版本ID
	 * @return
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@ResponseBody
	@RequestMapping(value = "version/rolback")
	public RetVo rollBack(@RequestParam("modelId") String modelId,@RequestParam("revisionId") String revisionId) throws Exception {
		// Both ids are required request parameters; with no method set, the mapping accepts any
		// HTTP method.
		coreApiService.rollBack(modelId,revisionId);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
	/**
	 * 获取API设计日志
	 * @param params
	 * @return
	 */
	@ResourceCode(resId = "F1CE2CBD1A4B11EE92EE309C23AF4765")
	@ResponseBody
	@RequestMapping(value="version/getlogs", method= RequestMethod.POST)
	public RetPageVo getLogs(@RequestBody Map<String, Object> params) throws Exception {
		// The service builds the paged reply itself, so it is returned without wrapping.
		return coreApiService.getLogs(params);
	}

	/**
	 * 运行API
	 * @param url	前面URL
	 * @param param	请求体参数
	 * @param request HttpServletRequest
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="/run/{url}/**")
	@ResponseBody
	public RetVo runApi(@PathVariable String url, @RequestBody Object param, HttpServletRequest request) throws Exception {
		// Recovers the part of the path matched by ** from attributes Spring sets during handler
		// lookup. For a request to run/order/list/all under this controller, url is order,
		// arguments is list/all and the module name becomes order/list/all; for run/order alone,
		// arguments is empty and the name is order.
		String path = request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE).toString();
		String bestMatchingPattern = request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE).toString();
		String arguments = new AntPathMatcher().extractPathWithinPattern(bestMatchingPattern, path);
		String moduleName;
		if (null != arguments && !arguments.isEmpty()) {
			moduleName = url + '/'+ arguments;
		} else {
			moduleName = url;
		}
		// Only a JSON object body binds to a Map; request parameters are merged into it, each
		// value as the String array getParameterMap returns, and they replace body keys of the
		// same name.
		if (param instanceof Map) {
			((Map)param).putAll(request.getParameterMap());
		}
		return coreApiService.runApi(moduleName,(Map) param);
	}

}
