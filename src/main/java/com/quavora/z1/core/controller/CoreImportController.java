package com.quavora.z1.core.controller;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.importdata.ImportService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
public class CoreImportController {

	@Autowired
	private ImportService importService;

	/**
	 * 上传excel,分页数据导入到数据库
	 * @param file
	 * @param params
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value = "core/excel/excelin", method = RequestMethod.POST)
	public RetVo excelin(@RequestParam("file") MultipartFile file, @RequestParam(value = "param", required = false) String params) throws Exception {
		// Starts as an empty map, so importService never gets null. When "param" is present it
		// must be a JSON object.
		Map<String, Object> paramobj = Maps.newHashMap();
		if (params != null) {
			paramobj = JSON.parseObject(params, Map.class);
		}
		return importService.executeExcelin(file, paramobj);
	}

	/**
	 * 上传excel脚本入库
	 * @param modelId
	 * @param cmpId
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value = "core/excel/scriptin", method = RequestMethod.POST)
	public RetVo excelScriptIn(@RequestParam("modelId") String modelId, @RequestParam("cmpId") String cmpId,  HttpServletRequest request) throws Exception {
		//创建一个通用的多部分解析器
		CommonsMultipartResolver commonsMultipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
		//判断 request 是否有文件上传,即多部分请求
		if (commonsMultipartResolver.isMultipart(request)) {
			//转换成多部分request
			MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
			//取得request中的所有文件
			List<MultipartFile> list = multipartHttpServletRequest.getFiles("file");
			// Every part named "file" is imported, but only the last import's RetVo is returned;
			// earlier results are overwritten. If no part has that name, the loop never runs and
			// null is returned. The cast above succeeds only when the request already arrived as a
			// MultipartHttpServletRequest.
			RetVo ret = null;
			for (MultipartFile multipartFile : list) {
				ret = importService.executeExcelScript(multipartFile, modelId, cmpId);
			}
			return ret;
		} else {
			//没有文件上传时返回错误
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "请选择上传文件", null);
		}
	}

	@ResponseBody
	@RequestMapping(value = "core/word/wordin", method = RequestMethod.POST)
	public RetVo wordlin(@RequestParam("modelId") String modelId, @RequestParam("cmpId") String cmpId, HttpServletRequest request) throws Exception {
		//创建一个通用的多部分解析器
		CommonsMultipartResolver commonsMultipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
		//判断 request 是否有文件上传,即多部分请求
		if (commonsMultipartResolver.isMultipart(request)) {
			//转换成多部分request
			MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
			//取得request中的所有文件
			List<MultipartFile> list = multipartHttpServletRequest.getFiles("file");
			// Same rule as scriptin: each "file" part is imported, only the last result comes
			// back, and zero parts gives null.
			RetVo ret = null;
			for (MultipartFile multipartFile : list) {
				ret = importService.executeWordin(multipartFile, modelId, cmpId);
			}
			return ret;
		} else {
			//没有文件上传时返回错误
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "请选择上传文件", null);
		}
	}
}
