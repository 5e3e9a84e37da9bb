/*
 * Static helpers produce 32-character uppercase ids and MD5 digests. The instance methods borrow a
 * connection from the injected DataSource, either to classify the database product or to test
 * whether the CORE_USER table exists.
 */
package com.quavora.z1.core.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通用工具服务：主键生成、md5、数据库类型、系统是否已初始化
 */
@Service
public class UtilServiceImpl {

	private static Logger log = LoggerFactory.getLogger(UtilServiceImpl.class);

	/** 系统初始化后必定存在的表 */
	private static final String SYS_INIT_TABLE = "CORE_USER";

	@Autowired
	private DataSource dataSource;

	/**
	 * 32位大写无分隔符的UUID
	 */
	public static String getUUID() {
		// A random UUID string is 36 characters including four hyphens, so removing the hyphens
		// leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * 32位大写md5
	 */
	public static String md5(String content) {
		// A null argument hashes the same as the empty string.
		return DigestUtils.md5Hex(content == null ? "" : content).toUpperCase();
	}

	/**
	 * 多个字符串顺序拼接后的32位大写md5
	 */
	public static String md5(String[] contents) {
		StringBuilder sb = new StringBuilder();
		// Parts are joined with no separator, so {"ab","c"} and {"a","bc"} produce the same hash.
		// A null element contributes the text null.
		for (String s : contents) {
			sb.append(s);
		}
		return md5(sb.toString());
	}

	/**
	 * 当前数据源的数据库类型：mysql、oracle、pg、sqlserver、dm、jc（对应分页插件处理器），其它为产品名小写
	 */
	public String getDBType() throws SQLException {
		try (Connection conn = dataSource.getConnection()) {
			return getDBType(conn.getMetaData());
		}
	}

	/**
	 * 由连接元数据取数据库类型
	 */
	public static String getDBType(DatabaseMetaData metaData) throws SQLException {
		// Tests run in order on the lowercased product name. The dm test only matches names that
		// start with dm.
		String name = metaData.getDatabaseProductName().toLowerCase();
		if (name.contains("mysql") || name.contains("mariadb")) {
			return "mysql";
		} else if (name.contains("oracle")) {
			return "oracle";
		} else if (name.contains("postgresql")) {
			return "pg";
		} else if (name.contains("sql server")) {
			return "sqlserver";
		} else if (name.startsWith("dm")) {
			return "dm";
		} else if (name.contains("kingbase")) {
			return "jc";
		}
		return name;
	}

	/**
	 * 系统是否已初始化（平台表是否存在）
	 */
	public boolean isSystemInit() {
		try (Connection conn = dataSource.getConnection()) {
			DatabaseMetaData metaData = conn.getMetaData();
			// Both upper- and lower-case names are tried because databases store unquoted
			// identifiers in different cases, and the metadata lookup matches the name as stored.
			for (String table : new String[] { SYS_INIT_TABLE, SYS_INIT_TABLE.toLowerCase() }) {
				try (ResultSet rs = metaData.getTables(conn.getCatalog(), null, table, new String[] { "TABLE" })) {
					if (rs.next()) {
						return true;
					}
				}
			}
		} catch (SQLException e) {
			log.error("检查系统是否初始化失败", e);
		}
		return false;
	}
}
