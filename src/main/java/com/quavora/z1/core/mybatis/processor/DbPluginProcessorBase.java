/*
 * Rewrites SELECT statements inside a MyBatis interception to add dynamic conditions, ordering and
 * paging, and counts matching rows first. intercept unwraps the statement handler and reads
 * PageParams, a sort field and an AdqContion condition from the parameter object. With no paging
 * it only applies ordering; otherwise it appends the condition, runs a count query on the same
 * connection through getTotal, and swaps in the database-specific page SQL before proceeding.
 * Subclasses such as DM override the protected hooks, and two static thread locals carry the
 * current invocation during intercept and the computed PageParams afterwards.
 */
package com.quavora.z1.core.mybatis.processor;

import com.google.common.base.Splitter;
import com.quavora.z1.core.common.NotSupportedDbException;
import com.quavora.z1.core.common.PageParams;
import com.quavora.z1.core.mybatis.PagingPluginEx;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.core.NamedThreadLocal;

public class DbPluginProcessorBase {
    /**
     * Database type passed to the hooks; it is "other" unless a constructor or setDbType changes
     * it, and PluginProcessorBuilder registers processors under this value.
     */
    private String dbType = "other";
    //分页查询参数本地线程,可由restcontroler在设置能多种参数请求由service方法可主动使用
    private static final  ThreadLocal<PageParams> PAGEPARAMSTHREADLOCAL =new NamedThreadLocal("PAGEPARAMS");
    //调用对象
    private static ThreadLocal<Invocation> invactionLocal = new ThreadLocal();
    //启动对应的分页插件对象
    private  PagingPluginEx plugin;

    public DbPluginProcessorBase(){}
    public DbPluginProcessorBase(String dbType ) {
        this.dbType =dbType;
    }
    /**
     * Each "h" property, a JDK proxy's handler, is unwrapped first, then each "target" property,
     * ending at the innermost object. If the target has no "h" getter, object stays null and the
     * target itself is returned.
     */
    private Object getUnProxyObject(Object target) {
        /*
         * 分离代理对象链(由于目标类可能被多个拦截器拦截,从而形成多次代理,通过下面的两次循环
         * 可以分离出最原始的的目标类)
         */
        MetaObject metaStatementHandler = SystemMetaObject
                .forObject(target);
        Object object = null;
        String hnameString = "h";
        while (metaStatementHandler.hasGetter(hnameString)) {
            object = metaStatementHandler.getValue("h");
            metaStatementHandler = SystemMetaObject.forObject(object);
        }
        while (object != null && metaStatementHandler.hasGetter("target")) {
            object = metaStatementHandler.getValue("target");
            metaStatementHandler = SystemMetaObject.forObject(object);
        }
        if (object == null) {
            return target;
        }
        return object;
    }

    /**
     * 过滤不需要处理的语句(目前只处理select语句)
     */
    protected Boolean exclude(String sql) {
        // Trimming keeps leading whitespace from hiding the keyword; the case-insensitive prefix
        // test sends these DML statements to proceed unmodified, and every other statement is
        // treated as a query.
        String s = StringUtils.trim(sql);
        return StringUtils.startsWithIgnoreCase(s,"insert")
                || StringUtils.startsWithIgnoreCase(s,"update")
                || StringUtils.startsWithIgnoreCase(s,"delete")
                || StringUtils.startsWithIgnoreCase(s,"merge")
                || StringUtils.startsWithIgnoreCase(s,"TRUNCATE")
                ;
    }

    public Object intercept(Invocation invocation) throws Throwable {
        try {
            invactionLocal.set(invocation);
            StatementHandler stmtHandler = (StatementHandler) getUnProxyObject(invocation.getTarget());
            MetaObject metaStatementHandler = SystemMetaObject.forObject(stmtHandler);
            BoundSql boundSql = (BoundSql) metaStatementHandler.getValue("delegate.boundSql");
            String sql = boundSql.getSql();
            //先过滤不需要处理sql语句
            if(exclude(sql)) return invocation.proceed();
            Object parameterObject = boundSql.getParameterObject();
            // One-element out-parameter: getPageParamsForParamObj writes the map's AdqContion
            // value into condition[0], and it stays null for non-map parameters.
            String[] condition = new String[1];
            PageParams pageParams  = this.getPageParamsForParamObj(parameterObject, condition);

            //无分页参数时
            if (pageParams == null) {
                //无分页参数时还检查是否有排序，如果有排序则应用之
                String orderSql = processNoPageSql(parameterObject,sql);
                // Without page parameters only the requested ordering, plus whatever a subclass
                // adds, is applied; the AdqContion condition is not used.
                metaStatementHandler.setValue("delegate.boundSql.sql", orderSql);
                return invocation.proceed();
            }

            //无分页标志时
            if (pageParams.getUseFlag() != null && pageParams.getUseFlag() == false) {
                //无分页参数时还检查是否有排序，如果有排序则应用之
                String orderSql = processNoPageSql(parameterObject,boundSql.getSql());
                // Reached when a map parameter carries useflag "0": ordering is applied, but there
                // is no count and no paging.
                metaStatementHandler.setValue("delegate.boundSql.sql", orderSql);
                return invocation.proceed();
            }
            //有动态条件时追加到sql当中
            sql = getAdvSql(condition,sql );
            // The condition is written into the bound SQL before counting because getTotal rereads
            // the SQL from the handler, so the count uses the same filter as the page query.
            metaStatementHandler.setValue("delegate.boundSql.sql", sql);
            //计算总数并设置
            setTotal(invocation, pageParams, metaStatementHandler, boundSql);
            //查询分页结果数据处理
            return processPageSql(stmtHandler, metaStatementHandler, pageParams,boundSql );
        } finally {
            invactionLocal.remove();
        }
    }


    /**
     * Counts rows for the filtered SQL, stores total, any extra aggregates and totalPage into
     * pageParams, checks the page and saves pageParams in the thread local. totalPage is a ceiling
     * division: total 25 with pageSize 10 gives 3, and total 0 gives 0. A page size of 0 makes the
     * modulo throw ArithmeticException. With checkFlag true, page 1 of an empty result fails
     * because 1 > 0.
     */
    public void setTotal(Invocation invocation, PageParams pageParams, MetaObject metaStatementHandler, BoundSql boundSql) throws Throwable {

        // Each null setting in PageParams falls back to the plugin default.
        Integer pageNum = pageParams.getPage() == null ? plugin.defaultPage : pageParams.getPage();
        Integer pageSize = pageParams.getPageSize() == null ? plugin.defaultPageSize : pageParams.getPageSize();
        Boolean checkFlag = pageParams.getCheckFlag() == null ? plugin.defaultCheckFlag : pageParams.getCheckFlag();
        Boolean cleanOrderBy = pageParams.getCleanOrderBy() == null ? plugin.defaultCleanOrderBy : pageParams.getCleanOrderBy();
        /**
         * 附加字段信息可在参数中指定
         * */
        String extSumSqlField = pageParams.getExtSumSqlField();
        Map<String, String> totalFields = pageParams.getTotalFields();
        // Receives extra aggregate values from getTotal, keyed by name; it is attached to
        // pageParams only when non-empty.
        Map<String, Object> returnmap=new HashMap<String, Object>( 16);
        int total = getTotal(invocation, metaStatementHandler, boundSql, cleanOrderBy, dbType, extSumSqlField, totalFields,returnmap);
        //总记录数
        pageParams.setTotal(total);
        //把获得的附加字段值放入参数内
        if (returnmap.size() > 0) {
            pageParams.setReturnExtMap(returnmap);
        }
        //计算总页数:
        int totalPage = total % pageSize == 0 ? (total / pageSize) : (total / pageSize + 1);
        //总页数
        pageParams.setTotalPage(totalPage);
        //页码检查
        checkPage(checkFlag, pageNum, totalPage);
        //保存分页参数到本地线程
        PAGEPARAMSTHREADLOCAL.set(pageParams);

    }
    /**
     * Parses with JSqlParser and drops the ORDER BY of a plain SELECT, while set operations such
     * as UNION keep theirs. On a parse error the stack trace is printed and the SQL is returned
     * unchanged; a statement that parses but is not a Select makes the cast throw
     * ClassCastException.
     */
    private String cleanOrderByForSql(String sql) {
        String returnSql = sql;
        CCJSqlParserManager pm = new CCJSqlParserManager();
        try {
            Statement parse = pm.parse(new StringReader(sql));
            Select noOrderSelect = (Select) parse;
            if (noOrderSelect.getSelectBody() instanceof PlainSelect) {
                ((PlainSelect) noOrderSelect.getSelectBody()).setOrderByElements(null);
            }
            returnSql = noOrderSelect.toString();

        }catch (JSQLParserException  e){
            e.printStackTrace();
            return returnSql;
        }
        return returnSql;
    }
    public String getAdvSql(String[] condition ,String sql) {
        String adqContion = condition[0];
        if(StringUtils.isNotBlank(adqContion)) {
            adqContion = setValueWithDbType(adqContion, dbType);
            //动态查询条件追加处理：
            String condtionName="WHERE";
            if (sql.toUpperCase().contains(condtionName)) {
                int whereposition = sql.toUpperCase().lastIndexOf("WHERE");

                // The offset 5 is the length of WHERE, so the condition starts immediately after
                // the keyword.
                sql = sql.substring(0, whereposition + 5) +adqContion +" AND "
                        + sql.substring(whereposition + 5, sql.length());
            } else {
                sql = sql +"  WHERE "+adqContion ;
            }

        }
        return sql;

    }
    /**
     * 查询总记录数 TOTAL
     * 2.根据附加字段返回总计数据 -1个或者多个total_xx
     * 3.sql中不带order by,可以避免在子查询中order by无效导致查询结果异常
     *
     * @param ivt
     * @param metaStatementHandler
     * @param boundSql
     * @param cleanOrderBy
     * @param dbType
     * @param extSumSqlField
     * @param totalFields
     * @return
     * @throws Throwable
     */
    private int getTotal(Invocation ivt, MetaObject metaStatementHandler, BoundSql boundSql, Boolean cleanOrderBy, String dbType, String extSumSqlField, Map<String, String> totalFields, Map<String, Object> retMap) throws Throwable {
        // The handler is unwrapped again so the original query parameters can be bound to the
        // count statement.
        StatementHandler stmtHandler = (StatementHandler) getUnProxyObject(ivt.getTarget());
        //原始sql
        String sql = (String) metaStatementHandler.getValue("delegate.boundSql.sql");
        // The SQL read just above already contains the AdqContion condition written by intercept;
        // ORDER BY is removed only when cleanOrderBy is true.
        if(cleanOrderBy) {
            sql = cleanOrderByForSql(sql);
        }
        //计算总数（函数按数据库改写，同分页数据sql）
        String countSql = getTotalSQL(processFunctionSql(null, sql), dbType, extSumSqlField, totalFields);
        int total = 0;
        //SQL获得连接保证参数正确
        Connection connection = (Connection) ivt.getArgs()[0];
        // 执行总数查询
        PreparedStatement ps = null;
        try {
            // The count is prepared on the invocation's first argument, the Connection being
            // prepared on, and parameterize binds the original parameters. This works because the
            // count SQL wraps the original query, which keeps its placeholders in the same order.
            ps = connection.prepareStatement(countSql);
            stmtHandler.parameterize(ps);
            // The ResultSet is not closed separately; by JDBC rules, closing ps in the finally
            // block also closes it.
            ResultSet rs = ps.executeQuery();
            // The aggregate query yields one row, and total is read from the alias that
            // getTotalSQL gives count(1).
            while (rs.next()) {
                total = rs.getInt("total");
                //=============附加字段处理==============================
                if (StringUtils.isNotBlank(extSumSqlField)) {
                    // Each extSumSqlField name is read back under its own name, because
                    // getTotalSQL writes sum(f) as f.
                    String[] sqlFields = extSumSqlField.split(",");
                    for (String sqlField : sqlFields) {
                        Object obj = rs.getObject(sqlField);
                        retMap.put(sqlField, obj);
                    }
                }
                if (totalFields != null && totalFields.size() > 0) {
                    for (String field : totalFields.keySet()) {
                        // getTotalFieldSql aliases each aggregate as field_function, so price with
                        // max is read from price_max and stored under price.
                        String totalfield = field + "_" + totalFields.get(field);
                        Object obj = rs.getObject(totalfield);
                        retMap.put(field, obj);
                    }
                }
            }
        } finally {
            if (ps != null && !ps.isClosed()) {
                ps.close();
            }
        }

        return total;
    }

    /**
     * 包装sql成为带总数计数的sql
     *
     * @param currSql:    sql 语句
     * @param dbType
     * @param extSumSqlField
     * @param totalFields
     * @return
     */
    protected String getTotalSQL(String currSql, String dbType, String extSumSqlField, Map<String, String> totalFields) throws NotSupportedDbException {
        //包装count 为总页数查询
        if (StringUtils.isBlank(extSumSqlField)) {
            // Both branches produce select count(1) as total, optional aggregates, then from (
            // plus the query. The derived table's parenthesis is left open for subclasses to close
            // with an alias, as DM does with ") __A".
            String fieldSql = getTotalFieldSql(totalFields);
            currSql = "select count(1) as total " + fieldSql + " from ( " + currSql;
        } else {
            // Empty pieces are dropped, so "amt,,qty" produces , sum(amt) as amt , sum(qty) as
            // qty.
            Iterable<String> sumFields = Splitter.on(",").omitEmptyStrings().split(extSumSqlField);
            StringBuilder sql = new StringBuilder();
            for (String sqlField : sumFields) {
                sql.append(" , sum(" + sqlField + ") as " + sqlField + "");
            }
            sql.append(getTotalFieldSql(totalFields));
            currSql = "select count(1) as total " + sql.toString() + " from ( " + currSql;
        }
        return currSql;
    }

    /**
     * Builds , func(field) as field_func for each totals entry; {price=max} gives , max(price) as
     * price_max, and a null map gives an empty string.
     */
    private String getTotalFieldSql(Map<String, String> totalFields) {
        if (totalFields != null) {
            //别名为 字段名_统计函数名
            StringBuilder sql = new StringBuilder();
            for (String field : totalFields.keySet()) {
                sql.append(" , " + totalFields.get(field) + "(" + field + ") as " + field + "_" + totalFields.get(field));
            }
            return sql.toString();
        }
        return "";
    }

    /**
     * 页码检查
     *
     * @param checkFlag
     * @param pageNum
     * @param pageTotal
     */
    private void checkPage(Boolean checkFlag, Integer pageNum, Integer pageTotal) throws Throwable {
        // Only a page beyond the last fails; page 0 or a negative page passes this check.
        if (checkFlag && pageNum >pageTotal) //如果页码大于总页码
        {
            throw new Exception("查询失败，查询页码【" + pageNum + "】大于总总页【" + pageTotal + "】！！");
        }
    }

    /**
     * Hook for adapting the AdqContion text to a database; the base returns it unchanged.
     */
    protected  String setValueWithDbType(String adqContion, String dbType) {

        return adqContion;
    }

    /**
     * Used when paging is absent or switched off; the base applies only ORDER BY handling, and
     * subclasses may add more.
     */
    public  String  processNoPageSql(Object parameterObject, String sql) throws Exception {
        String pageSql = sql;
        //获取order by 语句 附加追加到sql中 并返回
        pageSql = processOrderField(parameterObject, pageSql);
        return pageSql;
    }

    protected  String  processOrderField(Object parameterObject, String sql) throws Exception {
        // A requested sort becomes the leading key of an existing ORDER BY. For select * from t
        // order by id with sort name desc, the text before the last BY is kept, giving select *
        // from t order BY  name desc , id. When ORDER appears nowhere in the upper-cased SQL,
        // ORDER BY is appended.
        String orderSql=getSortOrderForParamObj(parameterObject);
        String pageSql = sql;
        if(orderSql!=null) {//有排序
            String orderName="ORDER";
            if (pageSql.toUpperCase().contains(orderName)) {
                int byposition = pageSql.toUpperCase().lastIndexOf("BY");
                pageSql= pageSql.substring(0, byposition-1)+" BY "+ orderSql  + " ,"
                        + pageSql.substring(byposition + 2, pageSql.length());
            } else {
                pageSql = pageSql +"  ORDER BY "+orderSql ;
            }
        }
        return pageSql;
    }

    protected String processFunctionSql(Object parameterObject,  String sql) throws Exception {
        // Rewrites len( to length( and charindex(...) to instr(...) with the first two arguments
        // swapped, both case-insensitively; parameterObject is not read, and getTotal passes null.
        String pageSql = sql;
        String key="len(";
        if (StringUtils.indexOfIgnoreCase(sql, key) > -1) {
            pageSql = pageSql.replaceAll("(?i)len\\(", "length(");
        }
        key="charindex(";
        if (StringUtils.indexOfIgnoreCase(sql, key) > -1) {
            pageSql = renameSwapArgs(pageSql, "charindex", "instr");
        }
        return pageSql;
    }

    /**
     * 函数改名并交换前两个参数：charindex(子串, 串[, 起始]) 与 instr(串, 子串[, 起始]) 的参数顺序相反
     */
    protected static String renameSwapArgs(String sql, String from, String to) {
        // Copies sql into buf while rewriting each from( call; pos marks how much of sql has
        // already been copied.
        StringBuilder buf = new StringBuilder();
        int pos = 0;
        int start;
        while ((start = StringUtils.indexOfIgnoreCase(sql, from + "(", pos)) > -1) {
            // open is the index of the call's opening parenthesis.
            int open = start + from.length();
            int depth = 0, comma1 = -1, comma2 = -1, close = -1;
            char quote = 0;
            // The scan starts at the opening parenthesis and tracks nesting depth and quoted text
            // to find the matching close and the first two commas at depth 1, so commas inside
            // nested calls or string literals are not taken as argument separators.
            for (int i = open; i < sql.length() && close < 0; i++) {
                char c = sql.charAt(i);
                if (quote != 0) {
                    if (c == quote) quote = 0;
                } else if (c == '\'' || c == '"') {
                    quote = c;
                } else if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    if (--depth == 0) close = i;
                } else if (c == ',' && depth == 1) {
                    if (comma1 < 0) comma1 = i;
                    else if (comma2 < 0) comma2 = i;
                }
            }
            buf.append(sql, pos, start).append(to).append('(');
            // A one-argument call or an unmatched parenthesis keeps only the new name, and copying
            // resumes just after the parenthesis so the same match is not found again.
            if (comma1 < 0 || close < 0) {
                pos = open + 1;
                continue;
            }
            int end = comma2 < 0 ? close : comma2;
            // Each argument is rewritten recursively for nested calls, the first two are swapped,
            // and any third argument stays in place: charindex('x', f(a,b), 2) becomes
            // instr(f(a,b), 'x', 2).
            buf.append(renameSwapArgs(sql.substring(comma1 + 1, end), from, to).trim()).append(", ")
                    .append(renameSwapArgs(sql.substring(open + 1, comma1), from, to).trim())
                    .append(renameSwapArgs(sql.substring(end, close), from, to)).append(')');
            pos = close + 1;
        }
        // Appends the text that follows the last rewritten call.
        return buf.append(sql.substring(pos)).toString();
    }

    /**
     *处理分页执行sql语句
     */
    public Object processPageSql(
            StatementHandler stmtHandler,
            MetaObject metaStatementHandler,
            PageParams pageParams,
            BoundSql boundSql) throws Exception {
        Integer pageNum = pageParams.getPage() == null ? plugin.defaultPage : pageParams.getPage();
        Integer pageSize = pageParams.getPageSize() == null ? plugin.defaultPageSize : pageParams.getPageSize();
        // intercept has already written the condition-extended SQL into this same BoundSql, so
        // getSql returns that text.
        String sql = boundSql.getSql();
        Object parameterObject = boundSql.getParameterObject();
        String newSql = getPageDataSQL(sql, parameterObject);
        metaStatementHandler.setValue("delegate.boundSql.sql", newSql);
        // Proceeding the stored invocation runs the intercepted call with the page SQL and returns
        // the prepared statement, whose two page bounds are set next.
        Object statementObj= invactionLocal.get().proceed();
        preparePageDataParams((PreparedStatement)statementObj,pageNum,pageSize,dbType);
        return statementObj;
    }

    protected  void preparePageDataParams(PreparedStatement ps,int pageNum, int pageSize,String dbType) throws Exception {
        // The page wrapper appends two placeholders, so they are the last two: idx gets the offset
        // (pageNum-1)*pageSize and idx-1 gets the end row pageNum*pageSize, so page 3 of size 10
        // sets 20 and 30.
        int idx = ps.getParameterMetaData().getParameterCount();
        ps.setInt(idx, (pageNum-1) * pageSize);
        ps.setInt(idx-1,  pageNum * pageSize);
    }

    /**
     * 获取具体的sql
     * @param sql
     * @param parameterObject
     * @return
     * @throws Exception
     */
    protected   String getPageDataSQL(String sql, Object parameterObject) throws Exception {
        // The default returns the query unchanged; subclasses wrap it with the two page
        // placeholders.
        String pageSql = sql;

        return pageSql;
    }
    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }


    /**
     * Finds paging settings in the MyBatis parameter object. For a Map it copies AdqContion into
     * condition[0], then walks the keys in the map's iteration order. The first PageParams value
     * wins, with checkFlag forced false and useFlag true; otherwise a key equal to page, ignoring
     * case, builds new PageParams from page, limit, useflag, extSumSqlField and totals. A
     * PageParams parameter is returned as given, and any other object yields its first declared
     * PageParams field through that field's getter. Returns null when nothing matches.
     */
    public PageParams getPageParamsForParamObj(Object parameterObject,String[] condition) throws Exception {
        PageParams pageParams = null;

        if (parameterObject == null) {
            return null;
        }
        if (parameterObject instanceof Map) {

            Map<String, Object> paramMap = (Map<String, Object>) parameterObject;

            String adqContionName = "AdqContion";
            if (paramMap.containsKey(adqContionName)) {
                condition[0] = paramMap.get(adqContionName).toString();
            }

            Set<String> keySet = paramMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = paramMap.get(key);
                if (value instanceof PageParams) {
                    PageParams p = (PageParams) value;
                    p.setCheckFlag(false);
                    p.setUseFlag(true);
                    return (PageParams) value;
                }
                if (key.equalsIgnoreCase("page")) {
                    pageParams = new PageParams();
                    if (paramMap.containsKey("limit")) {
                        // limit and page may be an Integer or a numeric String; other types fail
                        // the String cast, and non-numeric text throws NumberFormatException.
                        if(paramMap.get("limit") instanceof Integer){
                            pageParams.setPageSize((Integer)paramMap.get("limit"));
                        }else {
                            pageParams.setPageSize(Integer.parseInt((String) paramMap.get("limit")));
                        }
                    }
                    if(paramMap.get("page") instanceof Integer) {
                        pageParams.setPage((Integer) (value));
                    }else
                    {
                        pageParams.setPage(Integer.parseInt((String) (value)));
                    }
                    pageParams.setCheckFlag(false);
                    pageParams.setUseFlag(true);
                    //useflag默认启用分页 设置为"0"时禁用分页
                    if (paramMap.get("useflag") != null && "0".equals((String) paramMap.get("useflag"))) {
                        pageParams.setUseFlag(false);
                    }
                    if (paramMap.get("extSumSqlField") != null) {
                        pageParams.setExtSumSqlField((String) paramMap.get("extSumSqlField"));
                    }

                    if (paramMap.containsKey("totals")) {
                        pageParams.setTotalFields((Map<String, String>) paramMap.get("totals"));
                    }
                    return pageParams;
                }
            }


        } else {

            if (parameterObject instanceof PageParams) {
                return (PageParams) parameterObject;
            }
            // getDeclaredFields covers only this class, not its superclasses, and
            // PropertyDescriptor throws IntrospectionException when the field lacks standard
            // getter and setter methods.
            Field[] fields = parameterObject.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == PageParams.class) {
                    PropertyDescriptor pd = new PropertyDescriptor(field.getName(), parameterObject.getClass());
                    Method method = pd.getReadMethod();
                    return  (PageParams) method.invoke(parameterObject);
                }
            }

        }
        return pageParams;
    }
    /**
     * Reads FIELD and ORDER from exact-case map keys, from PageParams getters, or from every
     * PageParams field declared on the parameter class, where a later field overrides an earlier
     * one. Returns null unless both values are non-blank.
     */
    protected String getSortOrderForParamObj(Object parameterObject ) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        String sortOrder = null;
        String field = null;
        String order = null;
        if (parameterObject == null) {
            return null;
        }
        if (parameterObject instanceof Map) {

            Map<String, Object> paramMap = (Map<String, Object>) parameterObject;

            Set<String> keySet = paramMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("FIELD".equals(key)) {
                    field = (String) paramMap.get("FIELD");
                }
                if ("ORDER".equals(key)) {
                    order = (String) paramMap.get("ORDER");
                }
            }

        } else if (parameterObject instanceof PageParams) {
            field = ((PageParams) parameterObject).getFIELD();
            order = ((PageParams) parameterObject).getORDER();
        } else {
            Field[] fields = parameterObject.getClass().getDeclaredFields();
            for (Field sfield : fields) {
                if (sfield.getType() == PageParams.class) {
                    PropertyDescriptor pd = new PropertyDescriptor(sfield.getName(), parameterObject.getClass());
                    Method method = pd.getReadMethod();
                    PageParams pageParams= (PageParams) method.invoke(parameterObject);
                    field = pageParams.getFIELD();
                    order = pageParams.getORDER();
                }
            }

        }

        if (StringUtils.isNotBlank(field) && StringUtils.isNotBlank(order)) {
            //排序字段与方向来自请求参数：只接受字段名与 asc/desc
            if (!field.trim().matches("[\\p{L}_][\\p{L}\\p{N}_.]*") || !order.trim().matches("(?i)asc|desc")) {
                throw new IllegalArgumentException("非法的排序字段或方向：" + field + " " + order);
            }
            // The leading space lets processOrderField splice the clause after BY; FIELD name with
            // ORDER desc gives " name desc".
            sortOrder = " " + field + " " + order;
        }
        return sortOrder;
    }
    public PagingPluginEx getPlugin() {
        return plugin;
    }

    public void setPlugin(PagingPluginEx plugin) {
        this.plugin = plugin;
    }
    /**
     * 获取PageParams 当前分页参数
     * @return
     */
    public static PageParams getPageParams() {
        // Returns the PageParams saved by the last paged query on this thread, or null if there
        // was none or after clearPageParams.
        return PAGEPARAMSTHREADLOCAL.get();
    }
    /**清理PageParams 当前分页参数*/
    public static void  clearPageParams(){
        // Sets null rather than removing the entry, so getPageParams then returns null.
        PAGEPARAMSTHREADLOCAL.set(null);
    }
}
