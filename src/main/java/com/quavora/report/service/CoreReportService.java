/*
 * Adds to the generic CoreReport service an operation copying chosen reports into other
 * organizations.
 */
package com.quavora.report.service;

import com.quavora.report.entity.CoreReport;
import com.quavora.z1.core.base.BaseService;

import java.util.List;

public interface CoreReportService  extends BaseService<CoreReport> {
    void copyTo(List<String> sourceidList, List<String> desOrgidList, String sourceOrgid) throws Exception;
}
