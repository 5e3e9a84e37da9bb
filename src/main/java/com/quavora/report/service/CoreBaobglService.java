/*
 * Declares the query that runs one report template datasource's SQL.
 */
package com.quavora.report.service;

import com.quavora.z1.core.base.RetPageVo;

import java.util.Map;

public interface CoreBaobglService {
    RetPageVo query(Map<String, Object> params)throws Exception;
}
