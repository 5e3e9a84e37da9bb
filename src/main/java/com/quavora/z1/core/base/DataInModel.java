/*
 * Carries the settings for one data import as a serializable BaseEntity: target table settings, a
 * start row, name maps, check settings, a file name and a map of DataInModelColumn entries keyed
 * by string. Values are stored exactly as callers set them. Nothing here validates or derives a
 * value, except two getters that upper-case their text when it is read.
 */
package com.quavora.z1.core.base;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataInModel extends BaseEntity {

	private static final long serialVersionUID = 1L;
	// 目标表名称
	private String TABLESTYPE;

	private Integer startRow;
	
	/**
	 * A LinkedHashMap, so iteration follows the order in which the table names were inserted.
	 */
	private LinkedHashMap<String, String> TABLENAMEMAP;//导入表名

	private Map<String, String> TABLEDEFAULTMAP;//目标默认导出表

	private String TREERULES;//树结构规则
	private List<String> CHECKLIST;
	private Map<String, String> MULTCHECK;
	private List<String> TOTALCHECKRULE;
	private String EXCELMULTCHECK;
	
	private String FILENAME;

	// 映射列
	private Map<String, DataInModelColumn> MAPCOLUMN;

	public Map<String, String> getTABLEDEFAULTMAP() {
		return TABLEDEFAULTMAP;
	}

	public void setTABLEDEFAULTMAP(Map<String, String> tABLEDEFAULTMAP) {
		TABLEDEFAULTMAP = tABLEDEFAULTMAP;
	}

	public LinkedHashMap<String, String> getTABLENAMEMAP() {
		return TABLENAMEMAP;
	}

	public void setTABLENAMEMAP(LinkedHashMap<String, String> tABLENAMEMAP) {
		TABLENAMEMAP = tABLENAMEMAP;
	}

	/**
	 * Upper-cases on read, not on write, so the stored value keeps its original case. For example,
	 * "dept" set here comes back as "DEPT", and null stays null.
	 */
	public String getTABLESTYPE() {
		return TABLESTYPE==null?null:TABLESTYPE.toUpperCase();
	}

	public void setTABLESTYPE(String tABLESTYPE) {
		TABLESTYPE = tABLESTYPE;
	}

	/**
	 * Uses the same read-time upper-casing as getTABLESTYPE.
	 */
	public String getTREERULES() {
		return TREERULES==null?null:TREERULES.toUpperCase();
	}

	public void setTREERULES(String tREERULES) {
		TREERULES = tREERULES;
	}

	/**
	 * The accessor names differ from the MAPCOLUMN field name, so callers use getMapColumn and
	 * setMapColumn.
	 */
	public Map<String, DataInModelColumn> getMapColumn() {
		return MAPCOLUMN;
	}

	public void setMapColumn(Map<String, DataInModelColumn> datacolumnMap) {
		this.MAPCOLUMN = datacolumnMap;
	}

	public Integer getStartRow() {
		return startRow;
	}

	public void setStartRow(Integer startRow) {
		this.startRow = startRow;
	}

	public List<String> getCheckList() {
		return CHECKLIST;
	}

	public void setCheckList(List<String> checkList) {
		CHECKLIST = checkList;
	}

	public Map<String, String> getMULTCHECK() {
		return MULTCHECK;
	}

	public void setMULTCHECK(Map<String, String> mULTCHECK) {
		MULTCHECK = mULTCHECK;
	}

	public List<String> getTOTALCHECKRULE() {
		return TOTALCHECKRULE;
	}

	public void setTOTALCHECKRULE(List<String> tOTALCHECKRULE) {
		TOTALCHECKRULE = tOTALCHECKRULE;
	}

	public String getEXCELMULTCHECK() {
		return EXCELMULTCHECK;
	}

	public void setEXCELMULTCHECK(String eXCELMULTCHECK) {
		EXCELMULTCHECK = eXCELMULTCHECK;
	}

	public String getFILENAME() {
		return FILENAME;
	}

	public void setFILENAME(String fILENAME) {
		FILENAME = fILENAME;
	}

}
