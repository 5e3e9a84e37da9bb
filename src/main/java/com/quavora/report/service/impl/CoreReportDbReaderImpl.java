/*
 * Loads one CORE_REPORT row by primary key and pairs it with its template bytes in a RetReport.
 * Stored bytes are taken first and the uploaded file second; if neither yields data, the content
 * is null.
 */
package com.quavora.report.service.impl;

import com.quavora.report.entity.CoreReport;
import com.quavora.report.mapper.CoreReportMapper;
import com.quavora.report.service.CoreReportReader;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 从数据库读取报表：CORE_REPORT 中的报表定义，模板取 REP_FILEDATA，未入库时取上传目录下的 REP_WENJLJ 文件
 */
@Service
public class CoreReportDbReaderImpl implements CoreReportReader {
	@Autowired
	CoreReportMapper coreReportMapper;

	@Override
	public RetReport createReport(String reportId) throws Exception {
		CoreReport report = coreReportMapper.selectByPrimaryKey(reportId);
		// An unknown id fails with a checked Exception naming the id, rather than returning null.
		if (report == null) {
			throw new Exception("报表不存在：" + reportId);
		}
		byte[] data = report.getREP_FILEDATA();
		// The file is consulted only when no bytes are stored and a path is set; a missing or
		// non-regular file leaves the content null.
		if (data == null && StringUtils.isNotBlank(report.getREP_WENJLJ())) {
			File file = new File(FileUitls.getUploadDirRealPath(report.getREP_WENJLJ()));
			if (file.isFile()) {
				data = FileUtils.readFileToByteArray(file);
			}
		}
		return new RetReport(report, data);
	}

	/**
	 * 读取结果：报表定义与模板内容
	 */
	public static class RetReport {
		private final CoreReport report;
		private final byte[] content;

		public RetReport(CoreReport report, byte[] content) {
			this.report = report;
			this.content = content;
		}

		/**
		 * Reads the name from the wrapped report, so it needs a non-null report, which
		 * createReport always supplies.
		 */
		public String getReportName() {
			return report.getREP_MINGC();
		}

		public CoreReport getReport() {
			return report;
		}

		public byte[] getContent() {
			return content;
		}
	}
}
