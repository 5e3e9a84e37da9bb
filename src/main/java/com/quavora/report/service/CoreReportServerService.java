package com.quavora.report.service;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 报表服务：按报表Id与参数生成报表结果
 */
public interface CoreReportServerService {
	/**
	 * 生成报表并写入响应（附件下载，filename 为空时取报表名称）
	 */
	void show(String reportId, String filename, Map<String, Object> params, HttpServletResponse response) throws Exception;

	/**
	 * 生成报表，返回 Base64 编码的内容
	 */
	String getReportContent(String reportId, Map<String, Object> params) throws Exception;
}
