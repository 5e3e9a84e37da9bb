/*
 * Builds paged SQL with ROWNUM, the same way as the Oracle processor does. A page query nests the
 * order-processed SQL inside two selects bounded by 'rownum <= ?' and 'rn > ?', the last two
 * placeholders, which preparePageDataParams fills. Count queries get only ')' after the base
 * result, '@END' markers are removed from conditions, and non-paged SQL runs through the base
 * processing and then the base function rewrite.
 */
package com.quavora.z1.core.mybatis.processor;

import com.quavora.z1.core.common.NotSupportedDbException;

import java.sql.PreparedStatement;
import java.util.Map;

public class JC extends DbPluginProcessorBase {
	public JC() {
		setDbType("jc");
		
	}
	

	@Override
	public String processNoPageSql(Object parameterObject, String sql)
			throws Exception {
		sql = super.processNoPageSql(parameterObject, sql);
		sql = super.processFunctionSql(parameterObject, sql);
		return sql;
	}

	@Override
	protected void preparePageDataParams(PreparedStatement ps, int pageNum, int pageSize, String dbType) throws Exception {
		// 如果后续ps的参数包含变量值参数，需要手动设置，数据顺序错误，也会导致结果错误
		int idx = ps.getParameterMetaData().getParameterCount();
		//oracle的行数从1开始，但是使用jdbc插参，必须在0基础("?")才能计算
		ps.setInt(idx - 1, pageNum * pageSize);
		// pageNum is 1-based. With pageNum 3 and pageSize 10, 30 is bound to 'rownum <= ?' and 20,
		// the rows to skip, to 'rn > ?', so the page holds rows 21 to 30.
		int end = (pageNum - 1) * pageSize;
		ps.setInt(idx, end);
	}

	@Override
	protected String setValueWithDbType(String adqContion, String dbType) {
		adqContion = adqContion.replaceAll("@END", "");
		return adqContion;
	}

	@Override
	protected String getTotalSQL(String currSql, String dbType, String queryTotalFields, Map<String, String> totalFields)
			throws NotSupportedDbException {
		currSql = super.getTotalSQL(currSql, dbType, queryTotalFields, totalFields);
		return currSql + ")";
	}

	@Override
	protected String getPageDataSQL(String currSql, Object parameterObject) throws Exception {
		currSql = processFunctionSql(parameterObject, currSql);
		currSql = processOrderField(parameterObject, currSql); 
		return " select * from " +
				 "(select cur_sql_result.*, rownum rn from (" + currSql + ") cur_sql_result  where rownum <= ?)" +
				" where rn > ?";
	}
}
