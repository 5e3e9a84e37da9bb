/*
 * Serializable parameter bag for an Excel export, filled from front-end JSON. It carries the file
 * name, title and type, a template path and ordered columns. Data comes either as SQL plus an
 * extra condition or as ready rows, with extra variables alongside. It only stores values and
 * checks none of them.
 */
package com.quavora.z1.core.base;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Excel导出参数模型：由前台以json传入（主表名/功能ID继承自BaseEntity）
 */
public class ExcelModel extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 导出文件名 */
	private String fileName;
	/** 导出文件标题 */
	private String filetitle;
	/** 导出文件类型(.xls/.xlsx/.csv) */
	private String filetype;
	/** 模板名称(相对excel模板目录，不带扩展名) */
	private String modelPath;
	/** 导出字段：key 字段名，value 字段或字段定义 */
	private LinkedHashMap<String, String> columns;
	/** 追加到查询sql后的条件 */
	private String condition;
	/** 取数sql */
	private String sql;
	/** 直接传入的数据行 */
	private List<?> list;
	/** 附加的模板变量/脚本参数 */
	private Map<String, Object> extraMap;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFiletitle() {
		return filetitle;
	}

	public void setFiletitle(String filetitle) {
		this.filetitle = filetitle;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getModelPath() {
		return modelPath;
	}

	public void setModelPath(String modelPath) {
		this.modelPath = modelPath;
	}

	/**
	 * Returns the stored LinkedHashMap itself, so the order in which the columns were given is
	 * preserved for whoever iterates it.
	 */
	public LinkedHashMap<String, String> getColumns() {
		return columns;
	}

	public void setColumns(LinkedHashMap<String, String> columns) {
		this.columns = columns;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * Rows are typed List<?>, so their element type is not fixed here.
	 */
	public List<?> getList() {
		return list;
	}

	public void setList(List<?> list) {
		this.list = list;
	}

	public Map<String, Object> getExtraMap() {
		return extraMap;
	}

	public void setExtraMap(Map<String, Object> extraMap) {
		this.extraMap = extraMap;
	}
}
