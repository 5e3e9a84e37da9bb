/*
 * System log service contract: BaseService operations plus a table-name lookup and a table's
 * column model, given as one string map per entry.
 */
package com.quavora.z1.core.security.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.CoreSyslog;

import java.util.List;
import java.util.Map;

public interface CoreSyslogService extends BaseService<CoreSyslog> {
    List<Map<String,String>> findTableModel(String tableName);
    String findTableName(String tableName);

}
