/*
 * Loads a report definition and its template bytes by report Id.
 */
package com.quavora.report.service;

import com.quavora.report.service.impl.CoreReportDbReaderImpl;

/**
 * 报表读取：按报表Id取出报表定义及模板文件
 */
public interface CoreReportReader {
	CoreReportDbReaderImpl.RetReport createReport(String reportId) throws Exception;
}
