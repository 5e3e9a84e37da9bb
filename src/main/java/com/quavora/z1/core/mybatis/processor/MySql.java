/*
 * Adapts the shared paging processor to MySQL. Page queries get a trailing 'limit ?, ?' whose
 * offset and row count preparePageDataParams binds into the last two placeholders. Count queries
 * are closed with ') $_paging', and Oracle-style TO_CHAR date formatting in conditions becomes
 * DATE_FORMAT. Non-paged SQL goes through the base processing and then the base function rewrite.
 */
package com.quavora.z1.core.mybatis.processor;

import com.quavora.z1.core.common.NotSupportedDbException;

import java.sql.PreparedStatement;
import java.util.Map;

public class MySql extends DbPluginProcessorBase {

	public MySql() {
		setDbType("mysql");
	}
	@Override
	public String processNoPageSql(Object parameterObject, String sql)  throws Exception{
		sql = super.processNoPageSql(parameterObject, sql);
		sql = super.processFunctionSql(parameterObject, sql);
		return sql;
	}
	@Override
	protected void preparePageDataParams(PreparedStatement ps, int pageNum, int pageSize, String dbType) throws Exception {
		// 如果后续ps的参数包含变量值参数，需要手动设置，数据顺序错误，也会导致结果错误
		int idx = ps.getParameterMetaData().getParameterCount();
		// 页起始条数
		ps.setInt(idx - 1, (pageNum - 1) * pageSize);
		// The offset goes to the second-last placeholder and the row count to the last, so pageNum
		// 3 with pageSize 10 gives limit 20, 10.
		ps.setInt(idx, pageSize);
	}

	
	@Override
	protected String setValueWithDbType(String adqContion, String dbType) {
		//MYSQL的日期格式化适用语法和OCCLE不通用，进行转换
		String dateStartName = "TO_CHAR";
		// Tokens are replaced in order and case-sensitively, so TO_CHAR(t,'YYYY-MM-DD')@END
		// becomes DATE_FORMAT(t,'%Y-%m-%d'). The lowercase mm in HH:mm:ss is not touched by the MM
		// step.
		adqContion = adqContion.replaceAll("@END", "");
		adqContion = adqContion.replaceAll(dateStartName, "DATE_FORMAT");
		adqContion = adqContion.replaceAll( "YYYY","%Y");
		adqContion = adqContion.replaceAll("MM","%m");
		adqContion = adqContion.replaceAll("DD", "%d");
		adqContion = adqContion.replaceAll("HH:mm:ss", "%T");
		return adqContion;
	}

	@Override
	protected String getTotalSQL(String currSql, String dbType,
			String queryTotalFields, Map<String, String> totalFields)
			throws NotSupportedDbException {
		currSql = super.getTotalSQL(currSql, dbType, queryTotalFields, totalFields);
		return currSql + ") $_paging";
	}

	@Override
	protected String getPageDataSQL( String currSql, Object parameterObject) throws Exception {
		
		currSql = processFunctionSql(parameterObject, currSql);
		currSql = processOrderField(parameterObject, currSql); 
		// 不套子查询：MariaDB 会丢弃派生表内的 ORDER BY，分页结果将失去排序
		return currSql + " limit ?, ?";
	}
}
