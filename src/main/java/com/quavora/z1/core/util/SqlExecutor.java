/*
 * Runs SQL text supplied at run time, either through MyBatis or through plain JDBC. On the MyBatis
 * path, each distinct combination of SQL text, parameter class, result class and command type
 * becomes a MappedStatement. That statement is registered once in the shared Configuration under a
 * hashed id and then run through a SqlSessionTemplate, so later calls with the same text reuse the
 * parsed statement. execSqlJdbc skips MyBatis and binds parameters by position or by name.
 * getBoundSql parses the same syntax but only renders SQL text with the values inlined; it never
 * executes it.
 */
package com.quavora.z1.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.scripting.LanguageDriver;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.EmptySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Component;

/**
 * 自定义sql执行器：以 MyBatis 语法（#{name}、${name}、&lt;script&gt;动态标签）执行字符串sql，
 * 参数为 Map 或 bean；sql 语句按内容动态注册为 MappedStatement（经过分页插件）。
 * execSqlJdbc 使用 JdbcTemplate，参数写作 :name 或 ?。
 */
@Component
public class SqlExecutor {

	/**
	 * The template joins Spring-managed transactions and can be shared between threads. The
	 * configuration is the registry that getMsId adds statements to.
	 */
	private final SqlSessionTemplate sqlSession;
	private final Configuration configuration;
	private final LanguageDriver languageDriver;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	public SqlExecutor(SqlSessionFactory sqlSessionFactory) {
		this.sqlSession = new SqlSessionTemplate(sqlSessionFactory);
		this.configuration = sqlSessionFactory.getConfiguration();
		this.languageDriver = configuration.getDefaultScriptingLanguageInstance();
	}

	/** 查询单行，返回 Map */
	public Map<String, Object> selectOne(String sql) {
		// MyBatis selectOne throws when more than one row comes back. selectOneResult avoids that
		// by taking the first row of a list.
		return sqlSession.selectOne(getMsId(sql, null, Map.class, SqlCommandType.SELECT));
	}

	/** 查询单行单值/对象 */
	public <T> T selectOne(String sql, Class<T> resultType) {
		return sqlSession.selectOne(getMsId(sql, null, resultType, SqlCommandType.SELECT));
	}

	/** 查询单个结果：取第一行，无结果返回 null */
	public <T> T selectOneResult(String sql, Class<T> resultType) {
		List<T> list = selectList(sql, resultType);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 查询多行，行为 Map */
	public List<Map<String, Object>> selectList(String sql) {
		return sqlSession.selectList(getMsId(sql, null, Map.class, SqlCommandType.SELECT));
	}

	/** 查询多行 */
	public <T> List<T> selectList(String sql, Class<T> resultType) {
		return sqlSession.selectList(getMsId(sql, null, resultType, SqlCommandType.SELECT));
	}

	/** 带参数查询多行，行为 Map */
	public List<Map<String, Object>> selectList(String sql, Object value) {
		// The runtime class of value is part of the statement id. The same SQL called first with a
		// HashMap and then with a bean therefore registers two statements.
		return sqlSession.selectList(getMsId(sql, typeOf(value), Map.class, SqlCommandType.SELECT), value);
	}

	/** 带参数查询多行 */
	public <T> List<T> selectList(String sql, Object value, Class<T> resultType) {
		return sqlSession.selectList(getMsId(sql, typeOf(value), resultType, SqlCommandType.SELECT), value);
	}

	/** 带参数执行更新语句，返回影响行数 */
	public int update(String sql, Object value) {
		return sqlSession.update(getMsId(sql, typeOf(value), int.class, SqlCommandType.UPDATE), value);
	}

	/** 带参数执行无结果sql */
	public int execSql(String sql, Object value) {
		// Inserts and deletes also go through the UPDATE command type, which returns the
		// affected-row count.
		return update(sql, value);
	}

	/**
	 * 用 JdbcTemplate 执行带参数的sql：Map/bean 参数对应 :name，数组/集合参数对应 ?
	 */
	public int execSqlJdbc(String sql, Object params) {
		// Arrays and collections bind positionally to ? in element order. Anything else binds by
		// :name through a NamedParameterJdbcTemplate that wraps the shared JdbcTemplate.
		if (params instanceof Object[]) {
			return jdbcTemplate.update(sql, (Object[]) params);
		}
		if (params instanceof Collection) {
			return jdbcTemplate.update(sql, ((Collection<?>) params).toArray());
		}
		SqlParameterSource source;
		// Null means the SQL has no named parameters. A non-map object has its bean properties
		// read by name.
		if (params == null) {
			source = EmptySqlParameterSource.INSTANCE;
		} else if (params instanceof Map) {
			source = new MapSqlParameterSource((Map<String, ?>) params);
		} else {
			source = new BeanPropertySqlParameterSource(params);
		}
		return new NamedParameterJdbcTemplate(jdbcTemplate).update(sql, source);
	}

	/**
	 * 解析 MyBatis 语法的sql，返回参数值已代入的可执行sql
	 */
	public String getBoundSql(String sql, Map<String, Object> params) {
		SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, typeOf(params));
		BoundSql boundSql = sqlSource.getBoundSql(params);
		String ret = boundSql.getSql();
		MetaObject metaObject = params == null ? null : configuration.newMetaObject(params);
		int pos = 0;
		for (ParameterMapping pm : boundSql.getParameterMappings()) {
			String name = pm.getProperty();
			Object value;
			// Values added by foreach or bind tags take priority. Next, a parameter object that
			// has its own type handler is used whole. Otherwise the named property is read from
			// the map.
			if (boundSql.hasAdditionalParameter(name)) {
				value = boundSql.getAdditionalParameter(name);
			} else if (params == null) {
				value = null;
			} else if (configuration.getTypeHandlerRegistry().hasTypeHandler(params.getClass())) {
				value = params;
			} else {
				value = metaObject.getValue(name);
			}
			// 从上一个代入值之后找占位符：值内的 ? 不是占位符
			int idx = ret.indexOf('?', pos);
			String sqlValue = toSqlValue(value);
			ret = ret.substring(0, idx) + sqlValue + ret.substring(idx + 1);
			// Example: params {a: "x?", b: 5} with "a = #{a} and b = #{b}" gives "a = ? and b =
			// ?". The first ? becomes 'x?' and pos moves past that value, so the next search skips
			// the ? inside it, finds the second placeholder and writes 5.
			pos = idx + sqlValue.length();
		}
		return ret;
	}

	/**
	 * Numbers and booleans are written bare, and dates as 'yyyy-MM-dd HH:mm:ss'. Anything else is
	 * quoted with embedded single quotes doubled, so O'Hara becomes 'O''Hara'.
	 */
	private static String toSqlValue(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Date) {
			return "'" + DateFormatUtils.format((Date) value, "yyyy-MM-dd HH:mm:ss") + "'";
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}

	private static Class<?> typeOf(Object value) {
		return value == null ? null : value.getClass();
	}

	/**
	 * 取（必要时注册）sql 对应的 MappedStatement 的 id
	 */
	private String getMsId(String sql, Class<?> parameterType, Class<?> resultType, SqlCommandType commandType) {
		String id = "SqlExecutor_" + commandType + "_"
				+ UtilServiceImpl.md5(sql + "|" + parameterType + "|" + resultType);
		if (configuration.hasStatement(id, false)) {
			return id;
		}
		// The id is checked again under the lock because MyBatis rejects a second statement with
		// the same id. The unlocked check before it lets cached statements skip the lock.
		synchronized (configuration) {
			if (!configuration.hasStatement(id, false)) {
				SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql,
						parameterType == null ? Object.class : parameterType);
				List<ResultMap> resultMaps = new ArrayList<ResultMap>();
				if (commandType == SqlCommandType.SELECT) {
					resultMaps.add(new ResultMap.Builder(configuration, id + "-Inline", resultType,
							Collections.emptyList()).build());
				}
				MappedStatement ms = new MappedStatement.Builder(configuration, id, sqlSource, commandType)
						.resultMaps(resultMaps).build();
				configuration.addMappedStatement(ms);
			}
		}
		return id;
	}
}
