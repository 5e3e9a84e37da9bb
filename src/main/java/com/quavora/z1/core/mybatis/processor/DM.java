/*
 * Paging processor registered under type "dm" that pages with ROWNUM. It keeps the base
 * interception flow but closes the count query's derived table and strips @END markers from
 * dynamic conditions. It also applies function rewriting to unpaged queries and wraps paged
 * queries in two nested selects whose ROWNUM bounds are the last two statement parameters.
 */
package com.quavora.z1.core.mybatis.processor;

import com.quavora.z1.core.common.NotSupportedDbException;

import java.sql.PreparedStatement;
import java.util.Map;

public class DM extends DbPluginProcessorBase {
    public DM() {
        this.setDbType("dm");
    }

    @Override
    public String processNoPageSql(Object parameterObject, String sql)  throws Exception {
        // Ordering is added first, then len( and charindex( calls are rewritten.
        sql = super.processNoPageSql(parameterObject,sql);
        sql = super.processFunctionSql(parameterObject,sql);
        return sql;
    }

    @Override
    protected void preparePageDataParams(PreparedStatement ps,int pageNum, int pageSize,String dbType) throws Exception {
        // idx-1 is the rownum <= ? placeholder and idx is rn > ?; page 3 of size 10 gives rownum
        // <= 30 and rn > 20, which selects rows 21 to 30.
        int idx = ps.getParameterMetaData().getParameterCount();
        ps.setInt(idx-1,pageNum * pageSize);
        ps.setInt(idx,  (pageNum-1) * pageSize);
    }


    @Override
    protected String setValueWithDbType(String adqContion, String dbType) {
        adqContion = adqContion.replaceAll("@END", "");
        return adqContion;
    }

    @Override
    protected String getTotalSQL(String currSql, String dbType, String extSumSqlField, Map<String, String> totalFields) throws NotSupportedDbException {
        currSql = super.getTotalSQL(currSql, dbType, extSumSqlField, totalFields);
        // Closes the parenthesis left open by the base count SQL and names the derived table.
        return currSql + ") __A";
    }

    @Override
    protected String getPageDataSQL(String currSql, Object parameterObject) throws Exception {
        String pageSql = currSql;
        // Functions are rewritten and ordering is added inside the innermost query, so ROWNUM is
        // assigned over already ordered rows.
        pageSql = processFunctionSql(parameterObject,  pageSql);
        pageSql = processOrderField(parameterObject,  pageSql);
        pageSql = " select * from (select cur_sql_result.*, rownum rn from ("+pageSql
                +") cur_sql_result  where rownum <= ?) where rn > ?";
        return pageSql;
    }
}
