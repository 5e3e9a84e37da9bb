package com.quavora.z1.core.controller;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.ExcelModel;
import com.quavora.z1.core.excel.ExcelService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class CoreExcelController extends BaseController{
	
	@Autowired
	private ExcelService excelService;

	/**
	 * 既有模板同时有数据直接导出
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@RequestMapping(value="core/excel/export", method = RequestMethod.POST)
	public void export(HttpServletRequest request,HttpServletResponse response) throws IOException, InterruptedException {
		// The model arrives as a JSON string in the "model" form parameter, not as the request
		// body.
		ExcelModel model = JSON.parseObject(request.getParameter("model"), ExcelModel.class);
		excelService.executeExport(model, request, response);
		// The service writes the file into the response, and flushing commits it so the client
		// receives the body.
		response.flushBuffer();
	}
	
	@RequestMapping(value="core/excel/exportuserdef", method = RequestMethod.POST)
	public void exportuserdef(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		// This follows the same flow as export, but the file is built by executeExportUserDef.
		ExcelModel model = JSON.parseObject(request.getParameter("model"),ExcelModel.class);
		excelService.executeExportUserDef(model,request,response);
		response.flushBuffer();
	}
}
