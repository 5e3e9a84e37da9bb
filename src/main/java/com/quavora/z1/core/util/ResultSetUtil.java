/*
 * Converts JDBC ResultSet or Spring SqlRowSet query results into a ResultVo that holds a row list
 * and a column descriptor list. Each row becomes an insertion-ordered map from column name to
 * value. Timestamp columns (and, for SqlRowSet, date columns) are rendered as "yyyy-MM-dd
 * HH:mm:ss" strings, with SQL NULL there as an empty string. resultSetToResult reads the rows
 * first, which consumes the cursor, and then builds the column descriptors from metadata alone.
 */
package com.quavora.z1.core.util;

import com.quavora.z1.core.base.ResultVo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;

public class ResultSetUtil {
	/**
	 * Reads every remaining row from the cursor's current position and leaves the cursor after the
	 * last row. Values are keyed by getColumnName, so two columns with the same name share one map
	 * entry: the later value sits at the earlier position. Non-timestamp values come through
	 * getString, so numbers arrive as strings and SQL NULL as null.
	 */
	public static List<LinkedHashMap<String, Object>> resultRowstoList(ResultSet rr) throws SQLException
	{
		// A new formatter per call keeps the non-thread-safe SimpleDateFormat unshared between
		// callers.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 		ResultSetMetaData md = rr.getMetaData();
 		int num = md.getColumnCount();
 		List<LinkedHashMap<String, Object>> listOfRows = new ArrayList<LinkedHashMap<String, Object>>();   
 		while(rr.next())
 		{
 			LinkedHashMap<String, Object> mapOfColValues=new LinkedHashMap<String, Object>(num);   
            for(int i=1;i<=num;i++)
            {
            	if(md.getColumnTypeName(i).equalsIgnoreCase("TIMESTAMP"))
            	{   
            		Timestamp t = rr.getTimestamp(i);  
            		// wasNull is checked after the read, so a NULL timestamp becomes an empty
            		// string instead of reaching format.
            		if(rr.wasNull()){
            			mapOfColValues.put(md.getColumnName(i), "");
            		}else{
            			mapOfColValues.put(md.getColumnName(i), dateFormat.format(t));
            		}  
            	}
            	else
            		{
                		mapOfColValues.put(md.getColumnName(i), rr.getString(i));  
            		}  
            }  
            listOfRows.add(mapOfColValues);   		
 		}
 		
 		return listOfRows;  
	}
	/**
	 * 根据结果集生成结果列数据
	 * @param rr
	 * @return
	 * @throws SQLException
	 */
	private static List<LinkedHashMap<String, Object>> resultColumnstoList(ResultSet rr) throws SQLException
	{
 		// Builds one descriptor map per column from metadata only, with keys FName, FSize, FType
 		// and Fscale. Timestamp and date columns get FSize 30 whatever display size the driver
 		// reports.
 		ResultSetMetaData md = rr.getMetaData();
 		int num = md.getColumnCount();
 		List<LinkedHashMap<String, Object>> columns = new ArrayList<LinkedHashMap<String, Object>>();   
 		for(int i=1;i<=num;i++)
 		{
 			LinkedHashMap<String, Object> column=new LinkedHashMap<String, Object>(num);   
            String coltype=md.getColumnTypeName(i);
            String colname=md.getColumnName(i);
            int colsize=md.getColumnDisplaySize(i);
            int colscale=md.getScale(i);
            column.put("FName",colname);
            //时间类型的显示宽度都调整为30
			if(coltype.equalsIgnoreCase("TIMESTAMP")||coltype.equalsIgnoreCase("DATE")){
				colsize=30;
			}
            column.put("FSize",colsize);
            column.put("FType",coltype);
            column.put("Fscale",colscale);
            columns.add(column);   		
 		}
 		
 		return columns;  
	}
	
	/**
	 * Converts rows the same way for a SqlRowSet, but DATE columns are also formatted, with the
	 * same date-time pattern, so a time part is printed too. Other values keep the type returned
	 * by getObject instead of becoming strings.
	 */
	public static List<LinkedHashMap<String, Object>> resultRowstoList(SqlRowSet rr) throws SQLException
	{
		SqlRowSetMetaData md = rr.getMetaData();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 		int num = md.getColumnCount();
 		// A single Timestamp is reused as a holder: each date or timestamp cell sets its millis
 		// before formatting, so nothing carries over between cells.
 		Timestamp ts=new Timestamp(System.currentTimeMillis());
 		List<LinkedHashMap<String, Object>> listOfRows = new ArrayList<LinkedHashMap<String, Object>>();   
 		while(rr.next())
 		{
 			LinkedHashMap<String, Object> mapOfColValues=new LinkedHashMap<String, Object>(num);   
            for(int i=1;i<=num;i++)
            {
            	if(md.getColumnTypeName(i).equalsIgnoreCase("TIMESTAMP"))
            	{   
            		Timestamp t = rr.getTimestamp(i);
            		if(rr.wasNull()){
            			mapOfColValues.put(md.getColumnName(i), "");
            		}else{
            			ts.setTime(t.getTime());
            			 DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            			mapOfColValues.put(md.getColumnName(i), dateTimeFormat.format(ts));
            		}  
            	}
            	else if(md.getColumnTypeName(i).equalsIgnoreCase("DATE"))
            	{   
	        		java.util.Date d = rr.getDate(i);
	        		if(rr.wasNull()){
	        			mapOfColValues.put(md.getColumnName(i), "");
	        		}else{
	        			ts.setTime(d.getTime());
	        			mapOfColValues.put(md.getColumnName(i), dateFormat.format(ts));
	        		}       		
            	}
            	else
            		{
	            		mapOfColValues.put(md.getColumnName(i), rr.getObject(i));  
            		}  
            }  
            listOfRows.add(mapOfColValues);   		
 		}
 		
 		return listOfRows;  
	}
	/**
	 * 根据结果集生成结果列数据
	 * @param rr
	 * @return
	 * @throws SQLException
	 */
	private static List<LinkedHashMap<String, Object>> resultColumnstoList(SqlRowSet rr) throws SQLException
	{
 		SqlRowSetMetaData md = rr.getMetaData();
 		int num = md.getColumnCount();
 		List<LinkedHashMap<String, Object>> columns = new ArrayList<LinkedHashMap<String, Object>>();   
 		for(int i=1;i<=num;i++)
 		{
 			LinkedHashMap<String, Object> column=new LinkedHashMap<String, Object>(num);   
            String coltype=md.getColumnTypeName(i);
            String colname=md.getColumnName(i);
            int colsize=md.getColumnDisplaySize(i);
            int colscale=md.getScale(i);
            column.put("FName",colname);
            //时间类型的显示宽度都调整为30
			if(coltype.equalsIgnoreCase("TIMESTAMP")||coltype.equalsIgnoreCase("DATE"))
			{
				colsize=30;
			}
            column.put("FSize",colsize);
            column.put("FType",coltype);
            column.put("Fscale",colscale);
            columns.add(column);   		
 		}
 		return columns;  
	}
	
	/**
	 * Column descriptors come from metadata, so they can still be built after the row loop has
	 * exhausted the cursor.
	 */
	public static ResultVo resultSetToResult(ResultSet rr)  throws SQLException{
		List<LinkedHashMap<String, Object>> rows=resultRowstoList(rr);
		List<LinkedHashMap<String, Object>> columns=resultColumnstoList(rr);
		return ResultVo.getNewInstance(columns, rows);
	}
	
	public static ResultVo resultSetToResult(SqlRowSet rr)  throws SQLException{
		List<LinkedHashMap<String, Object>> rows=resultRowstoList(rr);
		List<LinkedHashMap<String, Object>> columns=resultColumnstoList(rr);
		return ResultVo.getNewInstance(columns, rows);
	}
}
