/*
 * Builds list-query SQL by appending clauses to a base statement in this order: advanced
 * conditions joined with AND, quick-search columns ORed in one group, the raw condition, extra
 * expressions, then ORDER BY. Conditions and sorts found in params are added into the caller's
 * lists and map before use. Column names must match NAME, and operators must be in OPS.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.quavora.manager.entity.AdvQueryItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Expression;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询SQL构造：在 com.quavora.z1.core.util.SqlUtils 的取值转义之上，
 * 为 "SELECT ... WHERE ..." 语句追加高级查询、快速查询、附加条件与排序
 */
public class SqlUtils extends com.quavora.z1.core.util.SqlUtils {
	static final String QUERY_KEY = "query";
	static final String QUICK_QUERY_KEY = "quickQuery";
	static final String QUICK_QUERY_PARAM_VALUE = "likeValue";
	static final String ADVANCE_QUERY_KEY = "advQuery";
	static final String SORT = "sort";
	/**
	 * A column name starts with a letter or underscore, followed by word characters or dots, so
	 * A.USER_NAME passes and NAME DESC fails.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][\\w.]*");
	private static final List<String> OPS = Arrays.asList("=", "<>", "!=", ">", ">=", "<", "<=", "LIKE", "IN");

	/**
	 * @param sql              以 WHERE 子句结尾的查询（如 SELECT * FROM (...) A WHERE 1=1），否则整体包一层
	 * @param params           请求参数：query.advQuery、query.quickQuery、query.likeValue、sort{字段:asc|desc}
	 * @param advParams        高级查询条件（AND），params 中的条件会追加到此列表
	 * @param condition        附加的原始条件（如数据权限过滤），可为 null
	 * @param quickQueryParams 快速查询字段（OR LIKE），params 中的条件会追加到此列表
	 * @param sortFields       排序字段，params 中的排序会追加到此 Map
	 * @param andExprs         附加的 AND 条件表达式
	 */
	public static String buildSelect(String sql, Map<String, Object> params, List<AdvQueryItem> advParams, String condition,
									 List<AdvQueryItem> quickQueryParams, Map<String, String> sortFields, List<Expression> andExprs) {
		// sql and all four collection arguments must be non-null, since each is read
		// unconditionally; params may be null.
		String likeValue = null;
		Object query = params == null ? null : params.get(QUERY_KEY);
		if (query instanceof Map) {
			Map<?, ?> q = (Map<?, ?>) query;
			if (q.get(ADVANCE_QUERY_KEY) != null) {
				advParams.addAll(JSON.parseArray(JSON.toJSONString(q.get(ADVANCE_QUERY_KEY)), AdvQueryItem.class));
			}
			if (q.get(QUICK_QUERY_KEY) != null) {
				quickQueryParams.addAll(JSON.parseArray(JSON.toJSONString(q.get(QUICK_QUERY_KEY)), AdvQueryItem.class));
			}
			likeValue = q.get(QUICK_QUERY_PARAM_VALUE) == null ? null : q.get(QUICK_QUERY_PARAM_VALUE).toString();
		}
		if (params != null && params.get(SORT) instanceof Map) {
			((Map<?, ?>) params.get(SORT)).forEach((k, v) -> sortFields.put(String.valueOf(k), String.valueOf(v)));
		}

		StringBuilder buf = new StringBuilder(sql.trim());
		// The base is used as is only when a WHERE has no parenthesis after it, as in ... WHERE
		// 1=1. Otherwise, for example a WHERE only inside a subquery or no WHERE at all, it is
		// wrapped as SELECT * FROM (base) Q WHERE 1=1, so each later clause can start with AND.
		if (!Pattern.compile("\\bWHERE\\b[^()]*$", Pattern.CASE_INSENSITIVE).matcher(buf).find()) {
			buf.insert(0, "SELECT * FROM (").append(") Q WHERE 1=1");
		}
		for (AdvQueryItem item : advParams) {
			if (StringUtils.isBlank(item.getVal())) {
				continue;
			}
			String op = StringUtils.isBlank(item.getOp()) ? "=" : item.getOp().trim().toUpperCase();
			if (!OPS.contains(op)) {
				throw new IllegalArgumentException("不支持的查询比较符：" + item.getOp());
			}
			String value;
			if ("LIKE".equals(op)) {
				value = likeValue(item.getVal());
			} else if ("IN".equals(op)) {
				// IN splits val on commas and quotes each trimmed part, so a, b becomes ('a','b').
				value = Arrays.stream(item.getVal().split(",")).map(v -> quote(v.trim())).collect(Collectors.joining(",", "(", ")"));
			} else {
				value = quote(item.getVal());
			}
			// Example: {name: AGE, val: 18, op: >=} appends AND AGE >= '18'.
			buf.append(" AND ").append(column(item.getName())).append(' ').append(op).append(' ').append(value);
		}
		// Copied into a final local because likeValue is reassigned above, and lambdas need an
		// effectively final variable.
		String like = likeValue;
		// Each quick column uses its own val or falls back to query.likeValue, and columns with
		// neither are dropped. With likeValue ab and columns NAME and CODE, this yields AND (NAME
		// LIKE '%ab%' OR CODE LIKE '%ab%').
		String quick = quickQueryParams.stream()
				.filter(item -> StringUtils.isNotBlank(StringUtils.defaultIfBlank(item.getVal(), like)))
				.map(item -> column(item.getName()) + " LIKE " + likeValue(StringUtils.defaultIfBlank(item.getVal(), like)))
				.collect(Collectors.joining(" OR "));
		if (StringUtils.isNotBlank(quick)) {
			buf.append(" AND (").append(quick).append(')');
		}
		if (StringUtils.isNotBlank(condition)) {
			buf.append(" AND (").append(condition).append(')');
		}
		for (Expression expr : andExprs) {
			buf.append(" AND (").append(expr).append(')');
		}
		if (!sortFields.isEmpty()) {
			// Direction is DESC only for a value equal to desc ignoring case; any other value
			// sorts ascending.
			buf.append(" ORDER BY ").append(sortFields.entrySet().stream()
					.map(e -> column(e.getKey()) + ("desc".equalsIgnoreCase(e.getValue()) ? " DESC" : " ASC"))
					.collect(Collectors.joining(",")));
		}
		return buf.toString();
	}

	private static String column(String name) {
		if (name == null || !NAME.matcher(name).matches()) {
			throw new IllegalArgumentException("非法的查询字段：" + name);
		}
		return name;
	}

	//仅转义单引号：结果会嵌入 groovy 字符串执行，不引入反斜杠
	private static String quote(String val) {
		return "'" + val.replace("'", "''") + "'";
	}

	private static String likeValue(String val) {
		return quote("%" + val + "%");
	}
}
