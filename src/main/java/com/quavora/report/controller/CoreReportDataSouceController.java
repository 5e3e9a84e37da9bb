/*
 * Exposes one POST endpoint, report/query, that passes the JSON request body map to
 * CoreBaobglService.query and returns its paged result unchanged.
 */
package com.quavora.report.controller;

import com.quavora.report.service.CoreBaobglService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @desc   报表数据源
 */
@Controller
@RequestMapping(value = "report")
public class CoreReportDataSouceController extends BaseController {
    private  static final Logger logger = LoggerFactory.getLogger(CoreReportDataSouceController.class);
    @Autowired
    CoreBaobglService coreReportDataSourceService;

    /**
     * Filtering and paging come entirely from the service; the controller adds no checks and
     * passes any service exception on to the caller.
     */
    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.POST)
    public RetPageVo query(@RequestBody Map<String, Object> params) throws Exception {
        return coreReportDataSourceService.query(params);
    }


}
