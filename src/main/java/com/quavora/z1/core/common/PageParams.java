/*
 * Serializable carrier for one paged query. Request fields cover page, size, flags, sort field and
 * direction, and fields to total. Result fields for the pagination plugin to fill cover the total,
 * page count and extra totals. It holds state only, with no defaults or checks; every instance
 * field is an object type, so null marks a value that was not supplied.
 */
package com.quavora.z1.core.common;

import java.io.Serializable;
import java.util.Map;

/**
 * 分页查询参数：作为 mapper 参数（或参数 Map 的值/参数对象的属性）传入时由分页插件分页，
 * 插件回填总数、总页数与附加统计值
 */
public class PageParams implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 页码，从1开始 */
	private Integer page;
	/** 每页条数 */
	private Integer pageSize;
	/** 是否检查页码超出总页数 */
	private Boolean checkFlag;
	/** 是否启用分页 */
	private Boolean useFlag;
	/** 统计总数时是否去掉 order by */
	private Boolean cleanOrderBy;
	/** 总记录数 */
	private Integer total;
	/** 总页数 */
	private Integer totalPage;
	/** 需要求和的附加字段，逗号分隔 */
	private String extSumSqlField;
	/** 需要统计的字段：key 字段名，value 统计函数(sum/max/...) */
	private Map<String, String> totalFields;
	/** 附加字段的统计结果 */
	private Map<String, Object> returnExtMap;
	/** 排序字段 */
	private String FIELD;
	/** 排序方式 asc/desc */
	private String ORDER;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * checkFlag, useFlag and cleanOrderBy are Boolean objects, so a getter can return null, and
	 * unboxing that into a boolean throws NullPointerException.
	 */
	public Boolean getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(Boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public Boolean getUseFlag() {
		return useFlag;
	}

	public void setUseFlag(Boolean useFlag) {
		this.useFlag = useFlag;
	}

	public Boolean getCleanOrderBy() {
		return cleanOrderBy;
	}

	public void setCleanOrderBy(Boolean cleanOrderBy) {
		this.cleanOrderBy = cleanOrderBy;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * extSumSqlField is one comma-separated string; for example, AMT,QTY names two fields.
	 */
	public String getExtSumSqlField() {
		return extSumSqlField;
	}

	public void setExtSumSqlField(String extSumSqlField) {
		this.extSumSqlField = extSumSqlField;
	}

	public Map<String, String> getTotalFields() {
		return totalFields;
	}

	public void setTotalFields(Map<String, String> totalFields) {
		this.totalFields = totalFields;
	}

	public Map<String, Object> getReturnExtMap() {
		return returnExtMap;
	}

	public void setReturnExtMap(Map<String, Object> returnExtMap) {
		this.returnExtMap = returnExtMap;
	}

	/**
	 * FIELD and ORDER hold one sort column and its direction as raw strings; this class checks
	 * neither.
	 */
	public String getFIELD() {
		return FIELD;
	}

	public void setFIELD(String FIELD) {
		this.FIELD = FIELD;
	}

	public String getORDER() {
		return ORDER;
	}

	public void setORDER(String ORDER) {
		this.ORDER = ORDER;
	}
}
