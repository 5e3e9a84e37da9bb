/*
 * Checks Excel and Word import and Excel export against a scratch table, T_EXCEL_TEST, which is
 * created if missing before each test. Rows are told apart by a 12-character uid prefix on CODE,
 * so counts and sums see only this test's rows even though the table is shared. xls builds
 * workbooks in memory with POI, which are sent as multipart uploads; text flattens exported sheets
 * to pipe-separated lines. Script and Word imports need a CORE_MODELDESIGN row with an ExcelIn
 * component, which model inserts and a finally block deletes.
 */
package com.quavora.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Excel export through templates, Excel import with mapping and checks, script and Word import of a model component. */
class ExcelImportExportTest extends WebTestBase {

	/**
	 * The table is shared by all tests here and never dropped, so rows from earlier runs remain
	 * and every query filters on the uid prefix.
	 */
	static final String TABLE = "T_EXCEL_TEST";


	/**
	 * The first 12 hex characters of a random UUID, set afresh before each test.
	 */
	String uid;

	@BeforeEach
	void table() {
		// IF NOT EXISTS lets the statement run before every test while keeping existing rows.
		jdbc.execute("CREATE TABLE IF NOT EXISTS " + TABLE + " (RWID VARCHAR(64) NOT NULL PRIMARY KEY, CODE VARCHAR(64),"
				+ " NAME VARCHAR(200), AMOUNT DECIMAL(18,2), DAY DATE, ORGID VARCHAR(64))");
		uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	static ByteArrayResource file(byte[] bytes, String name) {
		// A named byte resource: the file name makes the part go out as a file and lets the server
		// see its extension, such as .xls or .docx.
		return new ByteArrayResource(bytes) {
			@Override
			public String getFilename() {
				return name;
			}
		};
	}

	/**
	 * Each argument is one row: numbers become numeric cells and other non-null values become text
	 * cells, while null leaves the cell absent. An empty array gives a row with no cells, used
	 * below as a blank line.
	 */
	static byte[] xls(Object[]... rows) throws Exception {
		try (Workbook wb = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = wb.createSheet("Sheet1");
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					if (rows[r][c] instanceof Number) {
						row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
					} else if (rows[r][c] != null) {
						row.createCell(c).setCellValue(rows[r][c].toString());
					}
				}
			}
			wb.write(out);
			return out.toByteArray();
		}
	}

	/**
	 * Sends the file under the form field file, plus any text fields, and parses the JSON answer.
	 */
	JSONObject upload(String path, ByteArrayResource file, Map<String, String> fields) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("file", file);
		fields.forEach(form::add);
		return JSON.parseObject(exchange(HttpMethod.POST, path, form, MediaType.MULTIPART_FORM_DATA).getBody());
	}

	/**
	 * Exports take a URL-encoded form whose single field, model, holds the model as JSON. The
	 * inherited cookie is added by hand because this call goes straight to rest, and the raw bytes
	 * are returned.
	 */
	byte[] download(String path, Object model) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("model", JSON.toJSONString(model));
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.COOKIE, cookie);
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(form, headers), byte[].class).getBody();
	}

	/**
	 * WorkbookFactory opens xls or xlsx. Each cell of the first sheet is written as DataFormatter
	 * shows it, followed by |, with a newline per row; absent cells are not iterated, so they add
	 * nothing.
	 */
	static String text(byte[] xls) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xls))) {
			for (Row row : wb.getSheetAt(0)) {
				for (Cell cell : row) {
					sb.append(new DataFormatter().formatCellValue(cell)).append('|');
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	void insertRows() {
		// Two rows with codes uid-1 and uid-2 and amounts 10 and 20, one day apart; ORGID is left
		// null.
		jdbc.update("INSERT INTO " + TABLE + " (RWID, CODE, NAME, AMOUNT, DAY) VALUES (?,?,?,?,'2026-01-02'),(?,?,?,?,'2026-01-03')",
				uid + "1", uid + "-1", "甲" + uid, 10, uid + "2", uid + "-2", "乙" + uid, 20);
	}

	int count() {
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + TABLE + " WHERE CODE LIKE ?", Integer.class, uid + "%");
	}

	/** 编码, 名称, 日期: in this order, the sent order is not the order of a HashMap */
	static Map<String, String> columns() {
		Map<String, String> columns = new LinkedHashMap<>();
		columns.put("编码", "CODE");
		columns.put("名称", "NAME");
		columns.put("日期", "DAY");
		return columns;
	}

	@Test
	void exportThroughTemplate() throws Exception {
		insertRows();
		// The model names the table, the ModelList template, the file name, the columns and a raw
		// where clause; the exported sheet's first line is the file name.
		String out = text(download("/core/excel/export", Map.of("MAINTABLENAME_ZLFW", TABLE, "modelPath", "ModelList",
				"fileName", "导出" + uid, "columns", columns(),
				"condition", " where CODE like '" + uid + "%' order by CODE")));
		assertTrue(out.startsWith("导出" + uid + "|"), out);
		// 日期 as the template's day number (46024 = 2026-01-02)
		assertTrue(out.contains(uid + "-1|甲" + uid + "|46024|") && out.contains(uid + "-2|乙" + uid + "|46025|"), out);
	}

	@Test
	void exportUserDefinedAsXlsxAndCsv() throws Exception {
		insertRows();
		// A user-defined export runs the given SQL. With .xlsx, the sheet starts with the title
		// line, then the captions in the order of columns(), then the data with the day as text.
		Map<String, Object> model = Map.of("fileName", "自定义" + uid, "filetitle", "标题" + uid, "filetype", ".xlsx",
				"columns", columns(), "sql", "select CODE, NAME, DAY from " + TABLE + " where CODE like '" + uid + "%' order by CODE");
		String out = text(download("/core/excel/exportuserdef", model));
		assertTrue(out.startsWith("标题" + uid + "|\n编码|名称|日期|\n" + uid + "-1|甲" + uid + "|2026-01-02"), out);

		// Copied into a HashMap because Map.of is immutable, then switched to .csv; the bytes are
		// decoded as GBK, and the caption and value lines are comma-separated.
		model = new java.util.HashMap<>(model);
		model.put("filetype", ".csv");
		String csv = new String(download("/core/excel/exportuserdef", model), Charset.forName("GBK"));
		assertTrue(csv.contains("编码,名称,日期") && csv.contains(uid + "-1,甲" + uid + ",2026-01-02"), csv);
	}

	Map<String, Object> mapping() {
		// Mapping: each column names its caption in FIEDSOURCE, and AMOUNT is typed number.
		// CHECKLIST makes NAME required; MULTCHECK rejects a CODE already in the table with its
		// message; EXCELMULTCHECK rejects a CODE repeated in the file; TABLEDEFAULTMAP fills
		// ORGID. The error texts asserted below bear out each rule.
		return Map.of("TABLESTYPE", TABLE, "MAPCOLUMN", Map.of(
				"CODE", Map.of("FIELDNAME", "CODE", "FIEDSOURCE", "编码"),
				"NAME", Map.of("FIELDNAME", "NAME", "FIEDSOURCE", "名称", "SOURCEKEY", "B"),
				"AMOUNT", Map.of("FIELDNAME", "AMOUNT", "FIEDSOURCE", "金额", "FIEDTYPE", "number", "SOURCEKEY", "C")),
				"CHECKLIST", List.of("NAME"), "MULTCHECK", Map.of("CODE", "编码已存在"), "EXCELMULTCHECK", "CODE",
				"TABLEDEFAULTMAP", Map.of("ORGID", "ORG" + uid));
	}

	@Test
	void excelImportMapsColumnsAndChecks() throws Exception {
		// A header, two data rows and a blank row between them; the blank row is skipped, so obj
		// counts 2 imported rows, and the text "2" becomes the amount 2.
		byte[] ok = xls(new Object[] {"编码", "名称", "金额"}, new Object[] {uid + "-a", "甲", 1.5}, new Object[] {},
				new Object[] {uid + "-b", "乙", "2"});
		JSONObject ret = upload("/core/excel/excelin", file(ok, "in.xls"), Map.of("param", JSON.toJSONString(mapping())));
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		assertEquals(2, ret.getIntValue("obj"));
		// AMOUNT is left out of this row comparison and checked as a sum, 1.5 + 2 = 3.5.
		assertEquals(List.of(Map.of("CODE", uid + "-a", "NAME", "甲", "ORGID", "ORG" + uid), Map.of("CODE", uid + "-b", "NAME", "乙", "ORGID", "ORG" + uid)),
				jdbc.queryForList("SELECT CODE, NAME, ORGID FROM " + TABLE + " WHERE CODE LIKE ? ORDER BY CODE", uid + "%"));
		assertEquals(3.5, jdbc.queryForObject("SELECT SUM(AMOUNT) FROM " + TABLE + " WHERE CODE LIKE ?", Double.class, uid + "%"));

		// 坏行: 名称为空, 金额不是数字, 编码已在表中, excel内编码重复; 全部报告且一行也不导入
		byte[] bad = xls(new Object[] {"编码", "名称", "金额"}, new Object[] {uid + "-c", null, 1}, new Object[] {uid + "-d", "丁", "abc"},
				new Object[] {uid + "-a", "戊", 1}, new Object[] {uid + "-c", "己", 1});
		// Rows count from the header as row 1. In-file checks are reported first, in row order,
		// and the code already in the table, row 4, comes last, all in one msg; count stays at the
		// 2 rows from before.
		ret = upload("/core/excel/excelin", file(bad, "bad.xls"), Map.of("param", JSON.toJSONString(mapping())));
		assertEquals("ERROR", ret.getString("state"));
		assertEquals("第2行[名称]不能为空\n第3行[金额]的值[abc]不是有效的数字\n第5行与第2行的[编码]重复\n第4行: 编码已存在", ret.getString("msg"));
		assertEquals(2, count());
	}

	@Test
	void excelImportTotalRuleRollsBack() throws Exception {
		Map<String, Object> param = new java.util.HashMap<>(mapping());
		// The rule is SQL over the imported rows and returns a message when their total leaves
		// 0..100. 60 + 50 = 110, so the import answers with that message and its rows are rolled
		// back, leaving count 0.
		param.put("TOTALCHECKRULE", List.of("select '金额合计超过100' from " + TABLE + " where CODE like '" + uid + "%' having not sum(AMOUNT) between 0 and 100"));
		byte[] in = xls(new Object[] {"编码", "名称", "金额"}, new Object[] {uid + "-a", "甲", 60}, new Object[] {uid + "-b", "乙", 50});
		JSONObject ret = upload("/core/excel/excelin", file(in, "in.xls"), Map.of("param", JSON.toJSONString(param)));
		assertEquals("ERROR", ret.getString("state"));
		assertEquals("金额合计超过100", ret.getString("msg"));
		assertEquals(0, count());
	}

	String model(String script) {
		// Stores a model whose Panel holds an ExcelIn component, id imp, with the given script,
		// and returns the id to pass as modelId.
		String id = "M" + uid;
		String value = JSON.toJSONString(Map.of("items", List.of(Map.of("xtype", "Panel", "id", "p1",
				"items", List.of(Map.of("xtype", "ExcelIn", "id", "imp", "script", script))))));
		jdbc.update("INSERT INTO CORE_MODELDESIGN (RWID, OBJNAME, MODELD_VALUE) VALUES (?,?,?)", id, "导入" + uid, value);
		return id;
	}

	@Test
	void scriptImportRunsTheComponentScript() throws Exception {
		// The script sees rows, one map per sheet row keyed by header caption, and cxt; it inserts
		// each row and returns rows.size(), which comes back as obj.
		String id = model("rows.each { cxt.excelSql('insert into " + TABLE + " (RWID, CODE, NAME) values (?,?,?)', "
				+ "[cxt.getGuid(), it['编码'], it['名称']]) }; rows.size()");
		try {
			byte[] in = xls(new Object[] {"编码", "名称"}, new Object[] {uid + "-s1", "甲"}, new Object[] {uid + "-s2", "乙"});
			JSONObject ret = upload("/core/excel/scriptin", file(in, "s.xls"), Map.of("modelId", id, "cmpId", "imp"));
			assertEquals("OK", ret.getString("state"), ret.toJSONString());
			assertEquals(2, ret.getIntValue("obj"));
			assertEquals(2, count());

			// A cmpId the model lacks gets ERROR, with a message naming the missing component.
			ret = upload("/core/excel/scriptin", file(in, "s.xls"), Map.of("modelId", id, "cmpId", "none"));
			assertEquals("ERROR", ret.getString("state"));
			assertTrue(ret.getString("msg").contains("没有组件[none]"), ret.getString("msg"));
		} finally {
			jdbc.update("DELETE FROM CORE_MODELDESIGN WHERE RWID = ?", id);
		}
	}

	@Test
	void wordImportRunsTheComponentScript() throws Exception {
		// The Word script sees paragraphs, tables and text. It inserts each non-empty paragraph,
		// with NAME taken from row 0, cell 1 of the first table, and returns the full text.
		String id = model("paragraphs.findAll { it }.each { cxt.excelSql('insert into " + TABLE + " (RWID, CODE, NAME) values (?,?,?)', "
				+ "[cxt.getGuid(), it, tables[0][0][1]]) }; text");
		try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// One paragraph and a one-row, two-cell table whose second cell holds the text
			// expected in NAME.
			doc.createParagraph().createRun().setText(uid + "-w1");
			doc.createTable(1, 2).getRow(0).getCell(1).setText("表格" + uid);
			doc.write(out);
			JSONObject ret = upload("/core/word/wordin", file(out.toByteArray(), "w.docx"), Map.of("modelId", id, "cmpId", "imp"));
			assertEquals("OK", ret.getString("state"), ret.toJSONString());
			assertTrue(ret.getString("obj").contains(uid + "-w1"), ret.toJSONString());
			assertEquals("表格" + uid, jdbc.queryForObject("SELECT NAME FROM " + TABLE + " WHERE CODE = ?", String.class, uid + "-w1"));
		} finally {
			jdbc.update("DELETE FROM CORE_MODELDESIGN WHERE RWID = ?", id);
		}
	}
}
