/*
 * Spring service that turns database rows or caller-supplied rows into spreadsheet or CSV
 * downloads written to the HTTP response. The template path fills a JXLS template with a row list,
 * the file title, the current user's org name, today's date and any extra variables. The
 * user-defined path first builds a multi-row header grid from the column map, then flattens each
 * row into values in column order. Both public entry points hold one of the twenty semaphore
 * permits for the whole export and release it in finally.
 */
package com.quavora.z1.core.excel.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.admin.entity.CoreRightRes;
import org.jxls.common.Context;
import org.jxls.expression.JexlExpressionEvaluator;
import org.jxls.transform.Transformer;
import org.jxls.util.JxlsHelper;
import com.quavora.z1.core.base.ExcelModel;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.excel.CustomFunctions;
import com.quavora.z1.core.excel.ExcelService;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.util.CsvUtils;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.FileUitls;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.stereotype.Service;

@Service
public class ExcelServiceImpl implements ExcelService {
	private static Logger log = LoggerFactory.getLogger(ExcelServiceImpl.class);
	@Autowired
	NamedParameterJdbcOperations jdbcTemplate;

	/**
	 * Shared by both public exports, so at most 20 exports run at once and later callers block
	 * until a permit is released.
	 */
	final Semaphore semaphore = new Semaphore(20);

	@Override
	public void executeExport(ExcelModel model, HttpServletRequest request, HttpServletResponse response)
			throws IOException, InterruptedException {
		// Acquired before the try so that an interrupt while waiting throws without reaching
		// finally, which would otherwise release a permit never taken.
		semaphore.acquire();
		try {
			long beginTime = System.currentTimeMillis();
			String outputFileTitle = model.getFileName();
			String modelName = model.getModelPath();
			// The template is read from the template directory plus modelPath plus ".xls", and a
			// missing file throws before any response header is set.
			InputStream templateStream = new FileInputStream(
					FileUitls.getExcelTemplateRealPath() + modelName + ".xls");
			// Sets the download headers and hands back the servlet stream that the JXLS output is
			// written to.
			OutputStream targetStream = getExcelOS(outputFileTitle, request, response, ".xls");
			Context context = new Context();
			//根据SQL获取数据
			context.putVar("LIST", getExcelRows(model, context));
			//文件名称
			context.putVar("STATE", outputFileTitle);
			//用户单位名称
			String currentOrgName = com.quavora.z1.core.context.Context.getInstance().securityService.getCurrentUser()
					.getCurrentOrgName();
			context.putVar("Sys_UnitName", currentOrgName);
			//设置系统时间
			DateUtils dateUtil = new DateUtils();
			context.putVar("SYS_DATE", dateUtil.formatDate(new Date(), "yyyy-MM-dd"));
			// Extra entries are put after the built-in variables, so a key such as "LIST" or
			// "STATE" replaces them.
			Map<String, Object> map = model.getExtraMap();
			if (map != null) {
				for (String key : map.keySet()) {
					context.putVar(key, map.get(key));
				}
			}
			doExport(templateStream, targetStream, context);
			long endTime = System.currentTimeMillis();
			log.info("运行耗时：" + (endTime - beginTime) + " ms");
		} finally {
			semaphore.release();
		}
	}

	/**
	 * Rows given on the model are returned as they are; otherwise a SELECT is built against the
	 * table, and null comes back when no table can be resolved, leaving LIST null in the template.
	 */
	private List<Map<String, Object>> getExcelRows(ExcelModel model, Context context) {
		if (model.getList() != null) {
			return (List<Map<String, Object>>) model.getList();
		}
		// When the model names no table, the object code of the current user's resource for the
		// function ID is used instead.
		String tablename = model.MAINTABLENAME_ZLFW;
		if (StringUtils.isBlank(tablename)) {
			//根据功能ID获取功能对应的主表作为取数表
			CoreRightRes coreres = com.quavora.z1.core.context.Context.getInstance().securityService.getCurrentUser()
					.getExistRightRes(model.getFUNCTIONID_ZLFW());
			if (coreres != null) {
				tablename = coreres.getOBJCODE();
			}
		}
		if (StringUtils.isBlank(tablename)) {
			return null;
		}
		String sql = "select ";
		// Only the map values (column expressions) go into the select list, and the trailing comma
		// is cut off; {"Name":"NAME","Age":"AGE"} gives "select NAME,AGE from T".
		if (model.getColumns() == null) {
			sql += " * ";//没有设置字段默认为*
		} else {
			Map<String, String> map = model.getColumns();
			for (String key : map.keySet()) {
				sql += map.get(key) + ",";
			}
			sql = sql.substring(0, sql.length() - 1);
		}
		sql += " from " + tablename;
		// The condition is appended with no separator, so it must start with its own leading
		// space, e.g. " where A = 1".
		if (StringUtils.isNotBlank(model.getCondition())) {
			sql += model.getCondition();
		}
		long beginTime = System.currentTimeMillis();
		// The parameter map is empty, so the SQL text has to be complete with no named parameters
		// left to bind.
		List<Map<String, Object>> list = jdbcTemplate.queryForList(sql, new HashMap<String, Object>(16));
		long endTime = System.currentTimeMillis();
		log.info("运行sql查询耗时：" + (endTime - beginTime) + " ms");
		return list;
	}

	/**
	 * Registers CustomFunctions under the "jx" JEXL namespace before processing, so template
	 * expressions can call those functions; the rendered workbook goes to targetStream.
	 */
	private void doExport(InputStream templateStream,
						  OutputStream targetStream, Context context) throws IOException {
		/** 获取JxlsHelper单例 */
		JxlsHelper jxlsHelper = JxlsHelper.getInstance();
		/** 创建Transformer实例 */
		Transformer transformer = jxlsHelper.createTransformer(
				templateStream, targetStream);
		//为JEXL提供支持的扩展函数
		JexlExpressionEvaluator evaluator = (JexlExpressionEvaluator) transformer.getTransformationConfig().getExpressionEvaluator();
		Map<String, Object> map = new HashMap<String, Object>(1);
		map.put("jx", new CustomFunctions());
		evaluator.getJexlEngine().setFunctions(map);
		/** 目标文件导出 */
		jxlsHelper.processTemplate(context, transformer);
	}

	/**
	 * A blank title becomes the current date as yyyyMMdd plus the filetype. Firefox gets the name
	 * as a UTF-8 Base64 encoded-word, and other agents get it URL-encoded, where a space turns
	 * into '+'.
	 */
	private OutputStream getExcelOS(String outputFileTitle, HttpServletRequest request,
									HttpServletResponse response, String filetype) throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDateStr = sdf.format(new Date());
		if (StringUtils.isNotBlank(outputFileTitle)) {
			outputFileTitle = outputFileTitle + filetype;
		} else {
			outputFileTitle = currentDateStr + filetype;
		}
		//文件名处理
		String userAgent = request.getHeader("User-Agent");
		String firefoxName = "Firefox";
		if (userAgent != null && userAgent.contains(firefoxName)) {
			outputFileTitle = "=?UTF-8?B?"
					+ Base64
					.encodeBase64String(outputFileTitle
							.getBytes("UTF-8")) + "?=";
		} else {
			outputFileTitle = URLEncoder.encode(outputFileTitle, "UTF-8");
		}
		//页面设置
		response.setHeader("Content-Disposition", "attachment; filename="
				+ outputFileTitle);
		// The content type is the same whatever filetype is passed in.
		response.setContentType("application/vnd.ms-excel");
		return response.getOutputStream();
	}

	/**
	 * One header cell: name is the column alias or group name, title the display text, and sub the
	 * comma-separated child names. Level, rowSpan and colSpan are filled in by the header-grid
	 * methods, and the whole object is serialized to JSON into the grid.
	 */
	@Data
	@AllArgsConstructor
	public static class ColHeader {
		private String name;
		private String title;
		private Integer rowSpan;
		private Integer colSpan;
		private String sub;
		private ColHeader parent;
		private Integer level;

		/**
		 * Splits sub on commas, trimming and dropping empty pieces, so "A, ,B" gives [A, B]; null
		 * only when sub itself is null or empty.
		 */
		List<String> getSubArr() {
			if (StringUtils.isNotEmpty(sub)) {
				return Splitter.on(",").trimResults().omitEmptyStrings().splitToList(sub);
			}
			return null;
		}
	}

	/**
	 * A value containing "sub": is parsed as a JSON group header titled by its key and stored
	 * under its name. Any other value becomes a leaf keyed by its alias. For example,
	 * {"Total":"{\"name\":\"g1\",\"sub\":\"A,B\"}","Col A":"A","Col B":"B"} yields group g1 over
	 * leaves A and B.
	 */
	private String[][] procesCols(Map<String, String> cols) {
		Map<String, ColHeader> mutiColMap = Maps.newLinkedHashMap();
		Map<String, ColHeader> colMap = Maps.newLinkedHashMap();
		//为数据组装 表头 结构
		for (String key : cols.keySet()) {
			String value = cols.get(key);
			if (value.contains("\"sub\":")) {
				ColHeader obj = JSON.parseObject(value, ColHeader.class);
				if (obj != null) {
					obj.setTitle(key);
					String name = obj.getName();
					mutiColMap.put(key, obj);
					colMap.put(name, obj);
				}
			} else {
				//这里的name其实是字段的别名
				colMap.put(value, new ColHeader(value, key, null, null, null, null, null));
			}
		}
		List<ColHeader> removes = Lists.newArrayList();
		// Parents are linked only after every header is in colMap, so children may appear before
		// their group in the input map.
		for (String key : mutiColMap.keySet()) {
			ColHeader obj = mutiColMap.get(key);
			List<String> sub = obj.getSubArr();
			if (sub != null) {
				for (String subcol : sub) {
					ColHeader header = colMap.get(subcol);
					if (header != null) {
						header.setParent(obj);
						removes.add(header);
					}
				}
			}
		}
		//所有表头深度
		Integer maxLevl = getMaxLev(colMap);
		//获取列数
		Integer colCount = getColCount(colMap);
		//合并表头处理，初始化rowspan和colspan
		processSpan(colMap, maxLevl);
		//组装最终表头数组
		return processResult(colMap, maxLevl, colCount);
	}

	/**
	 * The grid is [maxLevl+1][colCount], and each header is placed at row = level. The column
	 * index moves on only after a leaf, so a group sits over the column of the next leaf in map
	 * order. With order g1, A, B, C: g1 goes to [0][0], A to [1][0], B to [1][1] and C to [0][2];
	 * unused cells stay null.
	 */
	private String[][] processResult(Map<String, ColHeader> colMap, Integer maxLevl, Integer colCount) {
		String[][] ret = new String[maxLevl + 1][colCount];
		Integer ci = 0;
		for (String key : colMap.keySet()) {
			ColHeader colHeader = colMap.get(key);
			ret[colHeader.level][ci] = JSON.toJSONString(colHeader);
			if (StringUtils.isEmpty(colHeader.sub)) {
				ci++;
			}
		}
		return ret;
	}

	/**
	 * colSpan is the number of leaf descendants, which is 0 for a leaf. A leaf's rowSpan is
	 * maxLevl minus its level, so an ungrouped leaf under a one-level group tree gets 1, and
	 * groups get 0.
	 */
	private void processSpan(Map<String, ColHeader> colMap, Integer maxLevl) {
		for (String key : colMap.keySet()) {
			ColHeader obj = colMap.get(key);
			Integer childCount = getHeaderChildsCount(colMap, obj);
			obj.setColSpan(childCount);
			if (StringUtils.isEmpty(obj.sub)) {
				obj.setRowSpan(maxLevl - obj.level);
			} else {
				obj.setRowSpan(0);
			}
		}
	}

	/**
	 * Recursively counts only leaves, so a nested group adds its leaves but not itself; g1 over A
	 * and B gives 2.
	 */
	private Integer getHeaderChildsCount(Map<String, ColHeader> colMap, ColHeader colHeader) {
		Integer ret = 0;
		List<String> childs = colHeader.getSubArr();
		if (childs != null) {
			for (String child : childs) {
				if (colMap.containsKey(child)) {
					ColHeader header = colMap.get(child);
					if (StringUtils.isEmpty(header.sub)) {
						ret++;
					}
					ret += getHeaderChildsCount(colMap, header);
				}
			}
		}
		return ret;
	}

	/**
	 * Counts entries whose sub yields no list, i.e. the leaf columns that become grid columns.
	 */
	private Integer getColCount(Map<String, ColHeader> colMap) {
		Integer ret = 0;
		for (String key : colMap.keySet()) {
			ColHeader obj = colMap.get(key);
			List<String> sub = obj.getSubArr();
			if (sub == null) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Groups and their children get levels from their parent chains, and leaves not yet set
	 * default to 0. A later group pass overwrites that default, so visit order does not matter.
	 * Only child levels raise the maximum, so with no groups the grid has a single row.
	 */
	private Integer getMaxLev(Map<String, ColHeader> colMap) {
		Integer maxLevl = 0;
		for (String key : colMap.keySet()) {
			ColHeader obj = colMap.get(key);
			List<String> sub = obj.getSubArr();
			if (sub != null) {
				Integer l = getLev(obj);
				obj.setLevel(l);
				for (String subcol : sub) {
					ColHeader header = colMap.get(subcol);
					if (header != null) {
						Integer lev = getLev(header);
						if (lev > maxLevl) {
							maxLevl = lev;
						}
						header.setLevel(lev);
					}
				}
			} else {
				if (obj.getLevel() == null) {
					obj.setLevel(0);
				}
			}
		}
		return maxLevl;
	}

	/**
	 * Counts the parent links above a header: a root is 0 and a child of a root is 1.
	 */
	private Integer getLev(ColHeader col) {
		if (col == null) {
			return 0;
		}
		Integer ret = getLev(col.getParent());
		if (col.getParent() != null) {
			ret++;
		}
		return ret;
	}

	@Override
	public void executeExportUserDef(ExcelModel model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		semaphore.acquire();
		try {
			Map<String, String> cols = model.getColumns();
			// With no column map, nothing is written to the response and the permit is simply
			// released.
			if (cols == null) {
				return;
			}
			executeExportUserDefEx(model, request, response);
		} finally {
			semaphore.release();
		}
	}

	/**
	 * Leaf titles and aliases are collected in column-map order; they give the column count and
	 * the order of values in every data row.
	 */
	void executeExportUserDefEx(ExcelModel model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		List<String> clounmlist = new ArrayList<>();//表头列
		List<List<Object>> dataList = new ArrayList<>();//数据行
		List<String> columnsList = new ArrayList<>();//所选字段
		Map<String, String> cols = model.getColumns();
		if (cols == null) {
			return;
		}
		String[][] headCols = procesCols(cols);
		for (String key : cols.keySet()) {
			String val = cols.get(key);
			if (!val.contains("\"sub\":")) {
				clounmlist.add(key);
				columnsList.add(val);
			}
		}
		String outputFileTitle = model.getFileName();
		String modelName = "ModelDefined";
		String filetype = model.getFiletype();
		if (StringUtils.isBlank(filetype)) {
			filetype = ".xls";
		}
		if (StringUtils.isNotBlank(model.getModelPath())) {
			modelName = model.getModelPath();
		}
		// The same path is the JXLS template for xls/xlsx and the file written for CSV, defaulting
		// to "ModelDefined" with ".xls".
		String filePath = FileUitls.getExcelTemplateRealPath() + modelName + filetype;
		String csvType = ".CSV";
		String xlsType = ".XLS";
		String xlsxType = ".XLSX";
		// The filetype is compared case-insensitively; a type other than CSV, XLS or XLSX sends no
		// body.
		if (csvType.equals(filetype.toUpperCase())) {
			// Rows are written to the file at filePath first and then copied to the response in
			// 1444-byte chunks.
			CsvUtils.writeCsvFile(filePath, getRowData(columnsList, model, dataList), cols);
			OutputStream outputStream = getExcelOS(outputFileTitle, request, response, filetype);
			int byteread = 0;
			InputStream templateStream = new FileInputStream(filePath);
			byte[] buffer = new byte[1444];
			while ((byteread = templateStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, byteread);
			}
			templateStream.close();
			outputStream.flush();
			outputStream.close();
		} else if (xlsType.equals(filetype.toUpperCase()) || xlsxType.equals(filetype.toUpperCase())) {
			Context context = new Context();
			//jxls 2.4 的 jx:each 只遍历集合, 表头二维数组转为 List<List<String>>
			context.putVar("headers", java.util.Arrays.stream(headCols).map(java.util.Arrays::asList).collect(java.util.stream.Collectors.toList()));
			// Called here for its side effect of filling dataList; the returned maps are only used
			// by the CSV branch.
			getRowData(columnsList, model, dataList);
			context.putVar("data", dataList);
			context.putVar("size", clounmlist.size());
			InputStream templateStream = new FileInputStream(filePath);
			OutputStream targetStream = getExcelOS(outputFileTitle, request, response, filetype);
			// 设置导出的文件标题
			String currentOrgName = com.quavora.z1.core.context.Context.getInstance().securityService.getCurrentUser()
					.getCurrentOrgName();
			// With no explicit title, the org name and file name are joined directly with no
			// separator.
			String titleName = StringUtils.isBlank(model.getFiletitle()) ? currentOrgName + model.getFileName() : model.getFiletitle();
			context.putVar("title", titleName);
			DateUtils dateUtil = new DateUtils();
			// 日期
			context.putVar("SYS_DATE", dateUtil.formatDate(new Date(), "yyyy-MM-dd"));
			doExport(templateStream, targetStream, context);
		}
	}

	/**
	 * Rows come from the model list, or else from its SQL. SQL containing "$" is wrapped as a
	 * Groovy return of a double-quoted string and evaluated with "cxt" and the extra map entries,
	 * so $-expressions are interpolated before the query runs.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getRowData(List<String> columnsList, ExcelModel model, List<List<Object>> dataList) throws Exception {
		DateUtils dateUtil = new DateUtils();
		List<Map<String, Object>> returnList = new ArrayList<>();
		List<Object> rowDataList = (List<Object>) model.getList();
		if (rowDataList == null) {
			String sql = model.getSql();
			if (StringUtils.isNotBlank(sql)) {
				String scriptKey = "$";
				//支持脚本SQL
				if (sql.contains(scriptKey)) {
					Map<String, Object> params = new HashMap<String, Object>(16);
					ScriptContext scriptContext = new ScriptContext();
					params.put("cxt", scriptContext);
					if (model.getExtraMap() != null) {
						params.putAll(model.getExtraMap());
					}
					sql = " return \"" + sql + " \"";
					RetVo vo = com.quavora.z1.core.context.Context.getInstance().scriptEngineService
							.evalGroovyScript(sql, params);
					sql = vo.getObj().toString();
				}
				long beginTime = System.currentTimeMillis();
				Object rowDataSqlList = jdbcTemplate.queryForList(sql, new HashMap<String, String>(16));
				rowDataList = (List<Object>) rowDataSqlList;
				long endTime = System.currentTimeMillis();
				log.info("运行sql查询耗时：" + (endTime - beginTime) + " ms");
			}
		}
		if (rowDataList != null) {
			for (Object t : rowDataList) {
				Map<String, Object> map = null;
				// Map rows are used as they are. Bean rows are read through their getters,
				// skipping "class": a missing getter stores null and a null getter result stores
				// "".
				if (t instanceof Map) {
					map = (Map<String, Object>) t;
				} else {
					//将实体类对象转为MAP
					map = new HashMap<>(16);
					BeanInfo beanInfo = Introspector.getBeanInfo(t.getClass());
					PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
					for (PropertyDescriptor property : propertyDescriptors) {
						String key = property.getName();
						if (!"class".equals(key)) {
							// 得到property对应的getter方法
							Method getter = property.getReadMethod();
							if (null == getter) {
								map.put(key, null);
							} else {
								Object value = getter.invoke(t);
								if (null == value) {
									map.put(key, "");
								} else {
									map.put(key, value);
								}
							}
						}
					}
				}
				List<Object> tempList = new ArrayList<>();
				// Values follow columnsList order, and an absent key adds null. A Date with any
				// nonzero hour, minute or second is formatted with time; midnight gives date only.
				for (String key : columnsList) {
					if (map.containsKey(key)) {
						if (map.get(key) instanceof Date) {
							if (hasHMS(map.get(key))) {
								tempList.add(dateUtil.formatDate(map.get(key), "yyyy-MM-dd HH:mm:ss"));
							} else {
								tempList.add(dateUtil.formatDate(map.get(key), "yyyy-MM-dd"));
							}
						} else {
							tempList.add(map.get(key));
						}
					} else {
						tempList.add(null);
					}
				}
				dataList.add(tempList);
				returnList.add(map);
			}
		}
		return returnList;
	}

	/**
	 * Reads the date in the default time zone and ignores milliseconds, so a Date at exactly
	 * 00:00:00.500 counts as having no time; non-Date input gives false.
	 */
	private Boolean hasHMS(Object date) {
		Calendar cal = Calendar.getInstance();
		if (date instanceof Date) {
			cal.setTime((Date) date);
			if (cal.get(Calendar.HOUR_OF_DAY) > 0 || cal.get(Calendar.MINUTE) > 0 || cal.get(Calendar.SECOND) > 0) {
				return true;
			}
		}
		return false;
	}
}
