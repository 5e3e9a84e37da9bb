/*
 * STAND-IN for the outside report server (e.g. FineReport) that CoreReportController forwards to.
 * It does not lay out the report template; it renders the report's own data sources (CORE_BAOBGL.BAOBNR,
 * run through CoreBaobglService.query like /report/query) as an HTML page, or as CSV when format is csv/xls/xlsx.
 */
package com.quavora.report.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.report.entity.CoreBaobgl;
import com.quavora.report.mapper.CoreBaobglMapper;
import com.quavora.report.service.CoreBaobglService;
import com.quavora.report.service.CoreReportReader;
import com.quavora.report.service.CoreReportServerService;
import com.quavora.z1.core.util.EncrptUtils;
import com.quavora.z1.core.util.WebUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service
public class LocalReportServerServiceImpl implements CoreReportServerService {
	@Autowired
	CoreReportReader coreReportReader;
	@Autowired
	CoreBaobglMapper coreBaobglMapper;
	@Autowired
	CoreBaobglService coreBaobglService;

	@Override
	public void show(String reportId, String filename, Map<String, Object> params, HttpServletResponse response) throws Exception {
		boolean csv = isCsv(params);
		String name = StringUtils.defaultIfBlank(filename, coreReportReader.createReport(reportId).getReportName());
		byte[] data = render(reportId, params, csv);
		response.setContentType(csv ? "text/csv;charset=UTF-8" : "text/html;charset=UTF-8");
		response.setHeader("Content-Disposition", (csv ? "attachment" : "inline") + "; filename="
				+ WebUtils.getEncodeFileName(name + (csv ? ".csv" : ".html")));
		response.getOutputStream().write(data);
		response.flushBuffer();
	}

	@Override
	public String getReportContent(String reportId, Map<String, Object> params) throws Exception {
		return Base64.getEncoder().encodeToString(render(reportId, params, isCsv(params)));
	}

	private boolean isCsv(Map<String, Object> params) {
		String format = (String) params.get("format");
		return "csv".equalsIgnoreCase(format) || "xls".equalsIgnoreCase(format) || "xlsx".equalsIgnoreCase(format);
	}

	private byte[] render(String reportId, Map<String, Object> params, boolean csv) throws Exception {
		String title = coreReportReader.createReport(reportId).getReportName();
		StringBuilder out = new StringBuilder(csv ? "\uFEFF" : "<html><head><meta charset=\"UTF-8\"><title>"
				+ HtmlUtils.htmlEscape(title) + "</title></head><body><h2>" + HtmlUtils.htmlEscape(title) + "</h2>");
		CoreBaobgl model = coreBaobglMapper.selectByPrimaryKey(reportId);
		JSONArray dss = model == null || StringUtils.isBlank(model.getBAOBNR()) ? new JSONArray()
				: JSON.parseObject(EncrptUtils.decryptByBase64(model.getBAOBNR())).getJSONArray("datasources");
		for (int i = 0; dss != null && i < dss.size(); i++) {
			JSONObject ds = dss.getJSONObject(i);
			Map<String, Object> p = new HashMap<>(params);
			p.put("reportId", reportId);
			p.put("dsId", ds.getString("id"));
			List<Map<String, Object>> rows = (List<Map<String, Object>>) coreBaobglService.query(p).getObj();
			String[] cols = rows == null || rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
			if (csv) {
				out.append(cell(StringUtils.defaultString(ds.getString("name"), ds.getString("id")))).append("\r\n");
				out.append(row(cols, null)).append("\r\n");
			} else {
				out.append("<h3>").append(HtmlUtils.htmlEscape(StringUtils.defaultString(ds.getString("name"), ds.getString("id"))))
						.append("</h3><table border=\"1\" cellspacing=\"0\"><tr>");
				for (String c : cols) {
					out.append("<th>").append(HtmlUtils.htmlEscape(c)).append("</th>");
				}
				out.append("</tr>");
			}
			for (int r = 0; rows != null && r < rows.size(); r++) {
				if (csv) {
					out.append(row(cols, rows.get(r))).append("\r\n");
				} else {
					out.append("<tr>");
					for (String c : cols) {
						Object v = rows.get(r).get(c);
						out.append("<td>").append(v == null ? "" : HtmlUtils.htmlEscape(String.valueOf(v))).append("</td>");
					}
					out.append("</tr>");
				}
			}
			out.append(csv ? "\r\n" : "</table>");
		}
		if (!csv) {
			out.append("</body></html>");
		}
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	private String row(String[] cols, Map<String, Object> data) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < cols.length; i++) {
			b.append(i > 0 ? "," : "").append(cell(data == null ? cols[i] : data.get(cols[i])));
		}
		return b.toString();
	}

	private String cell(Object v) {
		return v == null ? "" : "\"" + String.valueOf(v).replace("\"", "\"\"") + "\"";
	}
}
