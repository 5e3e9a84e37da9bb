/*
 * Spring repository interface for writing log rows: a single entry from a parameter map, or a
 * batch of JkLog records.
 */
package com.quavora.z1.core.log.mapper;

import com.quavora.z1.core.log.entity.JkLog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface LogMapper {
    void log(Map<String, Object> param) throws SQLException;

    void saveErrorUserLog(List<JkLog> jkLog);
}
