package com.quavora.z1.core.log.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreSyslog;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 系统日志 CORE_SYSLOG
 */
@Repository
public interface CoreSyslogMapper extends BaseMapper<CoreSyslog> {

	/** 表字段中文名：MXZD_BIANH（字段名）、MXZD_MINGC（字段注释） */
	List<Map<String, String>> selectTableModel(@Param("tableName") String tableName);

	/** 表中文名（表注释） */
	String selectTableName(@Param("tableName") String tableName);
}
