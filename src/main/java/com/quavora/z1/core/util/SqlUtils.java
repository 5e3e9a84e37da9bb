/*
 * Builds SQL text by hand: it quotes and escapes values into SQL literals, strips quote, semicolon
 * and comment sequences, counts the rows of an arbitrary query and formats decimals. It also runs
 * the current user's Groovy data-filter script for a resource to obtain a condition string. The
 * literal helpers all feed into paserSqlValue, where flags choose a leading or trailing % for LIKE
 * patterns and doubled quotes for SQL that will itself sit inside a quoted string.
 */
package com.quavora.z1.core.util;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.SecurityServiceImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

public class SqlUtils {
    /**
     * Only a leading % is added and _ is escaped, so like("a_b") gives '%a\_b'.
     */
    public static String like(String str) {
        return paserSqlValue(str, true, false, false, null);
    }

    public static String value(Object v) {
        return paserSqlValue(v, false, false, false, null);
    }

    public static String dynlikeValue(String str) {
        return paserSqlValue(str, false, false, true, "'");
    }

    /**
     * Both ends get %, quotes are doubled twice, and the delimiter is '', so O'x gives
     * ''%O''''x%''.
     */
    public static String dynLike(String str) {
        return paserSqlValue(str, true, true, true, null);
    }

    public static String dynValue(Object v) {
        return paserSqlValue(v, false, false, true, null);
    }


    /**
     * Null, a blank string, and the listed boxed numbers and booleans return unquoted text (null
     * becomes the keyword null). Any other value must be a String, because it is cast below. A
     * blank affix becomes one quote, or two quotes when dynamic.
     */
    private static String paserSqlValue(Object val, boolean isLikeStart, boolean isLikeEnc, boolean dynamic, String affix) {
        if (val == null) {
            return "null";
        }
        if (val instanceof String && org.apache.commons.lang3.StringUtils.isBlank((String) val)) {
            return "null";
        }
        if (val instanceof Integer || val instanceof Double || val instanceof Float || val instanceof Long || val instanceof Boolean) {
            return String.valueOf(val);
        }
        if (dynamic) {
            if (org.apache.commons.lang3.StringUtils.isBlank(affix)) affix = "\'\'";
        } else {
            if (org.apache.commons.lang3.StringUtils.isBlank(affix)) affix = "'";
        }
        StringBuilder buf = new StringBuilder();
        buf.append(affix);
        if (isLikeStart) {
            buf.append("%");
        }

        String str = (String) val;
        int len = str.length();
        // % and _ get a backslash so LIKE treats them literally; a quote is doubled, or quadrupled
        // when dynamic, so value("it's") gives 'it''s'.
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            switch (c) {
                case '%':
                    buf.append("\\%");
                    break;
                case '_':
                    buf.append("\\_");
                    break;
                case '\'':
                    buf.append(dynamic ? "\'\'\'\'" : "\'\'");
                    break;
                default:
                    buf.append(c);
                    break;
            }
        }

        if (isLikeEnc) {
            buf.append("%");
        }
        buf.append(affix);
        return buf.toString();
    }

    public static String sqlValue(String str) {
        // Removes runs of quotes and semicolons and runs of --, so "a';--b" becomes "ab"; a null
        // argument throws NullPointerException.
        return str.replaceAll("([';])+|(--)+", "");
    }

    /**
     * 执行统计函数返回一个总条数
     *
     * @param sql
     * @return
     * @throws SQLException
     */
    public static int execTotalSql(String sql) throws SQLException {
        ResultSet rs = null;
        Statement stmt = null;
        Connection con = null;
        DataSource dataSource = null;
        try {
            dataSource = Context.getApplicationContext().getBean(DataSource.class);
            // DataSourceUtils returns the connection bound to the current Spring transaction, if
            // there is one. releaseConnection in finally closes the connection only when it is not
            // bound to a transaction.
            con = DataSourceUtils.getConnection(dataSource);
            stmt = con.createStatement();
            // The caller's query is wrapped as a subquery, and the single row's first column holds
            // the total.
            rs = stmt.executeQuery("SELECT COUNT(1) FROM (" + sql + ")");
            if (rs == null) {
                return 0;
            } else {
                if (rs.next()) {
                    return rs.getInt(1);
                }
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(stmt);
            DataSourceUtils.releaseConnection(con, dataSource);
        }
    }

    public static String format(BigDecimal data) {
        // Rounds half-up to two places, then formats. "#.00" requires no integer digit, so 0.5
        // gives ".50" and 2.345 gives "2.35".
        DecimalFormat df = new DecimalFormat("#.00");
        data = data.setScale(2, RoundingMode.HALF_UP);
        return df.format(data);
    }

    /**
     * Returns null when the user lacks the resource, when the resource has no filter script, or
     * when the script fails. Otherwise it returns the script's result object cast to String. The
     * script sees a fresh ScriptContext as cxt.
     */
    public static String getCondition(String resid) {
        CoreRightRes rightRes = Context.getInstance().securityService.getCurrentUser().getExistRightRes(resid);
        if (rightRes == null) return null;
        String datafilter = rightRes.getDATAFILTER();
        if (org.apache.commons.lang3.StringUtils.isBlank(datafilter)) return null;
        //执行GROOVY数据过滤脚本
        try {
            Map<String, Object> map = new HashMap<String, Object>(1);
            map.put("cxt", new ScriptContext());
            RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScript(datafilter, map);
            return (String) vo.getObj();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Uses the resource id from SecurityServiceImpl.getResid(), but a failing script, or a failing
     * cast of its result, is rethrown as RuntimeException instead of returning null.
     */
    public static String getCondition() {
        String resid =  SecurityServiceImpl.getResid();
        CoreRightRes rightRes = Context.getInstance().securityService.getCurrentUser().getExistRightRes(resid);
        if (rightRes == null) return null;
        String datafilter = rightRes.getDATAFILTER();
        if (org.apache.commons.lang3.StringUtils.isBlank(datafilter)) return null;
        //执行GROOVY数据过滤脚本
        try {
            Map<String, Object> map = new HashMap<String, Object>(1);
            map.put("cxt", new ScriptContext());
            RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScript(datafilter, map);
            return (String) vo.getObj();
        } catch (Exception e) {
            throw new RuntimeException("数据过滤脚本执行失败：" + e.getMessage(), e);
        }
    }

    /**
     * Also binds key into the script and, like getCondition(), rethrows script failures.
     */
    public static String getConditionByKey(String resid,String key) {
        CoreRightRes rightRes = Context.getInstance().securityService.getCurrentUser().getExistRightRes(resid);
        if (rightRes == null) return null;
        String datafilter = rightRes.getDATAFILTER();
        if (org.apache.commons.lang3.StringUtils.isBlank(datafilter)) return null;
        //执行GROOVY数据过滤脚本
        try {
            Map<String, Object> map = new HashMap<String, Object>(1);
            map.put("cxt", new ScriptContext());
            map.put("key",key);
            RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScript(datafilter, map);
            return (String) vo.getObj();
        } catch (Exception e) {
            throw new RuntimeException("数据过滤脚本执行失败：" + e.getMessage(), e);
        }
    }
}
