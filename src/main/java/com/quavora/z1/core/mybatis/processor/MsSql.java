/*
 * Rewrites SQL for SQL Server, which has no LIMIT. Paged queries are parsed with JSqlParser, given
 * a ROW_NUMBER() OVER(...) column aliased ROWID, stripped of their ORDER BY and wrapped as derived
 * table B filtered by 'ROWID BETWEEN ? AND ?', whose bounds preparePageDataParams binds. Function
 * names go through the overriding processFunctionSql first. Non-paged SQL with ORDER BY in a
 * subquery gets TOP 99.999999 PERCENT, count queries are closed with ') __A', and TO_CHAR date
 * formats in conditions become CONVERT.
 */
package com.quavora.z1.core.mybatis.processor;

import com.quavora.z1.core.common.NotSupportedDbException;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.Top;

import org.apache.commons.lang3.StringUtils;

public class MsSql extends DbPluginProcessorBase {

	public MsSql() {
		setDbType("sqlserver");
	}
	
	/**
	 * Replaces the base rewrite without calling it. length( becomes len( in any letter case, for
	 * example LENGTH(name) becomes len(name), and instr calls are handed to renameSwapArgs with
	 * the names instr and charindex. The case-insensitive checks only let the method skip work
	 * when a name is absent.
	 */
	@Override
	protected String processFunctionSql(Object parameterObject, String sql)  throws Exception{
		
		String key = "length(";
		if (StringUtils.indexOfIgnoreCase(sql, key) > -1) {
			sql = sql.replaceAll("(?i)length\\(", "len(");
		}
		key = "instr(";
		if (StringUtils.indexOfIgnoreCase(sql, key) > -1) {
			sql = renameSwapArgs(sql, "instr", "charindex");
		}
		return sql;
	}


	/**
	 * Unlike the other dialects, this method does not call the base processNoPageSql.
	 */
	@Override
	public String processNoPageSql(Object parameterObject, String sql)  throws Exception{
		sql = processFunctionSql(parameterObject, sql);
		// Only SQL containing 'order by' is parsed, and parse errors propagate. SQL Server rejects
		// ORDER BY inside a derived table without TOP. So when the outer select reads a subquery,
		// the first ordered level of that subquery gets TOP through resetOrderByToTop, and each
		// UNION branch that lacks TOP gets one as well.
		if(StringUtils.containsIgnoreCase(sql, "order by")){
			CCJSqlParserManager pm = new CCJSqlParserManager();
			Statement parse = pm.parse(new StringReader(sql));
			if (parse instanceof Select) {
				if(((Select)parse).getSelectBody() instanceof  PlainSelect ){
					PlainSelect plainSelect = (PlainSelect)((Select)parse).getSelectBody();
					if(plainSelect.getFromItem() instanceof  SubSelect) {
						if (((SubSelect) plainSelect.getFromItem()).getSelectBody() instanceof PlainSelect) {
							PlainSelect subpSelect = (PlainSelect) ((SubSelect) plainSelect.getFromItem()).getSelectBody();
							resetOrderByToTop(subpSelect);
							sql = parse.toString();
						}
						if (((SubSelect) plainSelect.getFromItem()).getSelectBody() instanceof  SetOperationList){
							SetOperationList oplst = (SetOperationList)((SubSelect) plainSelect.getFromItem()).getSelectBody();
							if(oplst.getOperations().toString().contains("UNION")) {
								//UNION选择字段，和union下有偶用到top时，order by  必须放在top之外，使用top select 加order by
								for (SelectBody body:oplst.getSelects()) {
									if (body instanceof PlainSelect && ((PlainSelect) body).getTop() == null) {
										//可能会有sqlserver的函数字段，不要随意写死字段(100)
										Top top = new Top();
										top.setPercentage(true);
										top.setExpression(CCJSqlParserUtil.parseExpression("99.999999"));
										((PlainSelect) body).setTop(top);
									}
								}
								sql = parse.toString();
							}
						}
					}
				}
			}
			
		}
		
		return sql;
	}

	@Override
	protected void preparePageDataParams(PreparedStatement ps, int pageNum, int pageSize, String dbType) throws Exception {
		// 如果后续ps的参数包含变量值参数，需要手动设置，数据顺序错误，也会导致结果错误
		int idx = ps.getParameterMetaData().getParameterCount();
		// pageNum is 1-based and BETWEEN includes both ends, so pageNum 3 with pageSize 10 binds
		// 21 and 30 to the last two placeholders.
		int begin = (pageNum - 1) * pageSize + 1;
		int end = pageNum * pageSize;
		ps.setInt(idx - 1, begin);
		ps.setInt(idx, end);
	}

	@Override
	protected String setValueWithDbType(String adqContion, String dbType) {
		String dateStartName = "TO_CHAR";
		String dateEndName = "@END";
		// Each pass rewrites the first TO_CHAR...@END span, and the loop ends when none remain.
		// The field is the text between '(' and ','. The format starts two characters after the
		// comma and stops before the character that precedes ')', which drops the quotes.
		// TO_CHAR(t,'YYYY-MM-DD')@END gives length 10 and style 23, while the 19-character
		// 'YYYY-MM-DD HH:mm:ss' gives style 20.
		while(adqContion.indexOf(dateStartName) >=0) {
			int startIndex = adqContion.indexOf(dateStartName);
			int endIndex = adqContion.indexOf(dateEndName)+4;
			String dateValue = adqContion.substring(startIndex,endIndex);
			//获取接受的sql字段，到 ‘，’ 为止
			String sqlFiled  =dateValue.substring(dateValue.indexOf("(")+1, dateValue.indexOf(","));
			//获取日期格式
			String format = dateValue.substring(dateValue.indexOf(",")+2, dateValue.indexOf(")")-1);
			int formatlength = format.length();
			//CONVERT(nvarchar(10),[create_time],23)
			int style=23;
			if (formatlength>10) {
				style=20;
			}
			String newDateValue = " CONVERT(VARCHAR("+formatlength+"),"+sqlFiled+","+style+")";
			// The splice also drops one character before TO_CHAR and one after '@END'; the new
			// text brings its own leading space.
			adqContion = adqContion.substring(0,startIndex-1) + newDateValue + adqContion.substring(endIndex+1,adqContion.length());
		}
		
		return adqContion;
	}

	@Override
	protected String getTotalSQL(String currSql, String dbType, String extSumSqlField, Map<String, String> totalFields) throws NotSupportedDbException {
		// SqlServer子查询须有自己的别名
		currSql = super.getTotalSQL(currSql, dbType, extSumSqlField, totalFields);
		return currSql + ") __A";
	}

	@Override
	protected String getPageDataSQL(String currSql, Object parameterObject) throws Exception {
		currSql = processFunctionSql(parameterObject, currSql);
		CCJSqlParserManager pm = new CCJSqlParserManager();
		Statement statement = pm.parse(new StringReader(currSql));
		currSql = getSqlMsSql(currSql, statement, parameterObject);
		// mssql需要使用order by
		currSql = "select * from ("+currSql+") B WHERE ROWID BETWEEN ? AND ?  " ;
		// Row numbers were already assigned inside B, so this ORDER BY only sorts the rows of the
		// page. It is added only when getSortOrderForParamObj returns non-null.
		String orderSql =getSortOrderForParamObj(parameterObject);
		if (orderSql!=null){
			currSql=currSql+" ORDER BY "+orderSql;
		}
		return currSql;

	}
	/**
	 * Only a Select with a PlainSelect body is changed; anything else, such as a UNION, comes back
	 * as the given text. A bare table without ORDER BY is numbered by its RWID column, qualified
	 * by the table alias if there is one, and that column makes resetOrderByToOver skip. Otherwise
	 * the first usable ORDER BY becomes the OVER clause. If no ROW_NUMBER() OVER exists after
	 * that, an unqualified RWID is used.
	 */
	private String getSqlMsSql(String sql, Statement statement, Object parameterObject) throws JSQLParserException {
		String ret=sql;
		if (statement instanceof Select) {
			Select select = (Select) statement;
			if(select.getSelectBody() instanceof  PlainSelect){
				PlainSelect plainSelect = (PlainSelect)select.getSelectBody();
				//校验是否全是表查询。表查询的可以通过，主键不能指定，按照行标签来分页。
				if(plainSelect.getFromItem() instanceof  Table && plainSelect.getOrderByElements() == null) {
					Table table = (Table) plainSelect.getFromItem();
					SelectExpressionItem sitem = new SelectExpressionItem();
					String alinas ="";
					//如果有别名行号函数需要添加。其他的不需要.
					if (table.getAlias()!=null) {
						alinas=table.getAlias().getName()+".";
					}
					Expression express = CCJSqlParserUtil.parseExpression("ROW_NUMBER() OVER(ORDER BY " + alinas + "RWID)");
					sitem.setExpression(express);
					sitem.setAlias(new Alias("ROWID", true));
					plainSelect.addSelectItems(sitem);
				}
				resetOrderByToOver(plainSelect, plainSelect);
				if (!plainSelect.toString().contains("ROW_NUMBER() OVER")){
					SelectExpressionItem sitem = new SelectExpressionItem();
					Expression express = CCJSqlParserUtil.parseExpression("ROW_NUMBER() OVER(ORDER BY RWID)");
					sitem.setExpression(express);
					sitem.setAlias(new Alias("ROWID", true));
					plainSelect.addSelectItems(sitem);
				}
				// The select becomes derived table B, so its ORDER BY is dropped; the order now
				// lives in the OVER clause.
				plainSelect.setOrderByElements(null);
				ret = select.toString();
			}
			
		}
		return ret;
	}

	/**
	 * Descends through plain-select FROM subqueries until it reaches a level that has TOP, which
	 * is left alone, or one that has ORDER BY, which gets TOP 99.999999 PERCENT. Levels below that
	 * point are not touched.
	 */
	private void resetOrderByToTop(PlainSelect selec) throws JSQLParserException {
		if (selec!=null && selec.getTop()==null) {
			if (selec.getOrderByElements() != null && selec.getOrderByElements().size() > 0 && selec.getTop() == null) {
				Top top = new Top();
				top.setPercentage(true);
				top.setExpression(CCJSqlParserUtil.parseExpression("99.999999"));
				selec.setTop(top);
			} else {
				if (selec.getFromItem() instanceof SubSelect) {
					SubSelect subSelect = (SubSelect) selec.getFromItem();
					if (subSelect.getSelectBody() instanceof PlainSelect) {
						PlainSelect subPlanSelect = (PlainSelect) subSelect.getSelectBody();
						resetOrderByToTop(subPlanSelect);
					}
				}
			}
		}
	}

	/**
	 * Strips table qualifiers from ORDER BY columns and recurses into function arguments, so x.a
	 * becomes a. Other expression kinds, such as arithmetic, are left untouched. This is needed
	 * because an inner ORDER BY is copied into the outermost OVER clause, where inner aliases are
	 * out of scope.
	 */
	private void removeOrderItemAlinas(List<OrderByElement> orders) {
		orders.forEach(item-> {
			removeOrderItemAlinas(item.getExpression());
		});
	}
	private void removeOrderItemAlinas(Expression express) {
		if (express instanceof Column) {
			Column col =(Column)express;
			col.setTable(null);
		}  else if (express instanceof Function) {
			Function col =(Function)express;
			ExpressionList pars = col.getParameters();
			// 无参函数没有参数列表
			if(pars != null) {
				pars.getExpressions().forEach(colItem->{
					if (colItem instanceof Column) {
						Column fcol =(Column)colItem;
						fcol.setTable(null);
					} else {
						removeOrderItemAlinas(colItem);
					}
				});
			}
		}
		
	}

		/**
         * @param selec       当前待处理select根节点
         * @param root        最顶层底节点用来添加字段
         * @throws JSQLParserException
         */
    private void resetOrderByToOver(PlainSelect selec, PlainSelect root) throws JSQLParserException {
        // A level that already holds a ROW_NUMBER() OVER item ends the walk. The first level with
        // ORDER BY, no TOP and no 'AS ROWID' item on root turns its ORDER BY text into
        // ROW_NUMBER() OVER(...) AS ROWID on root, clears root's ORDER BY and stops. Otherwise the
        // walk continues into a plain-select FROM subquery. For example, select * from (select a
        // from t x order by x.a) y gives root ROW_NUMBER() OVER(ORDER BY a) AS ROWID.
        if (selec != null && !selec.getSelectItems().toString().contains("ROW_NUMBER() OVER")) {
            if (selec.getOrderByElements() != null && selec.getOrderByElements().size() > 0) {
                boolean hasOver = StringUtils.containsIgnoreCase(root.getSelectItems().toString(),"AS ROWID");
                if (selec.getTop() == null && !hasOver) {
                    SelectExpressionItem sitem = new SelectExpressionItem();
                    //如果不是最底层的select，有几率别名被裁剪了
                    if (selec != root) {
                        removeOrderItemAlinas(selec.getOrderByElements());
                    }
                    String ordrebySql = PlainSelect.orderByToString(selec.getOrderByElements());
                    Expression express = CCJSqlParserUtil.parseExpression("ROW_NUMBER() OVER(" + ordrebySql + " )");
                    sitem.setExpression(express);
                    sitem.setAlias(new Alias("ROWID", true));
                    root.addSelectItems(sitem);
                    root.setOrderByElements(null);
                    return;
                }
            }
            if (selec.getFromItem() instanceof SubSelect) {
                SubSelect subSelect = (SubSelect) selec.getFromItem();
                if (subSelect.getSelectBody() instanceof PlainSelect) {
                    PlainSelect subPlanSelect = (PlainSelect) subSelect.getSelectBody();
                    resetOrderByToOver(subPlanSelect, root);
                }
            }
        }
    }
	

}
