package com.quavora.z1.core.importdata.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.base.DataInModel;
import com.quavora.z1.core.base.DataInModelColumn;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.importdata.ImportService;
import com.quavora.z1.core.script.ScriptContext;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel / Word 导入.
 * <p>excel入库: 参数为 DataInModel 的json; TABLESTYPE 目标表(多个工作表时 TABLENAMEMAP 工作表名→表名), startRow 数据起始行(从1计, 默认2),
 * MAPCOLUMN 映射列(FIELDNAME 字段, FIEDTYPE STRING/NUMBER/DATE, SOURCEKEY excel列(A,B..), 无SOURCEKEY时按表头行中 FIEDSOURCE 找列),
 * TABLEDEFAULTMAP 每行的字段默认值, CHECKLIST 必填字段, EXCELMULTCHECK excel内不能重复的字段组合(逗号分隔),
 * MULTCHECK 表中已存在即报错的字段组合→提示, TOTALCHECKRULE 入库后执行的检查sql(有返回行即以第一列为提示回滚).
 * <p>脚本导入: 模型(CORE_MODELDESIGN.MODELD_VALUE)中 id=cmpId 组件的 script(groovy) 以 cxt, rows(首行为表头), workbook 执行;
 * Word导入(docx)同样执行组件脚本, 变量 cxt, text, paragraphs, tables, document.
 */
@Service
public class ImportServiceImpl implements ImportService {

	@Autowired
	NamedParameterJdbcOperations jdbcTemplate;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public RetVo executeExcelin(MultipartFile file, Map<String, Object> map) throws Exception {
		DataInModel model = JSON.parseObject(JSON.toJSONString(map), DataInModel.class);
		if (model.getMapColumn() == null || model.getMapColumn().isEmpty()) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "没有设置导入的映射列", null);
		}
		LinkedHashMap<String, String> tables = model.getTABLENAMEMAP();
		int startRow = model.getStartRow() == null ? 2 : model.getStartRow();
		List<String> errors = new ArrayList<>();
		int count = 0;
		try (Workbook wb = WorkbookFactory.create(file.getInputStream())) {
			if (tables == null || tables.isEmpty()) {
				tables = new LinkedHashMap<>();
				tables.put(wb.getSheetName(0), model.getTABLESTYPE());
			}
			Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
			for (Map.Entry<String, String> t : tables.entrySet()) {
				Sheet sheet = wb.getSheet(t.getKey());
				String table = StringUtils.upperCase(t.getValue());
				if (sheet == null || table == null || !table.matches("[A-Z0-9_.]+")) {
					return RetVo.getNewInstance(RetVo.retstate.ERROR, "工作表[" + t.getKey() + "]或目标表[" + t.getValue() + "]不存在", null);
				}
				List<String> columns = Arrays.asList(jdbcTemplate.getJdbcOperations()
						.queryForRowSet("select * from " + table + " where 1=0").getMetaData().getColumnNames());
				List<Map<String, Object>> rows = readRows(sheet, model, startRow, columns, errors);
				for (Map.Entry<String, String> check : nvl(model.getMULTCHECK()).entrySet()) {
					List<String> fields = split(check.getKey());
					if (!rows.isEmpty() && !rows.get(0).keySet().containsAll(fields)) {
						errors.add("重复检查列[" + check.getKey() + "]不在导入列中");
						continue;
					}
					String sql = "select count(1) from " + table + " where "
							+ fields.stream().map(f -> f + " = :" + f).collect(Collectors.joining(" and "));
					for (Map<String, Object> row : rows) {
						if (jdbcTemplate.queryForObject(sql, row, Integer.class) > 0) {
							errors.add("第" + row.get(ROWNUM) + "行: " + check.getValue());
						}
					}
				}
				data.put(table, rows);
			}
			if (!errors.isEmpty()) {
				return RetVo.getNewInstance(RetVo.retstate.ERROR, String.join("\n", errors), errors);
			}
			for (Map.Entry<String, List<Map<String, Object>>> t : data.entrySet()) {
				List<Map<String, Object>> rows = t.getValue();
				if (rows.isEmpty()) {
					continue;
				}
				List<String> fields = rows.get(0).keySet().stream().filter(f -> !ROWNUM.equals(f)).collect(Collectors.toList());
				String sql = "insert into " + t.getKey() + " (" + String.join(",", fields) + ") values ("
						+ fields.stream().map(f -> ":" + f).collect(Collectors.joining(",")) + ")";
				jdbcTemplate.batchUpdate(sql, rows.toArray(new Map[0]));
				count += rows.size();
			}
		}
		for (String rule : nvl(model.getTOTALCHECKRULE())) {
			List<Map<String, Object>> ret = jdbcTemplate.queryForList(rule, new HashMap<String, Object>(2));
			if (!ret.isEmpty()) {
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				return RetVo.getNewInstance(RetVo.retstate.ERROR, String.valueOf(ret.get(0).values().iterator().next()), null);
			}
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "成功导入" + count + "条数据", count);
	}

	private static final String ROWNUM = "_ROWNUM";

	/**
	 * 按映射列读取工作表的数据行, 做类型转换与行内检查, 错误加入 errors
	 */
	private List<Map<String, Object>> readRows(Sheet sheet, DataInModel model, int startRow, List<String> columns,
			List<String> errors) {
		DataFormatter formatter = new DataFormatter();
		Row head = sheet.getRow(startRow - 2);
		Map<String, Integer> colIndex = new LinkedHashMap<>();
		for (DataInModelColumn col : model.getMapColumn().values()) {
			String field = StringUtils.upperCase(col.getFIELDNAME());
			Integer index = null;
			if (StringUtils.isNotBlank(col.getSOURCEKEY())) {
				index = StringUtils.isNumeric(col.getSOURCEKEY()) ? Integer.parseInt(col.getSOURCEKEY())
						: CellReference.convertColStringToIndex(col.getSOURCEKEY());
			} else if (head != null) {
				for (Cell c : head) {
					if (formatter.formatCellValue(c).trim().equals(col.getFIEDSOURCE())) {
						index = c.getColumnIndex();
					}
				}
			}
			if (index == null || !columns.contains(field)) {
				errors.add("映射列[" + StringUtils.defaultString(col.getFIEDSOURCE(), col.getFIELDNAME()) + "]在excel或表中不存在");
				continue;
			}
			colIndex.put(field, index);
		}
		Map<String, String> defaults = nvl(model.getTABLEDEFAULTMAP());
		List<String> uniq = split(model.getEXCELMULTCHECK());
		Map<String, Object> seen = new HashMap<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int r = startRow - 1; r <= sheet.getLastRowNum() && errors.size() < 100; r++) {
			Row row = sheet.getRow(r);
			Map<String, Object> values = new LinkedHashMap<>();
			boolean empty = true;
			for (DataInModelColumn col : model.getMapColumn().values()) {
				String field = StringUtils.upperCase(col.getFIELDNAME());
				if (!colIndex.containsKey(field)) {
					continue;
				}
				Cell cell = row == null ? null : row.getCell(colIndex.get(field));
				String text = cell == null ? "" : formatter.formatCellValue(cell).trim();
				Object value = text.isEmpty() ? null : text;
				empty &= value == null;
				try {
					if (value != null && "NUMBER".equals(col.getFIEDTYPE())) {
						value = cell.getCellType() == CellType.NUMERIC ? BigDecimal.valueOf(cell.getNumericCellValue()) : new BigDecimal(text);
					} else if (value != null && "DATE".equals(col.getFIEDTYPE())) {
						value = cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue()
								: new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
					}
				} catch (Exception e) {
					errors.add("第" + (r + 1) + "行[" + StringUtils.defaultString(col.getFIEDSOURCE(), field) + "]的值[" + text + "]不是有效的"
							+ ("NUMBER".equals(col.getFIEDTYPE()) ? "数字" : "日期"));
				}
				values.put(field, value);
			}
			if (empty) {
				continue;
			}
			for (Map.Entry<String, String> d : defaults.entrySet()) {
				values.putIfAbsent(d.getKey().toUpperCase(), d.getValue());
			}
			if (columns.contains("RWID")) {
				values.putIfAbsent("RWID", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			}
			for (String field : nvl(model.getCheckList())) {
				if (values.get(field.toUpperCase()) == null) {
					errors.add("第" + (r + 1) + "行[" + caption(model, field) + "]不能为空");
				}
			}
			if (!uniq.isEmpty()) {
				String key = uniq.stream().map(f -> String.valueOf(values.get(f))).collect(Collectors.joining("\u0001"));
				Object first = seen.putIfAbsent(key, r + 1);
				if (first != null) {
					errors.add("第" + (r + 1) + "行与第" + first + "行的["
							+ uniq.stream().map(f -> caption(model, f)).collect(Collectors.joining(",")) + "]重复");
				}
			}
			values.put(ROWNUM, r + 1);
			rows.add(values);
		}
		return rows;
	}

	private String caption(DataInModel model, String field) {
		return model.getMapColumn().values().stream().filter(c -> field.equalsIgnoreCase(c.getFIELDNAME()))
				.map(c -> StringUtils.defaultString(c.getFIEDSOURCE(), field)).findFirst().orElse(field);
	}

	private static List<String> split(String fields) {
		return StringUtils.isBlank(fields) ? new ArrayList<>()
				: Arrays.stream(fields.toUpperCase().split(",")).map(String::trim).collect(Collectors.toList());
	}

	private static <K, V> Map<K, V> nvl(Map<K, V> map) {
		return map == null ? new HashMap<>() : map;
	}

	private static List<String> nvl(List<String> list) {
		return list == null ? new ArrayList<>() : list;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public RetVo executeExcelScript(MultipartFile file, String modelId, String cmpId) throws Exception {
		String script = getCmpScript(modelId, cmpId);
		try (Workbook wb = WorkbookFactory.create(file.getInputStream())) {
			Sheet sheet = wb.getSheetAt(0);
			DataFormatter formatter = new DataFormatter();
			List<Map<String, Object>> rows = new ArrayList<>();
			Row head = sheet.getRow(sheet.getFirstRowNum());
			for (int r = sheet.getFirstRowNum() + 1; head != null && r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, Object> values = new LinkedHashMap<>();
				for (Cell h : head) {
					values.put(formatter.formatCellValue(h).trim(), cellValue(row.getCell(h.getColumnIndex())));
				}
				rows.add(values);
			}
			Map<String, Object> params = new HashMap<>(8);
			params.put("rows", rows);
			params.put("workbook", wb);
			return runScript(script, params, file);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public RetVo executeWordin(MultipartFile file, String modelId, String cmpId) throws Exception {
		String script = getCmpScript(modelId, cmpId);
		try (XWPFDocument doc = new XWPFDocument(file.getInputStream())) {
			Map<String, Object> params = new HashMap<>(8);
			params.put("text", new XWPFWordExtractor(doc).getText());
			params.put("paragraphs", doc.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList()));
			params.put("tables", doc.getTables().stream().map(t -> t.getRows().stream()
					.map(r -> r.getTableCells().stream().map(c -> c.getText()).collect(Collectors.toList()))
					.collect(Collectors.toList())).collect(Collectors.toList()));
			params.put("document", doc);
			return runScript(script, params, file);
		}
	}

	private RetVo runScript(String script, Map<String, Object> params, MultipartFile file) throws Exception {
		params.put("cxt", new ScriptContext());
		params.put("fileName", file.getOriginalFilename());
		RetVo ret = Context.getInstance().scriptEngineService.evalGroovyScript(script, params);
		return ret.getObj() instanceof RetVo ? (RetVo) ret.getObj() : ret;
	}

	/**
	 * 模型中组件的导入脚本
	 */
	private String getCmpScript(String modelId, String cmpId) throws Exception {
		List<String> values = jdbcTemplate.queryForList("select MODELD_VALUE from CORE_MODELDESIGN where RWID = :id",
				Map.of("id", modelId), String.class);
		JSONObject cmp = values.isEmpty() || values.get(0) == null ? null : findCmp(JSON.parse(values.get(0)), cmpId);
		if (cmp == null || StringUtils.isBlank(cmp.getString("script"))) {
			throw new Exception("模型[" + modelId + "]中没有组件[" + cmpId + "]或组件没有导入脚本");
		}
		return cmp.getString("script");
	}

	private JSONObject findCmp(Object node, String cmpId) {
		if (node instanceof JSONObject) {
			JSONObject obj = (JSONObject) node;
			if (cmpId.equals(obj.getString("id"))) {
				return obj;
			}
			node = new JSONArray(new ArrayList<>(obj.values()));
		}
		if (node instanceof JSONArray) {
			for (Object o : (JSONArray) node) {
				JSONObject found = findCmp(o, cmpId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object cellValue(Cell cell) {
		if (cell == null) {
			return null;
		}
		CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
			case NUMERIC:
				return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue()
						: BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros();
			case BOOLEAN:
				return cell.getBooleanCellValue();
			case STRING:
				return cell.getStringCellValue();
			default:
				return null;
		}
	}
}
