/*
 * Runs the SQL of one datasource inside a stored report template and returns its rows. query
 * checks the reportId and dsId parameters, loads the template, adds a ScriptContext under "cxt"
 * and lets CoreDataSourceService fill in parameters. getSql then pulls the datasource SQL out of
 * the decrypted JSON definition, binds it and wraps it as a subquery, and query embeds the result
 * in a Groovy expression that getCacheQuery evaluates. The "cxt" entry and initParams come before
 * getSql because the same params map is handed to the SQL binding and then to the script
 * evaluation.
 */
package com.quavora.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.quavora.manager.entity.AdvQueryItem;
import com.quavora.manager.service.CoreDataSourceService;
import com.quavora.manager.service.impl.SqlAspect;
import com.quavora.manager.service.impl.SqlUtils;
import com.quavora.report.entity.CoreBaobgl;
import com.quavora.report.service.CoreBaobglService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.util.EncrptUtils;
import com.quavora.z1.core.util.SqlExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Expression;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
@Service
public class CoreBaobglServiceImpl extends BaseServiceImpl<CoreBaobgl> implements CoreBaobglService {
    @Autowired
    CoreDataSourceService coreDataSourceService;

    @Override
    public RetPageVo query(Map<String, Object> params) throws Exception {
        // A null map becomes an empty one so the lookups below work and the blank reportId check
        // reports the missing parameter.
        if(params==null)
            params = new HashMap<>(2);
        String reportId = (String)params.get("reportId");
        String dsId = (String)params.get("dsId");
        if(StringUtils.isBlank(reportId))
            throw new Exception("reportId参数不能为空");
        if(StringUtils.isBlank(dsId))
            throw new Exception("dsId参数不能为空");
        CoreBaobgl model = getEntity(reportId);
        if(model == null)
            throw new Exception("错误的reportId，无法找到对应的报表模板");
        params.put("cxt", new ScriptContext());
        initParams(params);
        String sql = getSql(model,dsId,params);
        if(StringUtils.isBlank(sql))
            throw new Exception("无法获取数据源的sql语句");
        // Turns the escaped SQL into a Groovy call on cxt that also passes all binding variables,
        // e.g. SQL S becomes cxt.exceSelectSql("""S""",getBinding().getVariables()).
        sql = "cxt.exceSelectSql(\"\"\"" + sql + "\"\"\",getBinding().getVariables())";
        return getCacheQuery(model, sql, dsId, params);
    }

    /**
     * 从报表定义中取出指定数据源的SQL，并包装为带查询条件的SELECT语句
     */
    private String getSql(CoreBaobgl model,String dsId,Map<String, Object> params) throws Exception {
        if(StringUtils.isEmpty(model.getBAOBNR())) {
            throw new Exception("报表的内容为空无法查询数据");
        }
        String strJson = EncrptUtils.decryptByBase64(model.getBAOBNR());
        Object jsonObject = JSON.parseObject(strJson);
        // Picks the first datasource whose id equals dsId and reads its sql; when none matches the
        // result is null and the check below throws.
        String sql = (String) JSONPath.eval(jsonObject,"$.datasources[id='"+dsId+"'][0].sql");
        if(StringUtils.isBlank(sql))
            throw new Exception("请求确认数据源[" + dsId + "]是否设置SQL");
        SqlExecutor sqlExecutor = Context.getInstance().getBean("sqlExecutor");
        sql = sqlExecutor.getBoundSql(sql, params);
        List<Expression> andExprs = new ArrayList<>();
        List<AdvQueryItem> advParams = new ArrayList<>();
        List<AdvQueryItem> quickQueryParams = new ArrayList<>();
        Map<String, String> sortFields = new HashMap<>();
        // A trailing semicolon would break the subquery, so "select a from t;" becomes "SELECT *
        // FROM (select a from t) A WHERE 1=1".
        sql = StringUtils.stripEnd(sql.trim(), ";");
        sql = String.format("SELECT * FROM (%s) A WHERE 1=1", sql.trim());
        // 结果嵌入 groovy 的 """...""" 字符串：转义反斜杠、$ 与双引号，使其按原文传给 sql
        sql = SqlUtils.buildSelect(sql, params, advParams, null, quickQueryParams, sortFields, andExprs)
                .replace("\\", "\\\\").replace("$", "\\$").replace("\"", "\\\"");
        return sql;
    }

    /**
     * Evaluates the Groovy text with params, passes the text and the result to SqlAspect.onSelect,
     * then wraps the result with an OK state and an empty message.
     */
    public RetPageVo getCacheQuery(CoreBaobgl model, String sql, String dsId, Map<String, Object> params) throws Exception {
        RetVo ret = Context.getInstance().scriptEngineService.evalGroovyScript(sql, params);
        SqlAspect aspect = Context.getInstance().getBean(SqlAspect.class);
        aspect.onSelect(sql, ret.getObj());
        return RetPageVo.getNewInstance(RetVo.retstate.OK, "", ret.getObj());
    }
    private void initParams(Map<String, Object> params) {
        coreDataSourceService.initParams(params);
    }

}
